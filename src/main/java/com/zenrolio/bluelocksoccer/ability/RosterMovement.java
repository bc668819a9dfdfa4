/*
 * Drives short scripted dashes. start() records a Motion for a player, and each tick(server) sets
 * that player's horizontal velocity along a path shaped by the ability, keeps the vertical
 * velocity, and spawns a spark every third tick. A motion ends after its tick count, on f_19862_
 * after age 1, when the player is gone, dead, spectating or a ConfrontoHeroicoAbility participant,
 * or through clear. A player holds at most one motion at a time.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

final class RosterMovement {
    /**
     * forward is captured once at start, so the path ignores later turning. side is ±1 and mirrors
     * the sideways moves. age counts ticks, and the record is replaced each tick rather than
     * changed.
     */
    private record Motion(ServerPlayer player, AbilityLoadout.AbilityId ability, Vec3 forward,
                          double speed, int ticks, int age, int side) {}
    private static final Map<UUID, Motion> ACTIVE = new HashMap<>();

    /**
     * Horizontal look direction, falling back to +Z when the flattened look is near zero, as when
     * looking straight up or down.
     */
    static Vec3 forward(ServerPlayer player) {
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1);
        return look.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : look.m_82541_();
    }

    static boolean start(ServerPlayer player, AbilityLoadout.AbilityId ability,
                         double speed, int ticks, int side, int immunityTicks) {
        // A second start while a motion is active returns false and changes nothing. side 0
        // becomes 1, and immunity covers the whole dash plus immunityTicks.
        if (ACTIVE.containsKey(player.m_20148_())) return false;
        ACTIVE.put(player.m_20148_(),
            new Motion(player, ability, forward(player), speed, ticks, 0, side == 0 ? 1 : side));
        if (immunityTicks > 0) {
            BallPossessionManager.grantTackleImmunity(player.m_20148_(), ticks + immunityTicks);
        }
        return true;
    }

    static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Motion>> iter = ACTIVE.entrySet().iterator();
        while (iter.hasNext()) {
            var entry = iter.next();
            Motion motion = entry.getValue();
            ServerPlayer player = motion.player();
            // The server lookup by this UUID must return this same player object, otherwise the
            // stale entry is dropped; f_19862_ is ignored at ages 0 and 1.
            if (server.m_6846_().m_11259_(entry.getKey()) != player || !player.m_6084_()
                    || player.m_5833_() || motion.age >= motion.ticks
                    || (player.f_19862_ && motion.age > 1)
                    || ConfrontoHeroicoAbility.isParticipant(entry.getKey())) {
                iter.remove();
                continue;
            }
            // p runs from 0 up to (ticks-1)/ticks; side is forward turned 90° in the horizontal
            // plane and scaled by ±1.
            double p = (double) motion.age / motion.ticks;
            Vec3 side = new Vec3(-motion.forward.f_82481_, 0, motion.forward.f_82479_).m_82490_(motion.side);
            Vec3 dir = motion.forward;
            double speed = motion.speed;
            switch (motion.ability) {
                // Sweeps a half circle: pure forward at p=0, pure sideways at p=0.5, and nearly
                // backward at the end, since cos(π) is -1.
                case ORBITAL_RUN -> dir = motion.forward.m_82490_(Math.cos(p * Math.PI))
                    .m_82549_(side.m_82490_(Math.sin(p * Math.PI)));
                // Feint: for the first 42% of the dash the player drifts to the opposite side
                // (-0.65), then cuts across (0.90).
                case BALANCE_BREAK, STREET_DRIBBLE, SAMBA_DRIBBLE ->
                    dir = motion.forward.m_82490_(0.70).m_82549_(side.m_82490_(p < 0.42 ? -0.65 : 0.90)).m_82541_();
                case LIGHTNING_CUT -> dir = motion.forward.m_82490_(0.55)
                    .m_82549_(side.m_82490_(p < 0.30 ? -0.80 : 1.0)).m_82541_();
                case EMPERORS_PATH, SHADOW_STEP, ONE_ON_ONE_BURST ->
                    dir = motion.forward.m_82549_(side.m_82490_(Math.sin(p * Math.PI) * 0.85)).m_82541_();
                // Speed ramps from 45% to full by p=1/3; e.g. p=0.1 gives 0.45+0.55×0.3=0.615 of
                // speed.
                case STRAIGHT_LINE -> speed *= 0.45 + 0.55 * Math.min(1.0, p * 3.0);
                // Weaves through three half-waves of ±0.25 sideways over the dash.
                case PANIC_DRIVE -> dir = motion.forward.m_82549_(side.m_82490_(Math.sin(p * Math.PI * 3) * 0.25)).m_82541_();
                default -> {}
            }
            player.m_20334_(dir.f_82479_ * speed, player.m_20184_().f_82480_, dir.f_82481_ * speed);
            player.f_19864_ = true;
            // Sparks fall on ages 0, 3, 6 and so on.
            if (motion.age % 3 == 0) {
                Fx.dot(player.m_284548_(), FxShape.SPARK, player.m_20185_(), player.m_20186_() + 0.15, player.m_20189_(), 0, 0.02, 0,
                    EgoPalette.character(AbilityPermissions.getEquippedCharacter(player)), 0.30f, 0.11f, 7);
            }
            entry.setValue(new Motion(player, motion.ability, motion.forward,
                motion.speed, motion.ticks, motion.age + 1, motion.side));
        }
    }

    static void clear(UUID id) { ACTIVE.remove(id); }
    static void clear() { ACTIVE.clear(); }
}
