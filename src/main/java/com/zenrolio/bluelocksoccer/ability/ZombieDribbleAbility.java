/*
 * Implements a weaving dribble dash. Activation needs a ball from getOrAcquireBall, sets the
 * cooldown, stores a flattened forward and perpendicular vector, and resets the combo counters.
 * Each server tick first counts down cooldowns, then tickCombo sets the player's horizontal
 * velocity along the forward vector plus a sine-shaped sideways part. A strike effect fires at
 * each 5-tick boundary until six strikes are counted. Five static maps keyed by player UUID hold
 * the combo state and are emptied together when a combo ends or its player is not online.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Zombie Dribble — Lorenzo's dribble ability.
 *
 * Needs a ball nearby. When activated, the player gets a 30-tick forward dash that
 * weaves sideways along a sine wave, with a strike effect every 5 ticks (6 strikes).
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class ZombieDribbleAbility {

    /**
     * Scaled cooldown, set as soon as a ball is secured, so activation cannot fail after that
     * point.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(200);
    private static final int STRIKE_COUNT = 6;
    /**
     * With STRIKE_COUNT these fix the combo at 30 ticks, which also scales the sine progress and
     * the immunity window.
     */
    private static final int TICKS_PER_STRIKE = 5;
    private static final double STRIKE_FORWARD_SPEED = 0.7;
    /**
     * Peak magnitude of the sideways velocity component added to the constant forward speed.
     */
    private static final double LATERAL_AMPLITUDE = 0.45;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Ticks until the next strike boundary; tickCombo iterates this map, so a key here is what
     * makes a combo active.
     */
    private static final Map<UUID, Integer> COMBO_TICKS_REMAINING = new HashMap<>();
    private static final Map<UUID, Integer> STRIKES_DONE = new HashMap<>();
    /**
     * Ticks since activation, driving the sine phase independently of the strike countdown.
     */
    private static final Map<UUID, Integer> COMBO_ELAPSED = new HashMap<>();
    /**
     * Direction is frozen at activation, so turning the camera mid-combo does not steer the dash.
     */
    private static final Map<UUID, Vec3> COMBO_FORWARD = new HashMap<>();
    private static final Map<UUID, Vec3> COMBO_RIGHT = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "lorenzo");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    // ---------- ACTIVATION ----------

    /** Checks permission and cooldown, then activates. */
    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    /** Activates without permission or cooldown checks. */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        // Picks up a loose ball or uses the one already held.
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // Pre-compute horizontal forward and right vectors for the whole combo.
        Vec3 look = player.m_20154_();
        // Dropping the vertical part and normalizing keeps forward speed the same whether the
        // player looks level or down.
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
        // Perpendicular to forward in the horizontal plane; e.g. forward (1,0,0) gives (0,0,1).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);

        UUID id = player.m_20148_();
        COMBO_FORWARD.put(id, forward);
        COMBO_RIGHT.put(id, right);
        // The first strike window is a full 5 ticks from activation.
        COMBO_TICKS_REMAINING.put(id, TICKS_PER_STRIKE);
        STRIKES_DONE.put(id, 0);
        COMBO_ELAPSED.put(id, 0);

        // 6 × 5 + 4 = 34 ticks, outlasting the 30-tick combo by 4.
        BallPossessionManager.grantTackleImmunity(id, (STRIKE_COUNT * TICKS_PER_STRIKE) + 4);
        // The activation itself shows the first strike effect; tickCombo adds five more, for six
        // in all.
        strikeEffect(player);
    }

    private static void strikeEffect(ServerPlayer player) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(
                    ModParticles.ZOMBIE_PURPLE.get(),
                    player.m_20185_(),
                    player.m_20186_() + 0.8,
                    player.m_20189_(),
                    5,
                    0.35, 0.4, 0.35,
                    0.04);
            level.m_5594_(null, player.m_20183_(),
                    net.minecraft.sounds.SoundEvents.f_12641_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 0.6f);
        }
    }

    // ---------- TICK — COOLDOWNS AND STRIKE VELOCITY ----------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickCombo(server);
    }

    /**
     * Unlike the steal abilities' throttled sync, this sends the value to each online holder every
     * tick, down to a final 0.
     */
    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player == null) continue;
                int value = Math.max(entry.getValue(), 0);
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new AbilityCooldownSyncPacket("zombie_dribble", value));
            }
        }
        // Entries reaching 0 are dropped only after the send so the client sees the 0.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static void tickCombo(MinecraftServer server) {
        // With no server, combo entries are kept untouched until a tick that has one.
        if (COMBO_TICKS_REMAINING.isEmpty() || server == null) return;

        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : COMBO_TICKS_REMAINING.entrySet()) {
            UUID id = entry.getKey();
            // Computed here but written back only at the end of the body; a finishing combo is
            // never written.
            int remaining = entry.getValue() - 1;

            ServerPlayer player = server.m_6846_().m_11259_(id);
            // An offline player's combo is dropped; the cooldown map is handled separately and
            // keeps counting.
            if (player == null) {
                finished.add(id);
                continue;
            }

            // Advance elapsed ticks, then compute the lateral offset (2.5 sine periods over the combo).
            int elapsed = COMBO_ELAPSED.merge(id, 1, Integer::sum);
            double progress = (double) elapsed / (STRIKE_COUNT * TICKS_PER_STRIKE);  // 0..1
            // 2.5 periods spans 5π over 30 ticks: elapsed 3 gives progress 0.1, angle π/2, lateral
            // 0.45; elapsed 6 gives π, lateral 0; elapsed 30 gives 5π, lateral 0.
            double lateral = Math.sin(progress * 2.5 * 2.0 * Math.PI) * LATERAL_AMPLITUDE;

            Vec3 forward = COMBO_FORWARD.get(id);
            Vec3 right = COMBO_RIGHT.get(id);
            // Forward and right are perpendicular unit vectors, so horizontal speed ranges from
            // 0.7 to about √(0.49 + 0.2025) ≈ 0.83.
            Vec3 velocity = forward.m_82490_(STRIKE_FORWARD_SPEED)
                    .m_82549_(right.m_82490_(lateral));

            // Horizontal dash — Y velocity is kept as is.
            player.m_20334_(velocity.f_82479_, player.m_20184_().f_82480_, velocity.f_82481_);
            // Set after every velocity change in these abilities so the changed motion is pushed
            // to the player's client.
            player.f_19864_ = true;

            // When a strike finishes (remaining→0), count it and spawn VFX + reset counter.
            if (remaining <= 0) {
                int strikesDone = STRIKES_DONE.merge(id, 1, Integer::sum);
                // Trace: remaining hits 0 on ticks 5, 10 … 30; counts 1–5 spawn effects and reset
                // to 5, while count 6 on tick 30 ends the combo without another effect.
                if (strikesDone >= STRIKE_COUNT) {
                    finished.add(id);
                    continue;
                }
                strikeEffect(player);
                remaining = TICKS_PER_STRIKE;
            }

            entry.setValue(remaining);
        }

        // Removal happens after the loop because removing from COMBO_TICKS_REMAINING while
        // iterating its entry set would break the iteration.
        for (UUID id : finished) {
            COMBO_TICKS_REMAINING.remove(id);
            STRIKES_DONE.remove(id);
            COMBO_ELAPSED.remove(id);
            COMBO_FORWARD.remove(id);
            COMBO_RIGHT.remove(id);
        }
    }
}
