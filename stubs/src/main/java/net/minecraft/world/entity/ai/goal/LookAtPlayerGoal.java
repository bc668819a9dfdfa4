// Stand-in for the host, not the host: LookAtPlayerGoal (now and then looks at the nearest entity of a class in range).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> type;
    private final float range;
    private LivingEntity target;
    private int time;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range) {
        this.mob = mob;
        this.type = type;
        this.range = range;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Unlike the game's goal, this never prefers the mob's current attack target, skips line
        // of sight, and uses fixed turn limits.
        if (mob.m_217043_().m_188501_() >= 0.02F) return false;
        target = null;
        double best = range * range;
        for (LivingEntity e : mob.m_9236_().m_45976_(type, mob.m_20191_().m_82400_(range))) {
            double d = mob.m_20280_(e);
            if (e != mob && d <= best) {
                best = d;
                target = e;
            }
        }
        return target != null;
    }

    @Override
    public boolean m_8045_() { return target.m_6084_() && mob.m_20280_(target) <= range * range && time > 0; }

    @Override
    public void m_8056_() { time = 40 + mob.m_217043_().m_188503_(40); }

    @Override
    public void m_8041_() { target = null; }

    @Override
    public void m_8037_() {
        mob.m_21563_().m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), 10F, 40F);
        time--;
    }
}
