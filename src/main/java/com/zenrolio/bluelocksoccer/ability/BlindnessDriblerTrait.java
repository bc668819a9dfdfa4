package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.network.BlindnessSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Trait — Dribler | Blindness.
 *
 * While equipped, the player gets a 4-tick cooldown reduction.
 * The accumulator below counts how long the trait has been held without
 * being cured and syncs it to the client as a fraction of {@code MAX_TICKS}.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class BlindnessDriblerTrait {

    private static final int COOLDOWN_REDUCTION_TICKS = 4;

    /** Ticks until the accumulated fraction reaches 1 (7.5 minutes). */
    private static final int MAX_TICKS = 9_000;

    private static final int SYNC_INTERVAL_TICKS = 5;
    /**
     * Absent means not equipped. Stored values are always within 0..MAX_TICKS.
     */
    private static final Map<UUID, Integer> ACCUMULATED_TICKS = new HashMap<>();

    public static boolean isEquipped(ServerPlayer player) {
        return AbilityPermissions.getEquippedTraits(player).contains("blindness_dribler");
    }

    public static int getCooldownReduction(ServerPlayer player) {
        return isEquipped(player) ? COOLDOWN_REDUCTION_TICKS : 0;
    }

    /**
     * Resets the accumulated blindness and syncs the cleared state to the client.
     */
    public static void cure(ServerPlayer player) {
        // The entry is kept at 0 rather than removed, so accumulation restarts at 1 on the next
        // tick while the trait is still equipped.
        ACCUMULATED_TICKS.put(player.m_20148_(), 0);
        sendSync(player, 0f);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            UUID id = player.m_20148_();
            if (!isEquipped(player)) {
                // Sends 0 only when an entry existed, so unequipping produces a single clearing
                // packet, not one every tick.
                if (ACCUMULATED_TICKS.remove(id) != null) sendSync(player, 0f);
                continue;
            }
            // Increment and clamp. For example, 4500 ticks syncs as 0.5. At the cap of 9000, which
            // is divisible by 5, the fraction 1.0 is resent every tick.
            int accumulated = Math.min(
                    ACCUMULATED_TICKS.merge(id, 1, Integer::sum),
                    MAX_TICKS);
            ACCUMULATED_TICKS.put(id, accumulated);
            if (accumulated % SYNC_INTERVAL_TICKS == 0) {
                sendSync(player, accumulated / (float) MAX_TICKS);
            }
        }
    }

    private static void sendSync(ServerPlayer player, float fraction) {
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new BlindnessSyncPacket(fraction));
    }
}
