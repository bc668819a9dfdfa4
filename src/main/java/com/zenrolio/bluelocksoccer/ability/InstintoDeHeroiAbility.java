/*
 * Resolves the Kunigami steal on the server. tryUse first looks for the closest opposing player in
 * reach who controls a ball. If there is none, it looks for an uncontrolled ball in reach, and
 * failing both it treats the use as a whiff. All three outcomes start the same cooldown, so a miss
 * still costs a full wait. Cooldowns live in one static map keyed by player UUID; the end-of-tick
 * handler counts them down, sends the remaining value to each online owner, and drops entries that
 * reach zero.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Instinto de Heroi - Kunigami ability.
 *
 * Behavior:
 * - If there is an enemy nearby carrying the ball, claim that same ball and apply Ankle Break.
 * - If no enemy has the ball nearby, claim a nearby loose ball and apply Ankle Break to close enemies.
 * - A whiff (no enemy hit, or no target at all) locks the player's movement briefly.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class InstintoDeHeroiAbility {

    /**
     * Ticks stored in COOLDOWNS on every use and counted down by one per server tick; the length
     * comes from CooldownScale.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(240);
    /**
     * Amount the player's bounding box is grown on every axis when searching, so the reach is a
     * box and its corners lie farther than 3 blocks away.
     */
    private static final double USE_RANGE = 3.0;
    /**
     * Grown around the loose ball's box, not the player's, to pick which opponents get Ankle Break
     * in the loose-ball branch.
     */
    private static final double BALL_HIT_RANGE = 2.5;
    private static final int ANKLE_BREAK_TICKS = 40;
    private static final int SELF_TACKLE_IMMUNITY_TICKS = 20;
    private static final int WHIFF_ENDLAG_TICKS = 12;

    /**
     * Holds only players still cooling down; a missing key reads as 0, which means ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "kunigami");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    /**
     * The order of checks matters: an opponent holding the ball wins over a loose ball, so a loose
     * ball in reach is ignored whenever a carrier is also in reach.
     */
    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // While cooling down the call returns silently, with no message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        UUID id = player.m_20148_();

        ServerPlayer enemyWithBall = findNearestEnemyWithBall(player);
        if (enemyWithBall != null) {
            COOLDOWNS.put(id, COOLDOWN_TICKS);
            // The carrier was chosen through isDominating, but its ball is looked up separately;
            // if that returns null, Ankle Break and immunity still apply and no ball changes
            // hands.
            SoccerBallEntity ball = BallPossessionManager.getControlledBall(enemyWithBall.m_20148_());
            if (ball != null) BallPossessionManager.forceClaim(player, ball);
            AnkleBreak.apply(player, enemyWithBall, ANKLE_BREAK_TICKS);
            BallPossessionManager.grantTackleImmunity(id, SELF_TACKLE_IMMUNITY_TICKS);
            playFeedback(player);
            player.m_5661_(Component.m_237113_(Lang.tr("§6Instinto de Herói!")), true);
            return;
        }

        SoccerBallEntity looseBall = findNearbyLooseBall(player);
        if (looseBall != null) {
            COOLDOWNS.put(id, COOLDOWN_TICKS);
            // Opponents count only if they are within 2.5 blocks of the ball's box; the user is
            // excluded as the skipped entity and teammates are skipped below.
            AABB hitBox = looseBall.m_20191_().m_82400_(BALL_HIT_RANGE);
            boolean hitSomeone = false;
            for (Entity e : player.m_9236_().m_6249_(player, hitBox, en -> en instanceof ServerPlayer)) {
                ServerPlayer enemy = (ServerPlayer) e;
                if (TeamManager.isSameTeam(player, enemy)) continue;
                AnkleBreak.apply(player, enemy, ANKLE_BREAK_TICKS);
                hitSomeone = true;
            }
            // The ball is claimed after the Ankle Break loop, whether or not anyone was hit.
            BallPossessionManager.forceClaim(player, looseBall);
            BallPossessionManager.grantTackleImmunity(id, SELF_TACKLE_IMMUNITY_TICKS);
            // A loose-ball grab with no opponent hit counts as a whiff and locks movement for 12
            // ticks; the carrier branch never locks.
            if (!hitSomeone) AbilityMovementLock.lock(player, WHIFF_ENDLAG_TICKS);
            playFeedback(player);
            player.m_5661_(Component.m_237113_(Lang.tr("§6Instinto de Herói!")), true);
            return;
        }

        // With no carrier and no loose ball, the cooldown still starts and movement is locked, and
        // nothing else happens.
        COOLDOWNS.put(id, COOLDOWN_TICKS);
        AbilityMovementLock.lock(player, WHIFF_ENDLAG_TICKS);
        player.m_5661_(Component.m_237113_(Lang.tr("Nenhum alvo válido por perto.")), true);
    }

    /**
     * Runs the same permission and cooldown checks as tryUse.
     */
    public static void forceActivate(ServerPlayer player) { tryUse(player); }

    private static void playFeedback(ServerPlayer player) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticles.KUNIGAMI_ORANGE.get(),
                    player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 6, 0.35, 0.4, 0.35, 0.03);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_,
                    SoundSource.PLAYERS, 0.7f, 0.9f);
        }
    }

    /**
     * Keeps the opponent with the smallest squared distance, ignoring anyone isDominating rejects;
     * returns null when none qualify.
     */
    private static ServerPlayer findNearestEnemyWithBall(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(USE_RANGE);
        ServerPlayer closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (Entity e : player.m_9236_().m_6249_(player, searchBox, en -> en instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) e;
            if (TeamManager.isSameTeam(player, candidate)) continue;
            if (!BallPossessionManager.isDominating(candidate)) continue;
            double distSqr = player.m_20280_(candidate);
            if (distSqr < closestDistSqr) {
                closest = candidate;
                closestDistSqr = distSqr;
            }
        }
        return closest;
    }

    /**
     * Returns the first live, uncontrolled ball in list order, not the nearest one, or null.
     */
    private static SoccerBallEntity findNearbyLooseBall(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(USE_RANGE);
        var balls = player.m_9236_().m_45976_(SoccerBallEntity.class, searchBox);
        for (SoccerBallEntity ball : balls) {
            if (ball.m_213877_()) continue;
            if (ball.isControlled()) continue;
            return ball;
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only in the end phase, so each cooldown drops by exactly 1 per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    // Clamped at 0. An entry at 1 becomes 0 on this tick, an online owner receives
                    // 0, and the entry is removed just after.
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("instinto_de_heroi", value));
                }
            }
        }
        // Removal comes after the sync loop so that the final zero is still sent.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
