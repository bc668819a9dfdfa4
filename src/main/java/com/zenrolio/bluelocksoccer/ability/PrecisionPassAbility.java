/*
 * Passes the ball to the teammate the player is looking at, with the ball homing on that teammate.
 * tryUse checks authorization, the cooldown, a ball within reach and a teammate in the view cone,
 * starts the cooldown, then schedules pass through AbilityTimeline behind a guard that checks
 * reach and the target again. pass kicks toward the target's UUID with homing for HOMING_TICKS and
 * plays a sound. COOLDOWNS is shared with onServerTick, which counts it down, syncs it and drops
 * finished entries.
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class PrecisionPassAbility {

    private static final int COOLDOWN_TICKS = CooldownScale.of(100);
    /**
     * How far the search box grows on each axis; candidates near its corners can be more than 44
     * away.
     */
    private static final double TARGET_SEARCH_RADIUS = 44.0;
    /**
     * Minimum dot product between the look and the direction to a teammate; with both at unit
     * length, 0.8 allows about 37 degrees either side of the line of sight.
     */
    private static final double TARGET_FOV_DOT = 0.8;
    private static final double MAX_KICK_RANGE = 3.0;
    private static final int HOMING_TICKS = 50;
    private static final float FORCE_MULTIPLIER = 0.85f;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "reo");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        // 9.0 is 3.0 squared, matching MAX_KICK_RANGE against the squared distance to the ball.
        if (player.m_20280_(ball) > 9.0) {
            player.m_5661_(Component.m_237113_(Lang.tr("Bola longe demais.")), true);
            return;
        }

        // The target is looked up before the cooldown is set, so a pass with no teammate in view
        // costs nothing.
        ServerPlayer target = findLookedAtTeammate(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhum companheiro na mira.")), true);
            return;
        }

        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // Besides reach, the guard requires the target to pass its m_6084_ check, share the
        // player's level and still be on the same team, since all of these can change between
        // picking the target and kicking.
        AbilityTimeline.at(player, "precision_pass", 7,
                () -> AbilityActionGuard.canTouch(player, ball, MAX_KICK_RANGE)
                        && target.m_6084_()
                        && target.m_9236_() == player.m_9236_()
                        && TeamManager.isSameTeam(player, target),
                () -> pass(player, ball, target));
    }

    private static void pass(ServerPlayer player, SoccerBallEntity ball, ServerPlayer target) {
        // The homing kick is given the target's UUID, not the player object.
        ball.kickWithHoming(player, target.m_20148_(), HOMING_TICKS, FORCE_MULTIPLIER,
            ModParticles.REO_PURPLE.get());
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12473_, SoundSource.PLAYERS, 0.6f, 1.5f);
        }
    }

    /**
     * Goes through tryUse, so authorization, cooldown, ball and target checks all still apply.
     */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    // Picks the teammate closest to the player's line of sight, within the FOV cone
    private static ServerPlayer findLookedAtTeammate(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(TARGET_SEARCH_RADIUS);
        Vec3 look = player.m_20154_();
        ServerPlayer best = null;
        // Seeding bestDot with the threshold excludes anyone at 0.8 or below, and each winner
        // raises the bar. Example: teammates at 0.85 and 0.95 yield the 0.95 one, and a single
        // teammate at 0.79 yields null.
        double bestDot = TARGET_FOV_DOT;

        for (Entity entity : player.m_9236_().m_6249_(player, searchBox, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            // Players on other teams are skipped before any direction is computed.
            if (!TeamManager.isSameTeam(player, candidate)) continue;
            Vec3 toCandidate = candidate.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            double dot = look.m_82526_(toCandidate);
            if (dot > bestDot) {
                bestDot = dot;
                best = candidate;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, once per tick, and skips the work when the map is empty.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    // Clamped at zero; an entry that reaches 0 is sent once so the client clears
                    // it, then removed below.
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("precision_pass", value)
                    );
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
