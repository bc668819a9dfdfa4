/*
 * Takes the ball from the nearest opposing player who is dominating it within a box around the
 * user, then briefly shields the user from tackles. tryUse checks authorization and cooldown,
 * searches with findNearestEnemyWithBall and confirms that target's controlled ball. Only after
 * that does it start the cooldown, claim the ball and play particles and sound. A server-tick
 * handler decrements all cooldowns, syncs them to online owners as "ball_hunter", and removes
 * expired ones.
 */
package com.zenrolio.bluelocksoccer.ability;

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
 * Ball Hunter — Karasu ego skill.
 * Karasu finds the nearest opponent dribbling in range (~2.5 blocks)
 * and seizes the ball. Grants tackle immunity for 0.5s.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class BallHunterAbility {

    /**
     * Scaled cooldown in ticks, decremented once per server tick by onServerTick.
     */
    private static final int    COOLDOWN_TICKS      = CooldownScale.of(160);
    /**
     * Added to the user's bounding box on every side, so the search area is a box and a target
     * near a corner can be further than 2.5 blocks away.
     */
    private static final double HUNT_RANGE          = 2.5;
    /**
     * Tackle immunity length passed to grantTackleImmunity right after the ball is claimed.
     */
    private static final int    SELF_IFRAME_TICKS    = 10;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "karasu");
    }
    public static int getCooldownTicks(UUID playerId) { return COOLDOWNS.getOrDefault(playerId, 0); }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A cooldown refusal returns silently, unlike the other failures, which send a message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        ServerPlayer target = findNearestEnemyWithBall(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhum adversário com bola por perto.")), true);
            return;
        }

        // The target passed isDominating during the search yet may still have no controlled ball
        // here; that case gets the same message as finding no target.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(target.m_20148_());
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhum adversário com bola por perto.")), true);
            return;
        }

        // Set only once both a target and its ball are confirmed, so a failed attempt does not
        // start the cooldown.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // Immunity is granted right after the claim, covering the user from the tick they take the
        // ball.
        BallPossessionManager.forceClaim(player, ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), SELF_IFRAME_TICKS);

        if (player.m_9236_() instanceof ServerLevel sl) {
            // Particles appear at the ball's position raised by 0.4, marking where the steal
            // happened.
            sl.m_8767_(ModParticles.KARASU_PINK.get(),
                    ball.m_20185_(), ball.m_20186_() + 0.4, ball.m_20189_(),
                    5, 0.3, 0.25, 0.3, 0.03);
            sl.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12316_, SoundSource.PLAYERS, 0.7f, 1.1f);
        }
        player.m_5661_(Component.m_237113_("§dBall Hunter!"), true);
    }

    public static void forceActivate(ServerPlayer player) { tryUse(player); }

    private static ServerPlayer findNearestEnemyWithBall(ServerPlayer player) {
        AABB box = player.m_20191_().m_82400_(HUNT_RANGE);
        ServerPlayer nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        // Only ServerPlayer entities are kept; teammates and players not dominating the ball are
        // skipped.
        for (Entity e : player.m_9236_().m_6249_(
                player, box, ent -> ent instanceof ServerPlayer)) {
            ServerPlayer other = (ServerPlayer) e;
            if (TeamManager.isSameTeam(player, other)) continue;
            if (!BallPossessionManager.isDominating(other)) continue;
            // Squared distance is enough for ranking; the strict less-than keeps the first-found
            // player on a tie, and an empty box leaves the result null.
            double d = player.m_20280_(other);
            if (d < nearestDistSq) {
                nearestDistSq = d;
                nearest = other;
            }
        }
        return nearest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (COOLDOWNS.isEmpty()) return;

        // Decrementing before the sync means the last value sent is clamped to 0, and that 0
        // reaches the client before removeIf drops the entry.
        COOLDOWNS.replaceAll((id, v) -> v - 1);

        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv != null) {
            for (Map.Entry<UUID, Integer> e : COOLDOWNS.entrySet()) {
                ServerPlayer c = srv.m_6846_().m_11259_(e.getKey());
                if (c != null) {
                    int ticks = Math.max(e.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> c),
                            new AbilityCooldownSyncPacket("ball_hunter", ticks));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
