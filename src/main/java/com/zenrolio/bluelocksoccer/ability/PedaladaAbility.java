/*
 * Runs the Pedalada dribble's activation and its per-player cooldown. tryUse checks permission and
 * cooldown, then activate requires a ball from BallPossessionManager. Only with a ball does it
 * start the cooldown, grant IMMUNITY_TICKS of tackle immunity and play a sound. The END-phase tick
 * decrements every cooldown, sends each online player's value on every tick and removes finished
 * entries.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Pedalada dribble: needs a ball nearby, starts the cooldown, grants brief
 * tackle immunity and plays the activation cue.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class PedaladaAbility {
    private static final int COOLDOWN_TICKS = com.zenrolio.bluelocksoccer.ability.CooldownScale.of(50);
    // Tackle immunity granted on activation.
    private static final int IMMUNITY_TICKS = 14;
    /**
     * Remaining cooldown ticks per player; a missing key means ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "pedalada");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não aprendeu esse drible ainda.")), true);
            return;
        }
        // A player on cooldown is ignored without a message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    /**
     * Bypasses the authorization and cooldown gates; the ball requirement in activate still
     * applies.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        // A null result means nothing is spent: no cooldown and no immunity.
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), IMMUNITY_TICKS);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.5f, 1.9f);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Returns early while no cooldown is running.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;

        // The value is sent every tick rather than in steps, including the final 0 that clears the
        // HUD.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Entries for offline players keep counting down without a send and are removed at zero
        // like the rest.
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("pedalada", value));
                }
            }
        }

        // Removal follows the send so the zero reaches the client.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
