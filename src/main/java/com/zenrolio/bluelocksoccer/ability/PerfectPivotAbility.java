/*
 * Teleports an authorized player to a spot just behind the nearest other player who holds the
 * ball, then turns them to face that player. tryUse checks authorization and the per-player
 * cooldown before it calls activate, while forceActivate calls activate directly. activate finds
 * the carrier, starts the cooldown, moves and turns the player, and plays effects. The static
 * COOLDOWNS map is shared with onServerTick, which counts each entry down once per server tick,
 * sends online players their remaining ticks, and drops finished entries.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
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
public class PerfectPivotAbility {

    /**
     * Base of 120 ticks as adjusted by CooldownScale; it is stored only when activate finds a
     * carrier.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(120);
    private static final double SEARCH_RADIUS = 14.0;
    private static final double BEHIND_DISTANCE = 1.5;

    /**
     * Remaining cooldown ticks by player UUID; a player with no entry is ready, and
     * getCooldownTicks reports that as 0.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "snuffy");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A positive remainder blocks the use without any message, unlike the authorization
        // failure above.
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    /**
     * Skips both the authorization and the cooldown checks, but activate still starts the cooldown
     * when it finds a target.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        ServerPlayer target = findNearestBallCarrier(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Ninguém com bola por perto.")), true);
            return;
        }
        // The cooldown is set only after a target exists, so a use with no carrier nearby costs
        // nothing.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        Vec3 targetLook = target.m_20154_();
        // Reverses the target's look with the middle component zeroed, so the scaled offset is
        // flat and the destination keeps the target's own height.
        Vec3 behindDir = new Vec3(-targetLook.f_82479_, 0.0, -targetLook.f_82481_).m_82541_();
        Vec3 destination = target.m_20182_().m_82549_(behindDir.m_82490_(BEHIND_DISTANCE));

        player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        // Runs after the move, so the facing toward the target's eyes is computed from the new
        // position.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticles.SNUFFY_GREEN.get(), player.m_20185_(),
                    player.m_20186_() + 1.0, player.m_20189_(),
                    7, 0.3, 0.4, 0.3, 0.02);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.5f, 1.5f);
        }
    }

    private static ServerPlayer findNearestBallCarrier(ServerPlayer player) {
        // An axis-aligned box grown by SEARCH_RADIUS, so the reach is a box of 14 in each
        // direction, not a sphere, and its corners lie farther than 14 away.
        AABB searchBox = player.m_20191_().m_82400_(SEARCH_RADIUS);
        ServerPlayer closest = null;
        // Starting at MAX_VALUE lets the first dominating candidate win; because the comparison is
        // strict, ties keep the earlier one, and null comes back if no one dominates.
        double closestDistSqr = Double.MAX_VALUE;

        for (Entity entity : player.m_9236_().m_6249_(player, searchBox, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            if (!BallPossessionManager.isDominating(candidate)) continue;
            double distSqr = player.m_20280_(candidate);
            if (distSqr < closestDistSqr) {
                closest = candidate;
                closestDistSqr = distSqr;
            }
        }
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both phases, so filtering to END counts down once per tick; an
        // empty map skips the work.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        // Decrements before syncing: an entry at 1 becomes 0, is sent as 0 so the client sees the
        // cooldown end, and is then removed below.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    // Clamps at zero so the client never receives a negative count.
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("perfect_pivot", value)
                    );
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
