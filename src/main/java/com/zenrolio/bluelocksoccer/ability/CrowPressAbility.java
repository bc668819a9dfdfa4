/*
 * Slows the nearest opposing player who currently has the ball. tryUse checks authorization first,
 * then cooldown, then that the caster is not dominating a ball, and finally that a target exists.
 * Only when all four pass is the cooldown started, slowness applied to the target for 40 ticks,
 * and particles and a sound played. At the end of each server tick cooldowns count down, each
 * online holder is sent the remaining value, and entries are dropped once they reach 0.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Crow Press - Slow no adversário mais próximo com bola em 3.5 blocos.
 * Duração: 2s.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class CrowPressAbility {

    /**
     * CooldownScale.of maps 160 to 200 + 160/2 = 280 ticks.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(160);
    private static final double PRESS_RANGE = 3.5D;
    private static final int SLOW_TICKS = 40; // 2s

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "karasu");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // On cooldown the call returns with no message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        // Só funciona se jogador NÃO está com a bola
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Só funciona sem estar com a bola.")), true);
            return;
        }

        ServerPlayer target = findNearestEnemyWithBall(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhum adversário com bola por perto.")), true);
            return;
        }

        // The cooldown starts only after a target is found, so the failed attempts above cost
        // nothing.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // Aplica Slowness no alvo
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_TICKS, 1, false, false));

        // VFX
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            // Particles spawn about one block above the target's position, while the sound below
            // plays at the caster's position.
            serverLevel.m_8767_(
                    ModParticles.KARASU_PINK.get(),
                    target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(),
                    5, 0.3D, 0.3D, 0.3D, 0.02D
            );
            serverLevel.m_5594_(
                    null, player.m_20183_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS,
                    0.6F, 0.8F
            );
        }

        player.m_5661_(Component.m_237113_("§dCrow Press!"), true);
    }

    /** Variante de forçar — passa pelas mesmas checagens de {@link #tryUse}. */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    private static ServerPlayer findNearestEnemyWithBall(ServerPlayer player) {
        // The range is the caster's bounding box grown by 3.5 on every side, a box rather than a
        // sphere, so a candidate near a corner can be farther than 3.5 blocks away.
        AABB searchBox = player.m_20191_().m_82400_(PRESS_RANGE);
        ServerPlayer closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (Entity entity : player.m_9236_().m_6249_(player, searchBox, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            // Teammates are skipped, and so are opponents that are not dominating a ball.
            if (TeamManager.isSameTeam(player, candidate)) continue;
            if (!BallPossessionManager.isDominating(candidate)) continue;

            // Squared distance is enough to order candidates; the strict comparison keeps the
            // first-found candidate on ties.
            double distSqr = player.m_20280_(candidate);
            if (distSqr < closestDistSqr) {
                closest = candidate;
                closestDistSqr = distSqr;
            }
        }
        // The result is null when no opponent in range holds the ball, and tryUse reports that
        // case to the caster.
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // With no cooldowns running, the server lookup and sync are skipped.
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, t) -> t - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    // The value is clamped at 0; on the tick an entry reaches 0 it is still sent
                    // as 0, and only then removed below.
                    int value = Math.max(entry.getValue(), 0);
                    com.zenrolio.bluelocksoccer.network.ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket("crow_press", value)
                    );
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
