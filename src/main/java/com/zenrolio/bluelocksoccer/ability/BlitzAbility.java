/*
 * Dashes the player horizontally along their facing for a fixed number of ticks while shielding
 * them from tackles. activate stores a flattened look direction and a tick counter in two maps
 * keyed by player UUID. It also grants immunity for the dash plus a buffer. Each server tick,
 * onServerTick first counts down and syncs cooldowns under "blitz". Then tickDash overrides the
 * horizontal velocity of every active dash and clears finished or offline ones from both maps
 * together.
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
 * Blitz — Chigiri ego explosive dash.
 * Dashes the player forward at high speed and grants 12-tick tackle immunity at start.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class BlitzAbility {

    private static final int   COOLDOWN_TICKS      = CooldownScale.of(200);
    /**
     * Start value of the dash counter; tickDash decrements before pushing, so the player is pushed
     * on 9 ticks (counter 9 down to 1) and the entry is dropped when it reaches 0.
     */
    private static final int   DASH_DURATION_TICKS  = 10;
    /**
     * Horizontal speed set on each dash tick, applied to the unit-length stored direction.
     */
    private static final double FORWARD_SPEED        = 0.85;
    /**
     * Extra immunity beyond the dash, giving 10 + 2 = 12 ticks in total.
     */
    private static final int   IFRAME_BUFFER_TICKS  = 2;

    private static final Map<UUID, Integer> COOLDOWNS            = new HashMap<>();
    /**
     * DASH_TICKS_REMAINING and DASH_DIRECTION are filled and emptied together, so every key in the
     * first has a direction in the second when tickDash reads it.
     */
    private static final Map<UUID, Integer> DASH_TICKS_REMAINING  = new HashMap<>();
    private static final Map<UUID, Vec3>    DASH_DIRECTION        = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "chigiri");
    }

    public static int getCooldownTicks(UUID playerId) { return COOLDOWNS.getOrDefault(playerId, 0); }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    /**
     * Skips both the authorization and cooldown checks, yet activate still starts a full cooldown.
     */
    public static void forceActivate(ServerPlayer player) { activate(player); }

    private static void activate(ServerPlayer player) {
        // A new activation overwrites any running dash's counter and direction and restarts the
        // immunity.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        UUID pid = player.m_20148_();
        Vec3 look = player.m_20154_();
        // The vertical part is zeroed before normalizing, so looking up or down does not slow the
        // dash or tilt it.
        DASH_DIRECTION.put(pid, new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_());
        DASH_TICKS_REMAINING.put(pid, DASH_DURATION_TICKS);

        BallPossessionManager.grantTackleImmunity(pid, DASH_DURATION_TICKS + IFRAME_BUFFER_TICKS);

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9f, 1.9f);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        // Cooldowns tick even when the server lookup gives null; tickDash then returns early and
        // leaves active dashes untouched.
        tickCooldowns(srv);
        tickDash(srv);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, v) -> v - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> e : COOLDOWNS.entrySet()) {
                ServerPlayer c = server.m_6846_().m_11259_(e.getKey());
                if (c != null) {
                    int ticks = Math.max(e.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> c),
                            new AbilityCooldownSyncPacket("blitz", ticks));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    private static void tickDash(MinecraftServer server) {
        if (DASH_TICKS_REMAINING.isEmpty() || server == null) return;
        // Finished ids are collected and removed after the loop, because removing from the map
        // while iterating its entry set would throw ConcurrentModificationException.
        List<UUID> done = new ArrayList<>();
        for (Map.Entry<UUID, Integer> e : DASH_TICKS_REMAINING.entrySet()) {
            UUID pid = e.getKey();
            int remaining = e.getValue() - 1;
            ServerPlayer player = server.m_6846_().m_11259_(pid);
            if (player == null || remaining <= 0) { done.add(pid); continue; }
            e.setValue(remaining);

            Vec3 dir = DASH_DIRECTION.get(pid);
            Vec3 vel = dir.m_82490_(FORWARD_SPEED);
            // Only the horizontal velocity is overwritten; the current vertical component is kept,
            // so jumping and falling carry on during the dash.
            player.m_20334_(vel.f_82479_, player.m_20184_().f_82480_, vel.f_82481_);
            player.f_19864_ = true;

            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ModParticles.CHIGIRI_CRIMSON.get(),
                        player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(),
                        2, 0.15, 0.2, 0.15, 0.01);
            }
        }
        for (UUID id : done) { DASH_TICKS_REMAINING.remove(id); DASH_DIRECTION.remove(id); }
    }
}
