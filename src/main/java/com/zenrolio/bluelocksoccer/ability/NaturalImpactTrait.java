/*
 * Delays a kick by 20 ticks for players with the natural_impact trait. The aim is captured at call
 * time, and AbilityTimeline runs the kick and releases possession only if canTouch within 3.0
 * passes. The player is movement-locked for the delay only when scheduling succeeds.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;

import net.minecraft.server.level.ServerPlayer;

public final class NaturalImpactTrait {
    private static final int DELAY_TICKS = 20;
    private static final float FORCE_MULTIPLIER = 2.2f;

    public static boolean isEquipped(ServerPlayer p) {
        return AbilityPermissions.isTraitEquipped(p, "natural_impact");
    }

    public static void scheduleDelayedKick(ServerPlayer p, SoccerBallEntity ball) {
        // Pitch and yaw are read now, so the kick follows the aim at the time of the call rather
        // than where the player looks 20 ticks later.
        float pitch = p.m_146909_();
        float yaw = p.m_146908_();
        if (AbilityTimeline.at(p, "natural_impact", DELAY_TICKS,
                () -> AbilityActionGuard.canTouch(p, ball, 3.0),
                () -> {
                    ball.kickWithRotation(p, FORCE_MULTIPLIER, pitch, yaw);
                    // Possession is released after the kick, inside the same callback.
                    BallPossessionManager.releaseBall(p);
                })) {
            AbilityMovementLock.lock(p, DELAY_TICKS);
        }
    }
}
