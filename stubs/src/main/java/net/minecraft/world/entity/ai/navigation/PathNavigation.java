// Stand-in for the host, not the host: PathNavigation (walks in a straight line to the target; no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PathNavigation {
    private final Mob mob;
    private double x, z, speed;
    private boolean moving;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.x = x;
        this.z = z;
        this.speed = speed;
        this.moving = true;
        return true;
    }

    public void m_26573_() {
        if (moving) mob.f_20902_ = 0F;
        moving = false;
    }

    /** Faces the target and walks at speed times the movement-speed attribute; stops within half a block. */
    public void m_7638_() {
        if (!moving) return;
        double dx = x - mob.m_20185_(), dz = z - mob.m_20189_();
        if (dx * dx + dz * dz < 0.25) {
            m_26573_();
            return;
        }
        mob.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90F);
        mob.m_7910_((float) (speed * mob.m_21133_(Attributes.f_22279_)));
        mob.f_20902_ = 1F;
    }
}
