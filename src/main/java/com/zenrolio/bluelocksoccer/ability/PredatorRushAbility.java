/*
 * Drives a player allowed the "shidou" ability toward the nearest uncontrolled ball for a fixed
 * number of ticks, or along their flattened look direction when no ball is found. tryUse refuses
 * while the player is on cooldown or dominating the ball. Otherwise it starts the cooldown and
 * calls startDash, which stores the target ball (possibly null), a fallback direction only when
 * there is no target, the tick count and tackle immunity. At each server tick end, tickCooldowns
 * counts down and syncs cooldowns. tickDash re-aims at the ball every tick, so a moving ball is
 * followed, and falls back to a fixed direction once the ball is removed or controlled.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Predator Rush — Shidou.
 * O jogador arranca em direção à bola solta mais próxima; sem bola por perto, arranca na direção olhada.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class PredatorRushAbility {

    /**
     * Cooldown length in ticks, counted down by one per server tick in tickCooldowns.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(140);
    /**
     * The search area is the player's bounding box inflated by this amount on every side, so it is
     * a box rather than a sphere.
     */
    private static final double BALL_SEARCH_RADIUS = 14.0;
    /**
     * Because tickDash decrements before moving, 12 gives 11 ticks of motion.
     */
    private static final int DASH_DURATION_TICKS = 12;
    /**
     * Blocks per tick along the chosen unit direction.
     */
    private static final double FORWARD_SPEED = 0.55;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> DASH_TICKS_REMAINING = new HashMap<>();
    /**
     * May hold null when no ball was found; tickDash treats null as "use the fallback direction".
     */
    private static final Map<UUID, SoccerBallEntity> DASH_TARGET_BALL = new HashMap<>();
    /**
     * Only set when no target was found at start; otherwise tickDash computes a live look
     * direction if it needs one.
     */
    private static final Map<UUID, Vec3> DASH_FALLBACK_DIR = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "shidou");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component
                    .m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        // Checked after the cooldown, so a player on cooldown gets no message even while holding
        // the ball.
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component
                    .m_237113_(Lang.tr("Só funciona sem estar com a bola.")), true);
            return;
        }

        // The cooldown is recorded only once every check has passed.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        startDash(player);
    }

    /**
     * Unlike tryUse, nothing here records a cooldown.
     */
    public static void forceActivate(ServerPlayer player) {
        // This skips the permission, cooldown and possession checks and starts the dash directly.
        startDash(player);
    }

    private static void startDash(ServerPlayer player) {
        UUID id = player.m_20148_();
        SoccerBallEntity target = findNearestLooseBall(player);
        // Stored even when null, so a target from an earlier dash is replaced.
        DASH_TARGET_BALL.put(id, target);
        if (target == null) {
            var look = player.m_20154_();
            // The look direction is flattened and normalized once here, so the fallback stays
            // fixed for the whole dash.
            DASH_FALLBACK_DIR.put(id, new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_());
        }
        DASH_TICKS_REMAINING.put(id, DASH_DURATION_TICKS);

        // Imunidade a tackle durante todo o dash e 4 ticks extras depois.
        BallPossessionManager.grantTackleImmunity(id, DASH_DURATION_TICKS + 4);

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 1.8F);
    }

    private static SoccerBallEntity findNearestLooseBall(ServerPlayer player) {
        // The nearest ball is picked by true squared distance, so a ball in a corner of the box
        // can lie beyond 14 blocks.
        AABB searchBox = player.m_20191_().m_82400_(BALL_SEARCH_RADIUS);
        SoccerBallEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (SoccerBallEntity ball : player.m_9236_().m_45976_(SoccerBallEntity.class, searchBox)) {
            // Removed balls and balls already under control are never targets.
            if (ball.m_213877_() || ball.isControlled()) continue;
            double distSqr = player.m_20280_(ball);
            // The strict comparison keeps the first ball found when two are equally close.
            if (distSqr < closestDistSqr) {
                closestDistSqr = distSqr;
                closest = ball;
            }
        }
        // Returns null when no eligible ball lies in the box.
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickDash(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, t) -> t - 1);

        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p != null) {
                    int remaining = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("predator_rush", remaining));
                }
            }
        }

        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    private static void tickDash(MinecraftServer server) {
        if (DASH_TICKS_REMAINING.isEmpty()) return;
        // Without a server, dash counts stay frozen until a later tick.
        if (server == null) return;

        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : DASH_TICKS_REMAINING.entrySet()) {
            UUID id = entry.getKey();
            int remaining = entry.getValue() - 1;
            ServerPlayer p = server.m_6846_().m_11259_(id);

            // Same end rule as the count: an offline player or a count reaching zero finishes the
            // dash.
            if (p == null || remaining <= 0) {
                finished.add(id);
                continue;
            }
            entry.setValue(remaining);

            SoccerBallEntity target = DASH_TARGET_BALL.get(id);
            Vec3 dir;
            // The target is re-checked every tick, so a ball picked up by someone mid-dash
            // switches the player to the fallback direction.
            if (target == null || target.m_213877_() || target.isControlled()) {
                // Sem bola válida — usa a direção guardada no início ou, se não houver, a direção olhada atual.
                dir = DASH_FALLBACK_DIR.getOrDefault(id,
                        new Vec3(p.m_20154_().f_82479_, 0, p.m_20154_().f_82481_).m_82541_());
            } else {
                // Only the horizontal part of the offset is used, so height differences do not
                // slow the chase; for example, an offset of (3, 2, 4) gives a length squared of 25
                // and a direction of (0.6, 0, 0.8).
                Vec3 toBall = target.m_20182_().m_82546_(p.m_20182_());
                double len2 = toBall.f_82479_ * toBall.f_82479_ + toBall.f_82481_ * toBall.f_82481_;
                // Below 1.0e-4, meaning about 0.01 blocks horizontally, the player is on top of
                // the ball, and normalizing such a tiny vector would give no usable heading.
                if (len2 > 1.0e-4) {
                    dir = new Vec3(toBall.f_82479_, 0, toBall.f_82481_).m_82541_();
                } else {
                    dir = DASH_FALLBACK_DIR.getOrDefault(id,
                            new Vec3(p.m_20154_().f_82479_, 0, p.m_20154_().f_82481_).m_82541_());
                }
            }

            // For example, direction (0.6, 0, 0.8) times 0.55 gives a horizontal motion of (0.33,
            // 0, 0.44) per tick.
            Vec3 v = dir.m_82490_(FORWARD_SPEED);
            // Horizontal motion is replaced and the current vertical motion is kept.
            p.m_20334_(v.f_82479_, p.m_20184_().f_82480_, v.f_82481_);
            p.f_19864_ = true;
        }
        // All three maps are cleared together, so no stale target or fallback direction carries
        // into the next dash.
        for (UUID id : finished) {
            DASH_TICKS_REMAINING.remove(id);
            DASH_TARGET_BALL.remove(id);
            DASH_FALLBACK_DIR.remove(id);
        }
    }
}
