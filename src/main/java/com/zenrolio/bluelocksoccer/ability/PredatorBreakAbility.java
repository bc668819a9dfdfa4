/*
 * Runs a short, fixed-direction horizontal dash for players allowed the "rin" ability, together
 * with its cooldown. tryUse checks permission and cooldown, and then activate starts a cooldown.
 * It also locks a flattened look direction and a tick count, grants tackle immunity and plays a
 * sound. At the end of each server tick, tickCooldowns counts every cooldown down and sends it to
 * its online player. tickDash then pushes each dashing player along the locked direction until
 * their count runs out. All state sits in static maps keyed by player UUID, written by activation
 * and read by the tick handler.
 */
package com.zenrolio.bluelocksoccer.ability;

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
 * Predator Break.
 * Dash rápido na direção horizontal que o jogador está olhando (5 ticks). O jogador recebe
 * imunidade a tackle por 8 ticks.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class PredatorBreakAbility {

    /**
     * Cooldown length in ticks; tickCooldowns subtracts one per server tick, so the ability
     * unlocks that many ticks after activation.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(120);
    /**
     * tickDash decrements before moving and stops at zero, so 5 gives four ticks of motion: 4, 3,
     * 2 and 1 move the player, and 0 ends the dash.
     */
    private static final int DASH_DURATION_TICKS = 5;
    /**
     * Blocks per tick applied to the unit horizontal direction on each dash tick.
     */
    private static final double FORWARD_SPEED = 1.3;

    /**
     * Remaining cooldown per player; an absent entry means ready, since getCooldownTicks returns
     * 0.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    // Estado do dash ativo: quantos ticks restam e a direção travada no início.
    private static final Map<UUID, Integer> DASH_TICKS_REMAINING = new HashMap<>();
    /**
     * activate writes both maps together and tickDash clears both together, so every id with a
     * remaining count also has a direction.
     */
    private static final Map<UUID, Vec3>    DASH_FORWARD = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "rin");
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
        // A player on cooldown gets no message; only missing permission is reported.
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    /**
     * Skips the permission and cooldown checks, but activate still starts a fresh cooldown.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        // The cooldown starts at activation, so it runs during the dash as well.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // Dash na direção olhada — mas projeta no plano horizontal pra manter o dash rente ao chão,
        // evitando "voar" se o jogador estiver olhando pra cima.
        Vec3 look = player.m_20154_();
        // Zeroing y before normalizing keeps full speed whatever the pitch; for example, a look of
        // (0.6, 0.8, 0) becomes (0.6, 0, 0) and then (1, 0, 0).
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        UUID id = player.m_20148_();
        DASH_FORWARD.put(id, forward);
        // Activating again mid-dash overwrites the direction and the count, which restarts the
        // dash.
        DASH_TICKS_REMAINING.put(id, DASH_DURATION_TICKS);

        // Imunidade contra tackle durante o dash e 3 ticks além.
        BallPossessionManager.grantTackleImmunity(id, DASH_DURATION_TICKS + 3);

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11857_, SoundSource.PLAYERS, 0.6F, 1.8F);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each server tick counts down exactly once.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickDash(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // The decrement happens before the sync, so a cooldown of 1 becomes 0 and that 0 is sent
        // before the entry is removed, which lets the client see it end.
        COOLDOWNS.replaceAll((id, t) -> t - 1);

        // Without a server, cooldowns still count down and expire, but nothing is sent.
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p != null) {
                    int remaining = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("predator_break", remaining));
                }
            }
        }
        // Removal comes after the send, so the final zero reaches the player.
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    private static void tickDash(MinecraftServer server) {
        if (DASH_TICKS_REMAINING.isEmpty()) return;
        // Without a server, dash counts are left untouched until a later tick.
        if (server == null) return;

        // Finished ids are collected and removed after the loop so the map is not structurally
        // changed while it is being iterated.
        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : DASH_TICKS_REMAINING.entrySet()) {
            UUID id = entry.getKey();
            int remaining = entry.getValue() - 1;
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // A player who is offline ends their dash at once and has their entries cleared.
            if (p == null || remaining <= 0) {
                finished.add(id);
                continue;
            }
            // Writing through the entry is allowed during iteration, unlike put or remove.
            entry.setValue(remaining);
            Vec3 forward = DASH_FORWARD.get(id);
            Vec3 v = forward.m_82490_(FORWARD_SPEED);
            // Replaces the horizontal motion and keeps the current vertical component.
            p.m_20334_(v.f_82479_, p.m_20184_().f_82480_, v.f_82481_);
            p.f_19864_ = true;
            if (p.m_9236_() instanceof ServerLevel sl) {
                // Spawns three trail particles around chest height, 0.9 above the player's y, on
                // each tick of motion.
                sl.m_8767_(ModParticles.PREDATOR_BREAK_TRAIL.get(),
                        p.m_20185_(), p.m_20186_() + 0.9, p.m_20189_(),
                        3, 0.2, 0.3, 0.2, 0.02);
            }
        }
        for (UUID id : finished) {
            DASH_TICKS_REMAINING.remove(id);
            DASH_FORWARD.remove(id);
        }
    }
}
