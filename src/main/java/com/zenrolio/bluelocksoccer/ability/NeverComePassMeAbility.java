/*
 * Runs an ability that moves the user to a spot just past the nearest opposing player and kicks
 * the ball from there. tryUse runs the checks in order: permission, cooldown, nearby ball, a valid
 * opponent and a clear exit spot. It then passes a recheck and finish to AbilityTimeline.at. Only
 * if that call succeeds does it start the cooldown, tackle immunity, movement lock and effects.
 * Cooldowns sit in one static map keyed by player UUID, count down once per server tick, sync to
 * their owner and are cleared on logout or server stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class NeverComePassMeAbility {

    /**
     * Cooldown length in ticks. tickCooldowns also uses it to spot the first tick after
     * activation.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(300);
    private static final double SEARCH_RADIUS = 6.0D;
    private static final double MAX_KICK_RANGE = 3.0D;
    private static final int CINEMATIC_TICKS = 10;
    private static final int IFRAME_TICKS = 40;
    private static final float KICK_FORCE_MULTIPLIER = 1.1F;

    /**
     * Remaining cooldown ticks per player UUID, shared by all players; entries are dropped once
     * they reach zero or below.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "sae");
    }

    /**
     * A player with no entry reads as 0, which means ready.
     */
    public static int getCooldownTicks(UUID uuid) {
        return COOLDOWNS.getOrDefault(uuid, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }

        // An active cooldown returns silently, with no message, unlike the other failed checks.
        if (getCooldownTicks(player.m_20148_()) > 0) {
            return;
        }

        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        // The range is squared to match the squared value on the left: a ball 3 blocks away gives
        // 9 and passes, one 3.1 away gives 9.61 and fails.
        if (player.m_20280_(ball) > MAX_KICK_RANGE * MAX_KICK_RANGE) {
            player.m_5661_(Component.m_237113_(Lang.tr("Bola longe demais.")), true);
            return;
        }
        ServerPlayer target = findNearestOpponent(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Ninguém por perto pra passar por cima.")), true);
            return;
        }
        // The contact check runs now and is also handed to AbilityTimeline.at with finish. A false
        // result from either ends the call before any cooldown, immunity or lock is applied.
        if (!validContact(player, target, ball)
                || !AbilityTimeline.at(player, "never_come_pass_me", CINEMATIC_TICKS,
                        () -> validContact(player, target, ball), () -> finish(player, target, ball))) {
            return;
        }

        // The cooldown starts only after the timeline has accepted the sequence, so failed
        // attempts cost nothing.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        UUID sae = player.m_20148_();
        UUID opponent = target.m_20148_();
        // Both players get IFRAME_TICKS + 10 = 50 ticks of tackle immunity, which outlasts the
        // 10-tick cinematic.
        BallPossessionManager.grantTackleImmunity(sae, IFRAME_TICKS + 10);
        BallPossessionManager.grantTackleImmunity(opponent, IFRAME_TICKS + 10);
        // The lock lasts CINEMATIC_TICKS, the same delay given to the timeline before finish.
        AbilityMovementLock.lock(player, CINEMATIC_TICKS);
        target.m_5661_(Component.m_237113_("§6Never come pass me..."), true);

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticles.SAE_PINK.get(),
                    target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_(), 2, 0.3, 0.1, 0.3, 0.02);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.7F, 0.8F);
        }
    }

    /**
     * Still goes through tryUse, so permission, cooldown and every other check apply.
     */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    /**
     * Scans players in the user's box grown by SEARCH_RADIUS and keeps the smallest squared
     * distance that passes validOpponent. On a tie the first one found stays. Box corners lie
     * beyond the radius, which is why validOpponent checks distance again. Returns null when no
     * one qualifies.
     */
    private static ServerPlayer findNearestOpponent(ServerPlayer player) {
        AABB box = player.m_20191_().m_82400_(SEARCH_RADIUS);
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : player.m_9236_().m_6249_(player, box,
                entity -> entity instanceof ServerPlayer)) {
            ServerPlayer other = (ServerPlayer) e;
            double dist = player.m_20280_(other);
            if (dist < bestDist && validOpponent(player, other)) {
                best = other;
                bestDist = dist;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so cooldowns drop by exactly one per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // The count drops before syncing. Example: activation stores COOLDOWN_TICKS, so the next
        // tick holds COOLDOWN_TICKS - 1 and syncs at once. After that every multiple of 5 syncs,
        // including the final 0.
        COOLDOWNS.replaceAll((uuid, t) -> t - 1);
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                // Sync right after activation and every 5 ticks afterwards
                if (p != null && (entry.getValue() == COOLDOWN_TICKS - 1 || entry.getValue() % 5 == 0)) {
                    // Clamped so the client never gets a negative value.
                    int sync = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("never_come_pass_me", sync));
                }
            }
        }
        // Entries are removed only after the sync loop, so the closing 0 reaches the client first.
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    /**
     * The target must pass three state checks, share the user's level, be within SEARCH_RADIUS
     * (squared, 36), pass the user's m_142582_ check and not be a teammate according to
     * TeamManager.
     */
    private static boolean validOpponent(ServerPlayer player, ServerPlayer target) {
        return target.m_6084_() && !target.m_213877_() && !target.m_5833_()
                && target.m_9236_() == player.m_9236_()
                && player.m_20280_(target) <= SEARCH_RADIUS * SEARCH_RADIUS
                && player.m_142582_(target)
                && !TeamManager.isSameTeam(player, target);
    }

    /**
     * Takes the horizontal direction from user to target, normalizes it and steps 1.2 past the
     * target at the target's height. Example: user at (0,64,0) and target at (3,65,4) give
     * direction (0.6,0,0.8) and exit (3.72,65,4.96). When the two are stacked, the user's
     * flattened look direction is used instead.
     */
    private static Vec3 exitPosition(ServerPlayer player, ServerPlayer target) {
        Vec3 dir = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        if (dir.m_82556_() < 0.0001) dir = player.m_20154_().m_82542_(1, 0, 1);
        return target.m_20182_().m_82549_(dir.m_82541_().m_82490_(1.2));
    }

    /**
     * Besides a valid opponent, the ball must be touchable within MAX_KICK_RANGE according to
     * AbilityActionGuard.canTouch.
     */
    private static boolean validContact(ServerPlayer player, ServerPlayer target, SoccerBallEntity ball) {
        if (!validOpponent(player, target) || !AbilityActionGuard.canTouch(player, ball, MAX_KICK_RANGE)) {
            return false;
        }
        Vec3 exit = exitPosition(player, target);
        // The user's own box is shifted by the offset to the exit, so the space test uses the
        // user's real size at the destination.
        AABB box = player.m_20191_().m_82383_(exit.m_82546_(player.m_20182_()));
        var level = player.m_284548_();
        // Exit spot must be inside the border, free of block collisions and reachable in a straight line
        return level.m_6857_().m_61935_(box)
                && !level.m_186434_(player, box).iterator().hasNext()
                && level.m_45547_(new ClipContext(player.m_20182_().m_82520_(0, 0.8, 0),
                exit.m_82520_(0, 0.8, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                player)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Runs once the cinematic delay is over. It teleports the user to the exit and puts the ball
     * 0.5 ahead along the user's flattened facing, 0.1 above the exit. ShotTuning.prepare is
     * applied before the kick at multiplier 1.1. Possession is released only after the kick.
     */
    private static void finish(ServerPlayer player, ServerPlayer target, SoccerBallEntity ball) {
        Vec3 exit = exitPosition(player, target);
        player.m_6021_(exit.f_82479_, exit.f_82480_, exit.f_82481_);
        Vec3 facing = player.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(0.5D);
        ball.m_6027_(exit.f_82479_ + facing.f_82479_, exit.f_82480_ + 0.1D, exit.f_82481_ + facing.f_82481_);
        ShotTuning.prepare(ball, AbilityLoadout.AbilityId.NEVER_COME_PASS_ME);
        ball.kick(player, KICK_FORCE_MULTIPLIER, false);
        ball.setShotVisual(EgoStyle.SAE);
        BallPossessionManager.releaseBall(player);
        player.m_9236_().m_5594_(null, ball.m_20183_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry means a player who logs out and back in starts with no cooldown.
        COOLDOWNS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clears static state so it does not carry into the next server started in the same
        // process.
        COOLDOWNS.clear();
    }
}
