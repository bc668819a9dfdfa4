// Stand-in for the host, not the host: FloatGoal (the stand-in world has no water, so it never runs).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() { return mob.m_20069_(); }

    @Override
    public void m_8037_() { mob.m_6862_(true); }

    @Override
    public void m_8041_() { mob.m_6862_(false); }
}
