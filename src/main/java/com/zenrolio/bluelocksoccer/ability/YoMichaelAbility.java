/*
 * Implements a delayed ball steal. On use it picks the nearest opposing ball carrier within a few
 * blocks and validates them. It then passes AbilityTimeline.at a windup length, a recheck
 * condition and the steal action. steal moves that carrier's controlled ball to the user and
 * grants brief tackle immunity. tryUse gates on permission and cooldown before activate runs.
 * Cooldowns live in one static map keyed by player UUID, which the server-tick handler counts down
 * and syncs to clients, and which logout and server stop clear.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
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
public class YoMichaelAbility {
    /**
     * Scaled cooldown length, stored per player only once AbilityTimeline.at accepts the
     * activation.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(280);
    private static final int WINDUP_TICKS = 8;
    /**
     * Length of the tackle immunity granted to the user after a successful steal.
     */
    private static final int IFRAME_TICKS = 50;
    /**
     * Used twice: once to grow the bounding box searched for carriers, and once squared (36.0) as
     * the distance cap in validTarget, so a box corner farther than 6 blocks is still rejected.
     */
    private static final double SEARCH_RADIUS = 6.0;

    /**
     * Remaining cooldown ticks per player; an absent key means ready, hence the default of 0 in
     * getCooldownTicks.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "lorenzo");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A use during cooldown is ignored without any message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    /**
     * Skips the permission and cooldown checks, but activate still sets the cooldown if the
     * timeline accepts.
     */
    public static void forceActivate(ServerPlayer player) { activate(player); }

    private static void activate(ServerPlayer player) {
        ServerPlayer target = findNearestBallCarrier(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Ninguém com bola por perto.")), true);
            return;
        }
        // The ball is captured now so the delayed recheck can confirm the target still controls
        // this same ball; if it changed hands during the windup, steal never runs.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(target.m_20148_());
        if (!validTarget(player, target) || ball == null) return;
        // Cooldown, movement lock and feedback below run only when AbilityTimeline.at returns
        // true; on false the player is left off cooldown and may retry.
        if (!AbilityTimeline.at(player, "yo_michael", WINDUP_TICKS,
                () -> validTarget(player, target) && AbilityActionGuard.canReach(player, ball, 7.0)
                        && BallPossessionManager.getControlledBall(target.m_20148_()) == ball,
                () -> steal(player, ball))) return;
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        // Locks the user for exactly the windup, matching the delay before the steal action.
        AbilityMovementLock.lock(player, WINDUP_TICKS);
        player.m_5661_(Component.m_237113_("Yo Michael..."), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    private static ServerPlayer findNearestBallCarrier(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(SEARCH_RADIUS);
        ServerPlayer closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        // The query excludes the user; among candidates that pass validTarget and hold the ball,
        // the smallest squared distance wins, and ties keep the first one found.
        for (Entity entity : player.m_9236_().m_6249_(player, searchBox, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            if (validTarget(player, candidate) && BallPossessionManager.isDominating(candidate)) {
                double distSqr = player.m_20280_(candidate);
                if (distSqr < closestDistSqr) {
                    closest = candidate;
                    closestDistSqr = distSqr;
                }
            }
        }
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counting only in the END phase keeps the countdown at one step per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // Decrements before syncing, so the first packet after activation carries COOLDOWN_TICKS -
        // 1.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                // Sends on the first tick and then on multiples of 5 to limit packets. For a
                // scaled value of 280, packets carry 279, 275, 270 … 5 and 0, and the 0 tells the
                // client the ability is ready.
                if (player != null && (entry.getValue() == COOLDOWN_TICKS - 1 || entry.getValue() % 5 == 0)) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("yo_michael", value));
                }
            }
        }
        // Removal comes after the send loop so the final 0 reaches the client before the entry
        // disappears.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static boolean validTarget(ServerPlayer player, ServerPlayer target) {
        // Reused both in the search and again when the windup ends, so a target who moved out of
        // range, changed level, lost sight or joined the user's team is dropped at either point.
        return target.m_6084_() && !target.m_213877_() && !target.m_5833_()
                && target.m_9236_() == player.m_9236_()
                && player.m_20280_(target) <= SEARCH_RADIUS * SEARCH_RADIUS
                && player.m_142582_(target)
                && !TeamManager.isSameTeam(player, target);
    }

    private static void steal(ServerPlayer player, SoccerBallEntity ball) {
        // Captured before the ball is moved so the effect appears where the ball was taken from.
        Vec3 old = ball.m_20182_();
        BallPossessionManager.forceClaim(player, ball);
        // Places the ball 0.2 above the user's position and clears its motion so it does not keep
        // travelling after the transfer.
        ball.m_6027_(player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_());
        ball.m_20256_(Vec3.f_82478_);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), IFRAME_TICKS);
        Fx.dot(player.m_284548_(), FxShape.ACE_EATER, old.f_82479_, old.f_82480_ + 0.55, old.f_82481_,
                0.0, 0.015, 0.0, 0xF5C518, 0.7F, 0.85F, 12);
        player.m_9236_().m_5594_(null, ball.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { COOLDOWNS.remove(e.getEntity().m_20148_()); }

    /**
     * Clearing static state keeps cooldowns from carrying over into a later server started in the
     * same process.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) { COOLDOWNS.clear(); }
}
