/*
 * Provides server-side gate checks that run before a player may act. canUseBasicAction screens the
 * player's own state. canReach adds checks on the ball, its world, the distance and m_142582_.
 * canTouch further requires the ball to be loose or already controlled by that player.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.gameplay.SlidingTackle;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class AbilityActionGuard {
    private AbilityActionGuard() {
    }

    public static boolean canUseBasicAction(ServerPlayer player) {
        // Null is tested first, so the later calls never see a missing player. Confronto Heroico
        // participation, an ability lock, a busy AbilityTimeline or an active SlidingTackle each
        // block the action.
        return player != null && player.m_6084_() && !player.m_213877_()
            && !player.m_5833_() && !ConfrontoHeroicoAbility.isParticipant(player.m_20148_())
            && !ConfrontoHeroicoAbility.isAbilityLocked(player.m_20148_())
            && !AbilityTimeline.isBusy(player.m_20148_())
            && !SlidingTackle.isActive(player);
    }

    public static boolean canTouch(ServerPlayer player, SoccerBallEntity ball, double range) {
        if (!canReach(player, ball, range)) {
            return false;
        }
        UUID owner = BallPossessionManager.getControllerId(ball);
        // A null controller means no one holds the ball, so any player within reach may touch it.
        return owner == null || owner.equals(player.m_20148_());
    }

    public static boolean canReach(ServerPlayer player, SoccerBallEntity ball, double range) {
        return player != null && player.m_6084_() && !player.m_213877_()
            && !player.m_5833_() && ball != null && !ball.m_213877_()
            && ball.m_9236_() == player.m_9236_()
            && !(player.m_20280_(ball) > range * range)
            && ball.canBePlayedBy(player) && player.m_142582_(ball);
    }
}
