/*
 * Implements a short steal dash. Activation sets the cooldown and stores a flattened facing
 * direction. Each server tick first searches a box around the dasher for any player holding the
 * ball, then pushes the dasher forward and leaves a particle trail. The first carrier found loses
 * the ball through performSteal, which also stops the dasher, knocks the victim away, applies two
 * timed effects and plays visuals. Cooldown and dash state are static maps keyed by player UUID. A
 * dash ends on a steal attempt, when its ticks run out, or when the player is not online.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;

import java.util.ArrayList;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Zombie Steal — Lorenzo's steal ability.
 *
 * Only usable without the ball. Starts a short forward dash; the first nearby player
 * holding the ball loses it to Lorenzo, gets knocked back, blinded and slowed.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class ZombieStealAbility {

    /**
     * Scaled cooldown, applied at activation whether or not anything is stolen.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(140);
    /**
     * Trace: the countdown goes 3, 2, 1 with movement, then 0 ends the dash. That gives four steal
     * checks but only three ticks of pushed movement.
     */
    private static final int DASH_DURATION_TICKS = 4;
    private static final double FORWARD_SPEED = 1.4;
    /**
     * Growth of the dasher's bounding box on every side, so reach is measured from the box edges
     * rather than as a radius from the center.
     */
    private static final double STEAL_RANGE = 2.2;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Presence of a key marks an active dash; tickDash iterates this map.
     */
    private static final Map<UUID, Integer> DASH_TICKS_REMAINING = new HashMap<>();
    /**
     * Direction is frozen at activation; turning during the dash does not steer it.
     */
    private static final Map<UUID, Vec3> DASH_FORWARD = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "lorenzo");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    // ---------- ACTIVATION ----------

    /** Checks permission, cooldown and that the player has no ball, then activates. */
    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        // Ball holders are refused here; forceActivate skips this, so a forced dash can start
        // while holding the ball.
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Só funciona sem estar com a bola.")), true);
            return;
        }
        activate(player);
    }

    /** Activates without any of the tryUse checks. */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // Horizontal forward vector (pitch ignored).
        Vec3 look = player.m_20154_();
        // Dropping the vertical part and normalizing gives the same horizontal speed whether the
        // player looks level or down.
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();

        UUID id = player.m_20148_();
        DASH_FORWARD.put(id, forward);
        DASH_TICKS_REMAINING.put(id, DASH_DURATION_TICKS);

        // Activation itself adds no velocity; the first push comes from tickDash on the next
        // server tick.
        player.m_9236_().m_5594_(null, player.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_12317_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    // ---------- TICK — COOLDOWNS AND DASH ----------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counting only in the END phase keeps the countdown at one step per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickDash(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // Decrements before syncing; every tick each online holder receives the clamped value,
        // down to a final 0.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player == null) continue;
                int value = Math.max(entry.getValue(), 0);
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new AbilityCooldownSyncPacket("zombie_steal", value));
            }
        }
        // Entries reaching 0 are dropped only after the send so the client sees the 0.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static void tickDash(MinecraftServer server) {
        // With no server, dash entries stay until a tick that has one.
        if (DASH_TICKS_REMAINING.isEmpty() || server == null) return;

        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : DASH_TICKS_REMAINING.entrySet()) {
            UUID id = entry.getKey();
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) {
                finished.add(id);
                continue;
            }

            // 1) Collision check — check for another player dominating the ball nearby.
            ServerPlayer target = findStealTarget(player);
            if (target != null) {
                // The dash ends here even if performSteal finds no ball and does nothing.
                performSteal(player, target);
                finished.add(id);
                continue;
            }

            // 2) Move forward.
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                finished.add(id);
                continue;
            }
            entry.setValue(remaining);

            Vec3 forward = DASH_FORWARD.get(id);
            Vec3 velocity = forward.m_82490_(FORWARD_SPEED);
            // Only the horizontal components are replaced, so falling or jumping continues during
            // the dash.
            player.m_20334_(velocity.f_82479_, player.m_20184_().f_82480_, velocity.f_82481_);
            player.f_19864_ = true;

            // Trail particle.
            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(
                        ModParticles.ZOMBIE_PURPLE.get(),
                        player.m_20185_(),
                        player.m_20186_() + 0.9,
                        player.m_20189_(),
                        2,
                        0.15, 0.2, 0.15,
                        0.02);
            }
        }

        // Removal happens after the loop to avoid changing DASH_TICKS_REMAINING while iterating
        // it.
        for (UUID id : finished) {
            DASH_TICKS_REMAINING.remove(id);
            DASH_FORWARD.remove(id);
        }
    }

    private static ServerPlayer findStealTarget(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(STEAL_RANGE);
        // The dasher is excluded from the query; the first ball holder in returned order wins, not
        // the nearest.
        for (Entity entity : player.m_9236_().m_6249_(player, searchBox,
                e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            if (BallPossessionManager.isDominating(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static void performSteal(ServerPlayer thief, ServerPlayer victim) {
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(victim.m_20148_());
        // A candidate may stop controlling the ball between the search and this lookup; then
        // nothing happens, though the dash still ends.
        if (ball == null) return;

        // Take the ball and stop the thief's horizontal movement.
        BallPossessionManager.forceClaim(thief, ball);
        // Zeroing horizontal motion keeps the dasher from carrying past the victim after the ball
        // changes hands.
        thief.m_20334_(0.0, thief.m_20184_().f_82480_, 0.0);
        thief.f_19864_ = true;

        // Victim gets knocked back, blinded and slowed.
        Vec3 knockDir = victim.m_20182_().m_82546_(thief.m_20182_()).m_82541_();
        victim.m_20334_(knockDir.f_82479_ * 0.8, 0.5, knockDir.f_82481_ * 0.8);
        victim.f_19864_ = true;

        // The two effects last 30 and 40 ticks; amplifier 2 means level III, and false/false
        // leaves them non-ambient with particles hidden.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, false));

        if (thief.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(
                    ModParticles.ZOMBIE_PURPLE.get(),
                    victim.m_20185_(),
                    victim.m_20186_() + 1.0,
                    victim.m_20189_(),
                    8,
                    0.4, 0.4, 0.4,
                    0.06);
            for (int i = 0; i < 3; i++) {
                // Three dots spaced 120° apart, all rotated by a random offset in [0, 1) radians.
                // They sit 0.8 from the victim and rise 0.24 per dot.
                double angle = Math.PI * 2.0 * i / 3.0 + level.m_213780_().m_188500_();
                Fx.dot(level, FxShape.ACE_EATER,
                        victim.m_20185_() + Math.cos(angle) * 0.8,
                        victim.m_20186_() + 1.1 + i * 0.24,
                        victim.m_20189_() + Math.sin(angle) * 0.8,
                        0.0, 0.015, 0.0, 0xF5C518, 0.9F, 0.34F, 22);
            }
            level.m_5594_(null, victim.m_20183_(),
                    net.minecraft.sounds.SoundEvents.f_12323_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.7f);
        }
    }
}
