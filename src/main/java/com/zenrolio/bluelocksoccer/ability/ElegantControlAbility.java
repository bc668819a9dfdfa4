/*
 * Handles the "reo" ability: on use it takes or acquires a nearby ball through
 * BallPossessionManager, grants the player a short tackle immunity, starts a cooldown and plays
 * particles and a sound around the ball. An END-phase server tick handler counts every cooldown
 * down and reports each value to its owner. Cooldowns live in a static map keyed by player UUID,
 * and a missing key means the ability is ready.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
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

/** Elegant Control (Reo) - recupera a bola próxima e fica imune a tackle por
 * curto período. */
@Mod.EventBusSubscriber(modid = "redkey")
public class ElegantControlAbility {

    /**
     * The real cooldown length depends on CooldownScale.of, while IFRAME_TICKS is handed unchanged
     * to grantTackleImmunity as the immunity length.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(120);
    private static final int IFRAME_TICKS = 12;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "reo");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    /**
     * Checks run in a fixed order: permission (with a message), then cooldown (silent), then ball.
     * The cooldown is only recorded once a ball has been secured, so a use with no ball nearby
     * costs nothing.
     */
    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        // Puxa automaticamente a bola solta mais perto, se possível
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        // The cooldown and the immunity are both keyed by the player's UUID and are set only after
        // the null check on the ball.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), IFRAME_TICKS);

        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.REO_PURPLE.get(),
                    ball.m_20185_(), ball.m_20186_() + 0.3, ball.m_20189_(),
                    5, 0.25, 0.2, 0.25, 0.02);
            sl.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 0.5F, 1.5F);
        }
        // This text is sent as a literal with a formatting code and does not pass through Lang.tr.
        player.m_5661_(Component.m_237113_("§5Elegant Control!"), true);
    }

    /**
     * Routed through tryUse, so forced activations still face the permission, cooldown and ball
     * checks.
     */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The handler does nothing in the START phase or when no cooldown is pending, so no
        // packets go out while idle.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        // Decrement first, then send, then drop. An entry at 1 becomes 0, its owner receives 0
        // once, and the entry is removed in the same tick. The value sent is clamped to at least
        // 0.
        COOLDOWNS.replaceAll((id, t) -> t - 1);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("elegant_control", value));
                }
            }
        }

        // Removal comes after sending so the final 0 reaches the client, and afterwards
        // getCooldownTicks falls back to 0.
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
