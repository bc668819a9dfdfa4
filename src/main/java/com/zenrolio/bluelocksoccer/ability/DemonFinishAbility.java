/*
 * Runs a restricted finishing shot: after checks for permission, cooldown, a ball within 4 blocks
 * and a goal block nearby, it sets the cooldown, claims the ball and schedules the strike through
 * AbilityTimeline. The strike force grows as the player gets closer to the nearest goal block.
 * When scheduling succeeds, a pending flick is queued that, 3 ticks later, releases the ball with
 * a short upward touch before the strike fires. Each end-of-tick pass first processes the flicks,
 * then counts down and syncs the cooldowns, so the two static maps are updated only from tryUse
 * and this tick handler.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey")
public class DemonFinishAbility {
    /**
     * Derived from 260 through CooldownScale.of, so the actual tick count depends on that scaling.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(260);
    private static final double MAX_KICK_RANGE = 4.0D;
    private static final int GOAL_SEARCH_RADIUS = 20;
    private static final int GOAL_SEARCH_VERTICAL = 5;
    private static final float MIN_FORCE_MULTIPLIER = 1.30F;
    private static final float MAX_FORCE_MULTIPLIER = 2.10F;
    private static final java.util.Map<java.util.UUID, Integer> COOLDOWNS = new java.util.HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "shidou");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }

        if (getCooldownTicks(player.m_20148_()) > 0) {
            return;
        }

        // A ball the player already controls takes precedence; only otherwise is the nearest ball
        // within MAX_KICK_RANGE searched.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(player.m_20148_());
        if (ball == null) {
            ball = BallPossessionManager.findNearestBallAnywhere(player, MAX_KICK_RANGE);
        }

        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        // Compares squared distances (4.0² = 16), so even an already-controlled ball must be
        // within range.
        if (player.m_20280_(ball) > MAX_KICK_RANGE * MAX_KICK_RANGE) {
            player.m_5661_(Component.m_237113_(Lang.tr("Bola longe demais.")), true);
            return;
        }

        // A null result means no goal block lies in the box of ±20 blocks horizontally and ±5
        // blocks vertically around the player.
        Double goalDistance = nearestGoalDistance(player);
        if (goalDistance == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa estar dentro da área.")), true);
            return;
        }

        // The cooldown is committed before scheduling, so it applies whether or not
        // AbilityTimeline accepts the action.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        BallPossessionManager.forceClaim(player, ball);

        // Força aumenta conforme a distância do gol diminui.
        double closeness = 1.0D - Math.min(goalDistance / (double) GOAL_SEARCH_RADIUS, 1.0D);
        // Linear from 1.30 at 20 or more blocks to 2.10 at distance 0. For example, a goal 5
        // blocks away gives closeness 1 − 5/20 = 0.75 and a multiplier of 1.30 + 0.80 × 0.75 =
        // 1.90.
        float forceMultiplier = (float) (MIN_FORCE_MULTIPLIER + (MAX_FORCE_MULTIPLIER - MIN_FORCE_MULTIPLIER) * closeness);
        // An unchanging copy is needed because ball is reassigned above and the lambdas capture
        // it.
        SoccerBallEntity selectedBall = ball;
        // Registers strike under the key "demon_finish" with 12 as its timing argument, guarded by
        // canTouch within MAX_KICK_RANGE; a flick is queued only when this returns true.
        if (AbilityTimeline.at(player, "demon_finish", 12,
                () -> AbilityActionGuard.canTouch(player, selectedBall, MAX_KICK_RANGE),
                () -> strike(player, selectedBall, forceMultiplier))) {
            FLICKS.put(player.m_20148_(), new Flick(selectedBall, player.m_9236_().m_46467_() + 3L));
        }
    }

    /** Release pendente do toque de "recepção" do Demônio. */
    private record Flick(SoccerBallEntity ball, long at) {}

    /**
     * Holds at most one pending flick per player; a newer use replaces the older entry.
     */
    private static final java.util.Map<java.util.UUID, Flick> FLICKS = new java.util.HashMap<>();

    /**
     * Solta a bola alguns ticks depois do início da animação com um toque
     * curto pra cima e toca o som do chute.
     */
    private static void tickFlicks(MinecraftServer server) {
        if (FLICKS.isEmpty() || server == null) return;
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, Flick>> it = FLICKS.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<java.util.UUID, Flick> e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            Flick flick = e.getValue();
            // Drops the flick if the player is offline or the ball reports m_213877_.
            if (p == null || flick.ball().m_213877_()) {
                it.remove();
                continue;
            }
            // Not yet due: the entry stays until the level's m_46467_ value reaches the stored
            // target.
            if (p.m_9236_().m_46467_() < flick.at()) {
                continue;
            }
            // Removed before the pending check, so each flick is handled at most once.
            it.remove();
            // The ball is only released while the strike is still pending on the timeline under
            // the same key.
            if (!AbilityTimeline.isPending(p.m_20148_(), "demon_finish")) {
                continue;
            }

            SoccerBallEntity ball = flick.ball();
            BallPossessionManager.releaseBall(p);

            // Toque curto: a bola sobe com leve avanço na direção do olhar. O
            // bloqueio de domínio e o grace de chute impedem que ela seja
            // reagarrada durante a animação.
            double yaw = Math.toRadians(p.m_146908_());
            // The sine and cosine of the yaw are scaled by 0.05, which caps the horizontal part at
            // 0.05, while the middle component is a fixed 0.52.
            ball.m_20334_(-Math.sin(yaw) * 0.05D, 0.52D, Math.cos(yaw) * 0.05D);
            ball.blockAutoDominate(12);
            ball.grantKickGrace(9);

            p.m_9236_().m_5594_(null, ball.m_20183_(),
                    com.zenrolio.bluelocksoccer.registry.ModSounds.BALL_KICK.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.30f);
        }
    }

    /**
     * ShotTuning.prepare runs before kick; the kick force is the distance-based multiplier times
     * the PredatorEyeTrait bonus, for example 1.90 × bonus.
     */
    private static void strike(ServerPlayer player, SoccerBallEntity ball, float forceMultiplier) {
        ShotTuning.prepare(ball, AbilityLoadout.AbilityId.DEMON_FINISH);
        ball.kick(player, forceMultiplier * PredatorEyeTrait.getForceBonus(player), false);
        // Stamp the Shidou shot visual on the ball.
        ball.setShotVisual(com.zenrolio.bluelocksoccer.vfx.EgoStyle.SHIDOU);
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 1.2f);
        }

        player.m_5661_(Component.m_237113_("§9Demon Finish!"), true);
    }

    /**
     * Delegates to tryUse unchanged, so the authorization, cooldown, range and goal checks all
     * still apply.
     */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    /**
     * Scans every position in a 41 × 11 × 41 box (68,921 blocks) and returns the straight-line
     * distance from the player's block position to the closest goal block of either colour.
     */
    private static Double nearestGoalDistance(ServerPlayer player) {
        BlockPos center = player.m_20183_();
        double nearestSq = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121976_(
                center.m_123341_() - GOAL_SEARCH_RADIUS,
                center.m_123342_() - GOAL_SEARCH_VERTICAL,
                center.m_123343_() - GOAL_SEARCH_RADIUS,
                center.m_123341_() + GOAL_SEARCH_RADIUS,
                center.m_123342_() + GOAL_SEARCH_VERTICAL,
                center.m_123343_() + GOAL_SEARCH_RADIUS)) {
            var block = player.m_9236_().m_8055_(pos).m_60734_();
            if (block == com.zenrolio.bluelocksoccer.registry.ModBlocks.RED_GOAL.get()
                    || block == com.zenrolio.bluelocksoccer.registry.ModBlocks.BLUE_GOAL.get()) {
                // The distance includes vertical offset, so a corner hit can reach about 28.7
                // blocks, which the closeness formula clamps to 0.
                double distSq = center.m_123331_(pos);
                if (distSq < nearestSq) {
                    nearestSq = distSq;
                }
            }
        }

        // If the sentinel is never lowered, no goal was found, and null is returned instead of a
        // distance.
        return nearestSq == Double.MAX_VALUE ? null : Math.sqrt(nearestSq);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Runs before the empty-cooldown early return, so flicks advance even when no cooldowns
        // exist.
        tickFlicks(net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer());

        if (COOLDOWNS.isEmpty()) return;
        // Decremented before the sync, so the first value reported is one below COOLDOWN_TICKS and
        // the last is 0.
        COOLDOWNS.replaceAll((id, t) -> t - 1);
        // Sync cooldowns pro cliente.
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (java.util.Map.Entry<java.util.UUID, Integer> e : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
                if (p != null) {
                    int v = Math.max(e.getValue(), 0);
                    com.zenrolio.bluelocksoccer.network.ModNetworking.CHANNEL.send(
                        net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p),
                        new com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket("demon_finish", v));
                }
            }
        }
        // Finished entries are dropped only after their zero has been sent to the client.
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
