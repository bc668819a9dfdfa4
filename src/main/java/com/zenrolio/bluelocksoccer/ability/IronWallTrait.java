/*
 * Implements a trait that moves the player to where the nearest airborne ball is estimated to come
 * down. Three server ticks later it knocks that ball away horizontally from the player. tryUse
 * starts the cooldown, teleports, and records a pending strike in two maps keyed by player UUID.
 * The end-of-tick handler first counts down and syncs cooldowns, then counts down pending strikes
 * and resolves those that reach zero. The ball picked at use time is the one redirected, wherever
 * it has moved since.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Muralha de Ferro - iron wall trait.
 *
 * Using it teleports the player to the predicted landing spot of the nearest
 * airborne ball and, a few ticks later, redirects the ball outward.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class IronWallTrait {

    private static final int COOLDOWN_TICKS = 140; // 7s
    /**
     * Half-width of the cube searched around the player's box, so balls up to 20 blocks away along
     * each axis are considered.
     */
    private static final double SEARCH_RADIUS = 20.0;
    /**
     * Gravity used only by the landing estimate, applied in 0.05-tick slices.
     */
    private static final double BALL_GRAVITY_FOR_PREDICTION = 0.35;
    /**
     * Horizontal speed given to the ball when the pending strike fires; the vertical speed is
     * fixed at 0.15.
     */
    private static final double REFLECT_FORCE = 0.5;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Ticks left before a player's strike fires, kept in step with PENDING_BALL; both entries are
     * removed together when it fires.
     */
    private static final Map<UUID, Integer> PENDING_TICKS = new HashMap<>();
    private static final Map<UUID, SoccerBallEntity> PENDING_BALL = new HashMap<>();

    public static boolean isEquipped(ServerPlayer player) {
        return AbilityPermissions.getEquippedTraits(player).contains("iron_wall");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        // With no airborne ball, no cooldown is spent and only a message is shown.
        SoccerBallEntity ball = findNearestAirborneBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhuma bola no ar por perto.")), true);
            return;
        }

        // The cooldown starts before the teleport, so it is spent even if the strike later finds
        // the ball gone.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        Vec3 predictedLanding = predictLanding(ball);
        player.m_6021_(predictedLanding.f_82479_, predictedLanding.f_82480_, predictedLanding.f_82481_);

        UUID id = player.m_20148_();
        // Decremented at the end of each server tick, so the strike fires on the third tick after
        // use.
        PENDING_TICKS.put(id, 3);
        PENDING_BALL.put(id, ball);

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6f, 1.3f);
        }
    }

    /**
     * Skips removed balls and balls on the ground, then keeps the one with the smallest squared
     * distance; returns null if none remain.
     */
    private static SoccerBallEntity findNearestAirborneBall(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(SEARCH_RADIUS);
        var balls = player.m_9236_().m_45976_(SoccerBallEntity.class, searchBox);
        SoccerBallEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (SoccerBallEntity ball : balls) {
            if (ball.m_213877_()) continue;
            if (ball.m_20096_()) continue;
            double distSqr = player.m_20280_(ball);
            if (distSqr < closestDistSqr) {
                closest = ball;
                closestDistSqr = distSqr;
            }
        }
        return closest;
    }

    /**
     * Steps the ball in 0.05-tick slices for at most 200 steps (10 ticks of motion), lowering
     * vertical speed by 0.35 × 0.05 = 0.0175 per step. Ground height is read once, at the ball's
     * current column. Example: a ball 6 blocks above ground with no vertical speed falls 0.000875
     * × n(n+1)/2 after n steps and passes ground near step 117.
     */
    private static Vec3 predictLanding(SoccerBallEntity ball) {
        Vec3 pos = ball.m_20182_();
        Vec3 vel = ball.m_20184_();
        double groundY = ball.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING,
                (int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82481_));
        for (int i = 0; i < 200; i++) {
            vel = new Vec3(vel.f_82479_, vel.f_82480_ - BALL_GRAVITY_FOR_PREDICTION * 0.05, vel.f_82481_);
            pos = pos.m_82549_(vel.m_82490_(0.05));
            // If the loop ends without reaching groundY, the position after 200 steps is used.
            if (pos.f_82480_ <= groundY) break;
        }
        // Keeps the target at least half a block above the heightmap so the player is not placed
        // at or below the surface.
        double safeY = Math.max(pos.f_82480_, groundY + 0.5);
        return new Vec3(pos.f_82479_, safeY, pos.f_82481_);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // tickCooldowns runs before tickPending on every end-of-tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickPending(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("iron_wall", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static void tickPending(MinecraftServer server) {
        if (PENDING_TICKS.isEmpty()) return;
        // Without a server, pending strikes are not counted down and stay queued.
        if (server == null) return;
        PENDING_TICKS.replaceAll((id, ticks) -> ticks - 1);
        // Ready ids are copied into a list first, so the maps are not modified while PENDING_TICKS
        // is being streamed.
        List<UUID> ready = PENDING_TICKS.entrySet().stream()
                .filter(entry -> entry.getValue() <= 0)
                .map(Map.Entry::getKey)
                .toList();
        for (UUID id : ready) {
            PENDING_TICKS.remove(id);
            SoccerBallEntity ball = PENDING_BALL.remove(id);
            ServerPlayer player = server.m_6846_().m_11259_(id);
            // Both map entries are already gone, so a strike whose player left or whose ball
            // vanished is dropped, not retried.
            if (player == null || ball == null || ball.m_213877_()) continue;

            // Control is cleared and gravity restored before the new velocity is set.
            if (ball.isControlled()) ball.setController(null);
            ball.m_20242_(false);

            Vec3 away = ball.m_20182_().m_82546_(player.m_20182_());
            double horizLenSq = away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_;
            // Direction is the normalized horizontal vector from player to ball. When the ball is
            // nearly straight above or below (horizontal distance under 0.01), it falls back to
            // the look vector, and only its x and z are used. Example: a ball 3 east and 4 north
            // gives (0.6, 0, -0.8) and velocity (0.3, 0.15, -0.4).
            Vec3 direction = horizLenSq > 0.0001
                    ? new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_()
                    : player.m_20154_();
            ball.m_20334_(direction.f_82479_ * REFLECT_FORCE, 0.15, direction.f_82481_ * REFLECT_FORCE);

            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ModParticles.METAVISION_MARK.get(),
                        ball.m_20185_(), ball.m_20186_() + 0.3, ball.m_20189_(),
                        5, 0.2, 0.2, 0.2, 0.03);
                level.m_5594_(null, ball.m_20183_(),
                        SoundEvents.f_12346_, SoundSource.PLAYERS, 0.7f, 1.2f);
            }
        }
    }
}
