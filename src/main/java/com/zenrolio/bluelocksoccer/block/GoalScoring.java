/*
 * Turns a ball entering a goal into a scored goal, at most once per level within the cooldown. It
 * rewards the shot-on-goal credit, plays sound and particles, and shows a title to players inside
 * the nearest field zone. It then gives goal, XP and flow to the last kicker and assist credit to
 * an earlier kicker on the same team, before calling ball.m_146870_().
 */
package com.zenrolio.bluelocksoccer.block;

import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.ability.GoalStats;
import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.FieldSides;
import com.zenrolio.bluelocksoccer.cards.WildCards;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Handles a ball entering a goal: effects, title for nearby players, and goal and assist credit.
 */
public class GoalScoring {
    private static final int TITLE_FADE_IN_TICKS = 5;
    private static final int TITLE_STAY_TICKS = 60;
    private static final int TITLE_FADE_OUT_TICKS = 15;
    private static final int TOTAL_TITLE_TICKS = TITLE_FADE_IN_TICKS + TITLE_STAY_TICKS + TITLE_FADE_OUT_TICKS;
    /**
     * The title lasts 5 + 60 + 15 = 80 ticks, so the cooldown is 90; the WeakHashMap key does not
     * keep its level reachable.
     */
    private static final int COOLDOWN_TICKS = TOTAL_TITLE_TICKS + 10;
    private static final Map<ServerLevel, Long> LAST_SCORE_TICK = new WeakHashMap<>();

    public static void tryScore(Level level, BlockPos goalPos, SoccerBallEntity ball, boolean isRedGoal) {
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        // The shot-on-goal credit is consumed and paid before the cooldown check, so it is
        // rewarded even when the goal itself is then ignored.
        UUID creditedShooter = ball.consumeGoalAttemptCredit();
        if (creditedShooter != null) {
            ServerPlayer attemptShooter = serverLevel.m_7654_().m_6846_().m_11259_(creditedShooter);
            if (attemptShooter != null) FlowSystem.addFlow(attemptShooter, FlowSystem.SHOT_ON_GOAL_GAIN);
        }
        Long lastScore = LAST_SCORE_TICK.get(serverLevel);
        // With a last score at 1000, a call at 1089 returns here and one at 1090 scores; this
        // early return also skips ball.m_146870_() at the end.
        if (lastScore != null && now - lastScore < COOLDOWN_TICKS) return;
        LAST_SCORE_TICK.put(serverLevel, now);
        double gx = goalPos.m_123341_() + 0.5, gy = goalPos.m_123342_() + 0.5, gz = goalPos.m_123343_() + 0.5;

        serverLevel.m_5594_(null, goalPos, SoundEvents.f_12275_, SoundSource.NEUTRAL, 3.0f, 0.7f);
        serverLevel.m_8767_(ParticleTypes.f_123815_, gx, gy, gz, 80, 1.5, 1.5, 1.5, 0.3);
        serverLevel.m_8767_(ParticleTypes.f_123748_, gx, gy, gz, 40, 1.5, 1.5, 1.5, 0.1);

        String colorCode = isRedGoal ? "§c" : "§9";
        Component goalTitle = Component.m_237113_(colorCode + Lang.tr("§l§oGOL"));

        var zone = FieldZoneRegistry.findNearestZone(level, goalPos);
        for (ServerPlayer p : serverLevel.m_6907_()) {
            // With a zone of radius 60, players whose m_123331_ to its center exceeds 3600 get no
            // title; with no zone, every player in the level gets it.
            if (zone != null && p.m_20183_().m_123331_(zone.center()) > (double) zone.radius() * zone.radius()) continue;
            p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(
                    TITLE_FADE_IN_TICKS, TITLE_STAY_TICKS, TITLE_FADE_OUT_TICKS));
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(goalTitle));
        }

        // The scorer is the ball's last kicker; nothing is awarded when that UUID is null or
        // m_11259_ finds no player.
        UUID scorerUUID = ball.getLastKickedByUUID();
        if (scorerUUID != null) {
            ServerPlayer scorer = serverLevel.m_7654_().m_6846_().m_11259_(scorerUUID);
            if (scorer != null) {
                GoalStats.addGoal(scorer);
                FieldSides.learnFromGoal(scorer, isRedGoal);
                CardData.addXp(scorer, CardData.XP_GOAL, "gol");
                scorer.m_5661_(Component.m_237113_(Lang.tr("Gol seu! Total: ") + GoalStats.getGoals(scorer)), false);
                FlowSystem.addFlow(scorer, FlowSystem.GOAL_GAIN);

                // An assist needs a kicker from getPreviousKickedByUUID(100L) who differs from the
                // scorer, is found by m_11259_, and is on the scorer's team according to
                // TeamManager.
                UUID assisterUUID = ball.getPreviousKickedByUUID(100L);
                if (assisterUUID != null && !assisterUUID.equals(scorerUUID)) {
                    ServerPlayer assister = serverLevel.m_7654_().m_6846_().m_11259_(assisterUUID);
                    if (assister != null && TeamManager.isSameTeam(scorer, assister)) {
                        FlowSystem.addFlow(assister, FlowSystem.ASSIST_GAIN);
                        assister.m_5661_(Component.m_237113_(Lang.tr("§bAssistência!")), true);
                        WildCards.onAssistedGoal(scorer);
                        CardData.addXp(assister, CardData.XP_ASSIST, Lang.tr("assistência"));
                    }
                }
            }
        }

        ball.m_146870_();
    }
}
