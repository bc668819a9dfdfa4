// Stand-in for the host, not the host: LookControl (turns the head toward a point, limited per tick).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double x, y, z;
    private float yMax, xMax;
    private int lookTicks;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity target, float yMax, float xMax) {
        m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), yMax, xMax);
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yMax = yMax;
        this.xMax = xMax;
        this.lookTicks = 2;
    }

    /** Turns the head to the point while looking; otherwise back toward the body. */
    public void m_8128_() {
        if (lookTicks <= 0) {
            mob.m_5616_(turn(mob.m_6080_(), mob.f_20883_, 10F));
            return;
        }
        lookTicks--;
        double dx = x - mob.m_20185_(), dy = y - mob.m_20188_(), dz = z - mob.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.m_5616_(turn(mob.m_6080_(), yaw, yMax));
        mob.m_146926_(turn(mob.m_146909_(), pitch, xMax));
    }

    private static float turn(float from, float to, float max) {
        float d = ((to - from) % 360F + 540F) % 360F - 180F;
        return from + Math.max(-max, Math.min(max, d));
    }
}
