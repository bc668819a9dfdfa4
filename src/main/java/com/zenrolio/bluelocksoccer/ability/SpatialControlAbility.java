/*
 * Runs a timed buff for authorized players: tryUse checks permission and cooldown, then starts a
 * cooldown and a 100-tick active window, plays particles and a sound, and shows a message. Both
 * windows live in static maps keyed by player UUID, and each loses one tick per END-phase server
 * tick. While the window is open, getActiveTackleRangeBonus reports a flat bonus; the cooldown
 * countdown is pushed to each online owner under the "spatial_control" key.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class SpatialControlAbility {

    private static final int COOLDOWN_TICKS = CooldownScale.of(360);
    private static final int BUFF_TICKS = 100;
    private static final double TACKLE_RANGE_BONUS = 1.0;

    /**
     * Remaining cooldown ticks per player; a missing entry means ready. Entries of offline players
     * keep counting down and are dropped at zero, but no packet is sent for them.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Remaining buff ticks. Example: set to 100 on use, it reaches 0 on the 100th server tick and
     * is removed, so the bonus is reported for those 100 ticks.
     */
    private static final Map<UUID, Integer> ACTIVE_TICKS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "karasu");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static double getActiveTackleRangeBonus(UUID playerId) {
        // All-or-nothing: 1.0 while any ticks remain, otherwise 0.0, including for players never
        // seen.
        return ACTIVE_TICKS.getOrDefault(playerId, 0) > 0 ? TACKLE_RANGE_BONUS : 0.0;
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(
                    Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // While cooling down, this returns without any message, unlike the permission check.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        ACTIVE_TICKS.put(player.m_20148_(), BUFF_TICKS);

        // The cooldown and buff are already set, so they apply even when this block is skipped.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticles.KARASU_PINK.get(),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    4, 0.35, 0.4, 0.35, 0.02);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11736_,
                    SoundSource.PLAYERS, 0.4f, 1.6f);
        }

        player.m_5661_(
                Component.m_237113_("§dSpatial Control!"), true);
    }

    public static void forceActivate(ServerPlayer player) {
        // Goes through tryUse, so permission and cooldown checks still apply.
        tryUse(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        tickCooldowns();
        tickActiveBuff();
    }

    private static void tickCooldowns() {
        if (COOLDOWNS.isEmpty()) {
            return;
        }
        // Decrement, then sync, then remove: an entry that has just reached 0 is still sent, so
        // the client receives a final 0 before the entry disappears.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket(
                                    "spatial_control", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static void tickActiveBuff() {
        if (ACTIVE_TICKS.isEmpty()) return;

        ACTIVE_TICKS.replaceAll((id, ticks) -> ticks - 1);
        ACTIVE_TICKS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
