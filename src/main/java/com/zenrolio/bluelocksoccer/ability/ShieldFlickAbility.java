/*
 * Lets an authorized player flick a ball within 3 blocks. When a teammate qualifies, the flick is
 * a homing pass to the teammate most directly ahead; otherwise it is a tuned kick at fixed pitch
 * -55 along the player's yaw. tryUse checks permission, cooldown, a ball from getOrAcquireBall
 * within range, and canTouch. It then hands flick to AbilityTimeline.at together with SHIELD_TICKS
 * and canTouch as a second check. Only when that call returns true does it set the cooldown, grant
 * tackle immunity and play the sound and shockwave. The server tick handler counts COOLDOWNS down
 * and syncs it on a throttle; entries are cleared per player on logout and all at once on server
 * stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.zenrolio.bluelocksoccer.vfx.Fx;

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
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class ShieldFlickAbility {
    private static final int COOLDOWN_TICKS = CooldownScale.of(180);
    private static final int SHIELD_TICKS = 24;
    private static final int IFRAME_BUFFER_TICKS = 4;
    private static final double MAX_KICK_RANGE = 3.0;
    private static final float FLICK_PITCH = -55.0f;
    private static final float FLICK_FORCE_MULTIPLIER = 0.8f;
    private static final double TARGET_SEARCH_RADIUS = 20.0;
    // Only flick toward someone actually in front of you.
    private static final double TARGET_FOV_DOT = 0.5;
    private static final int HOMING_TICKS = 45;
    private static final float HOMING_FORCE_MULTIPLIER = 0.75f;
    /**
     * Maps player UUID to remaining cooldown ticks; an absent entry means ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "ness");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        UUID id = player.m_20148_();
        if (getCooldownTicks(id) > 0) return;

        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        // This compares squared distances.
        if (player.m_20280_(ball) > MAX_KICK_RANGE * MAX_KICK_RANGE) {
            player.m_5661_(Component.m_237113_(Lang.tr("Bola longe demais.")), true);
            return;
        }

        // canTouch is checked here and also passed to AbilityTimeline.at, so the ball must pass
        // that call's own check as well. The cooldown, immunity and effects apply only if both
        // return true.
        if (AbilityActionGuard.canTouch(player, ball, MAX_KICK_RANGE)
                && AbilityTimeline.at(player, "shield_flick", SHIELD_TICKS,
                        () -> AbilityActionGuard.canTouch(player, ball, MAX_KICK_RANGE),
                        () -> flick(player, ball))) {
            COOLDOWNS.put(id, COOLDOWN_TICKS);
            // Immunity lasts SHIELD_TICKS plus the 4-tick buffer, 28 ticks in all.
            BallPossessionManager.grantTackleImmunity(id, SHIELD_TICKS + IFRAME_BUFFER_TICKS);
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.6f, 1.2f);
                ringBurst(serverLevel, player);
            }
        }
    }

    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    /** Shockwave ring around the player's feet. */
    private static void ringBurst(ServerLevel level, ServerPlayer player) {
        Fx.shockwave(level, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                0xE673BF, 0.45f, 0.85f, 12);
    }

    private static ServerPlayer findForwardTeammate(ServerPlayer player) {
        AABB search = player.m_20191_().m_82400_(TARGET_SEARCH_RADIUS);
        // The look direction is flattened to the horizontal plane and normalized, so looking up or
        // down does not tilt the cone.
        Vec3 look = new Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_).m_82541_();
        ServerPlayer best = null;
        // Starting at TARGET_FOV_DOT means only candidates with a dot above 0.5 can win, which is
        // within 60 degrees of the flat look direction. The highest dot, the teammate most
        // directly ahead, is kept.
        double bestDot = TARGET_FOV_DOT;
        for (Entity entity
                : player.m_9236_().m_6249_(player, search, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            if (!candidate.m_6084_() || candidate.m_5833_()) continue;
            // The search box is a cube, so this trims candidates to a sphere of radius 20.
            if (player.m_20280_(candidate) > TARGET_SEARCH_RADIUS * TARGET_SEARCH_RADIUS) continue;
            if (!player.m_142582_(candidate)) continue;
            if (!TeamManager.isSameTeam(player, candidate)) continue;
            // This vector keeps its vertical part while look is flat, so a height difference
            // lowers the dot. A teammate 10 ahead and 10 above gives about 0.707.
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
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
    }

    /** Ticks cooldowns down and syncs them to online players on the first tick and every 5 ticks. */
    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                // If COOLDOWN_TICKS is 180, this sends at 179, then at 175, 170 and so on down to
                // 0. Because 0 is a multiple of 5, the last packet always reads 0 before the entry
                // is removed.
                if (player != null && (entry.getValue() == COOLDOWN_TICKS - 1 || entry.getValue() % 5 == 0)) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("shield_flick", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static void flick(ServerPlayer player, SoccerBallEntity ball) {
        ServerPlayer target = findForwardTeammate(player);
        if (target != null) {
            // Homing pass to the teammate in front.
            ball.kickWithHoming(player, target.m_20148_(), HOMING_TICKS, HOMING_FORCE_MULTIPLIER,
                    ModParticles.NESS_LILAC.get());
        } else {
            // Only the untargeted path tunes the ball with the SHIELD_FLICK profile before
            // kicking; the homing pass skips that tuning.
            ShotTuning.prepare(ball, AbilityLoadout.AbilityId.SHIELD_FLICK);
            ball.kickWithRotation(player, FLICK_FORCE_MULTIPLIER, FLICK_PITCH, player.m_146908_(), false);
            ball.setShotVisual(EgoStyle.NESS);
        }
        // Possession is released after either kind of kick.
        BallPossessionManager.releaseBall(player);
        player.m_9236_().m_5594_(null, ball.m_20183_(), SoundEvents.f_12641_, SoundSource.PLAYERS, 0.8f, 0.6f);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Dropping the entry on logout means the player returns with no cooldown.
        COOLDOWNS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Clearing on stop keeps the static map from carrying entries into a later server started
        // in the same process.
        COOLDOWNS.clear();
    }
}
