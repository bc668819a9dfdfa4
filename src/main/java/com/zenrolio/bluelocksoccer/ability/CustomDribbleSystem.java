/*
 * Performs a configurable dribble touch on a ball the player already has or can obtain, using
 * direction, force and immunity choices kept in the player's persistent data. tryUse reads those
 * choices, starts a 30-tick cooldown, adds flow, frees the ball from any controller and pushes it
 * along the player's look vector, then optionally grants tackle immunity. The static cooldown map
 * is shared between tryUse and the end-of-tick handler, which counts every entry down, syncs the
 * remaining ticks to each online player and drops finished entries.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey")
public class CustomDribbleSystem {

    /**
     * Stored by constant name under DIRECTION_KEY; NORMAL is the fallback whenever nothing valid
     * is stored.
     */
    public enum Direction { NORMAL, ALTO, FINTA }
    /**
     * Stored by constant name under FORCE_KEY; MEDIO is the fallback and scales the push by 1.0.
     */
    public enum Force { FRACO, MEDIO, FORTE }

    private static final String DIRECTION_KEY = "redkey_custom_dribble_direction";
    private static final String FORCE_KEY = "redkey_custom_dribble_force";
    private static final String IMMUNITY_KEY = "redkey_custom_dribble_immunity";

    private static final int TACKLE_IMMUNITY_TICKS = 14;
    private static final int COOLDOWN_TICKS = 30; // 1.5s
    private static final float MAX_VERTICAL_PUSH = 0.5F;

    /**
     * Remaining cooldown ticks per player; a player absent from the map counts as ready, because
     * the getter returns 0.
     */
    private static final java.util.Map<java.util.UUID, Integer> COOLDOWNS = new java.util.HashMap<>();

    public static Direction getDirection(ServerPlayer player) {
        String name = player.getPersistentData().m_128461_(DIRECTION_KEY);
        try {
            // An empty stored name and a name matching no constant both fall back to NORMAL
            // instead of throwing.
            return name.isEmpty() ? Direction.NORMAL : Direction.valueOf(name);
        } catch (IllegalArgumentException e) {
            return Direction.NORMAL;
        }
    }

    public static Force getForce(ServerPlayer player) {
        String name = player.getPersistentData().m_128461_(FORCE_KEY);
        try {
            return name.isEmpty() ? Force.MEDIO : Force.valueOf(name);
        } catch (IllegalArgumentException e) {
            return Force.MEDIO;
        }
    }

    public static boolean getImmunity(ServerPlayer player) {
        return player.getPersistentData().m_128471_(IMMUNITY_KEY);
    }

    public static void setDirection(ServerPlayer player, Direction direction) {
        player.getPersistentData().m_128359_(DIRECTION_KEY, direction.name());
    }

    public static void setForce(ServerPlayer player, Force force) {
        player.getPersistentData().m_128359_(FORCE_KEY, force.name());
    }

    public static void setImmunity(ServerPlayer player, boolean immunity) {
        player.getPersistentData().m_128379_(IMMUNITY_KEY, immunity);
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        // Returns silently, with no message, while any cooldown tick remains or when no ball is
        // obtained.
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) return;

        Direction direction = getDirection(player);
        Force force = getForce(player);
        boolean immunity = getImmunity(player);

        // Cooldown and flow gain are applied as soon as a ball is found; nothing after this point
        // can return early.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        FlowSystem.addFlow(player, FlowSystem.DRIBBLE_SUCCESS_GAIN);

        // Scales only the horizontal part of the push; the vertical values below stay fixed.
        float forceMultiplier = switch (force) {
            case FRACO -> 0.6F;
            case MEDIO -> 1.0F;
            case FORTE -> 1.4F;
        };

        if (ball.isControlled()) {
            ball.setController(null);
        }

        Vec3 look = player.m_20154_();

        // The horizontal factor is 0.35, 0.75 or 0.3 times forceMultiplier. For example, ALTO with
        // FORTE gives 0.75 × 1.4 = 1.05 on both look components plus a fixed 0.5 vertical, while
        // FINTA with FRACO gives 0.3 × 0.6 = 0.18 with 0.02.
        switch (direction) {
            case NORMAL -> ball.m_5997_(look.f_82479_ * 0.35 * forceMultiplier, 0.06, look.f_82481_ * 0.35 * forceMultiplier);
            case ALTO -> ball.m_5997_(look.f_82479_ * 0.75 * forceMultiplier, MAX_VERTICAL_PUSH, look.f_82481_ * 0.75 * forceMultiplier);
            case FINTA -> ball.m_5997_(look.f_82479_ * 0.3 * forceMultiplier, 0.02, look.f_82481_ * 0.3 * forceMultiplier);
        }

        if (immunity) {
            // Immunity lasts TACKLE_IMMUNITY_TICKS (14) and is granted only when the stored flag
            // is true.
            BallPossessionManager.grantTackleImmunity(player.m_20148_(), TACKLE_IMMUNITY_TICKS);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each entry loses exactly one per server tick.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        // Because the decrement runs before the sync, a fresh 30-tick cooldown is first reported
        // as 29, and the last report is 0.
        COOLDOWNS.replaceAll((u, t) -> t - 1);
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (java.util.Map.Entry<java.util.UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p != null) {
                    int v = Math.max(entry.getValue(), 0);
                    com.zenrolio.bluelocksoccer.network.ModNetworking.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p),
                            new com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket("custom_dribble", v));
                }
            }
        }
        // Entries that reach zero are removed only after their final sync, so the client receives
        // the 0 before the player leaves the map.
        COOLDOWNS.entrySet().removeIf(x -> x.getValue() <= 0);
    }
}
