/*
 * Kicks the ball with a curve for an authorized player who is near a ball. tryUse checks
 * authorization, the cooldown, the ball and its distance, then starts the cooldown and picks the
 * curve side. It then hands a delayed strike to AbilityTimeline behind a reach guard, and strike
 * tunes the ball and kicks it with pink particles and a sound. onServerTick counts COOLDOWNS down
 * and syncs it, and CURRENT_SIDE keeps each player's last alternated side.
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

@Mod.EventBusSubscriber(modid = "redkey")
public class PerfectShotAbility {

    private static final int COOLDOWN_TICKS = CooldownScale.of(160);
    private static final float FORCE_MULTIPLIER = 0.85f;
    private static final double MAX_KICK_RANGE = 3.0;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Last curve side per player for uses with no direction, held as 1 or -1.
     */
    private static final Map<UUID, Integer> CURRENT_SIDE = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "sae");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player, int direction) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        // 9.0 is 3.0 squared, the same reach as MAX_KICK_RANGE, checked against the squared
        // distance to the ball.
        if (player.m_20280_(ball) > 9.0) {
            player.m_5661_(Component.m_237113_(Lang.tr("Bola longe demais.")), true);
            return;
        }

        // Set before the strike is scheduled, so the cooldown is spent whatever the guard later
        // decides.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // With direction 0, merge stores 1 on a player's first use and returns it, and each later
        // use flips the stored value, giving 1, -1, 1. A non-zero direction is used as given and
        // leaves the stored side unchanged.
        UUID id = player.m_20148_();
        // Without an explicit direction the curve side alternates on every use
        int side = (direction != 0) ? direction
                : CURRENT_SIDE.merge(id, +1, (a, b) -> -a);

        // The guard tests reach with MAX_KICK_RANGE before strike runs. side is captured now, so
        // the alternation has already advanced even if the strike never fires.
        AbilityTimeline.at(player, "perfect_shot", 8,
                () -> AbilityActionGuard.canTouch(player, ball, MAX_KICK_RANGE),
                () -> strike(player, ball, side));
    }

    private static void strike(ServerPlayer player, SoccerBallEntity ball, int side) {
        // Applies the PERFECT_SHOT tuning to the ball before the curved kick uses it.
        ShotTuning.prepare(ball, AbilityLoadout.AbilityId.PERFECT_SHOT);
        ball.curveKickWithDirection(player, FORCE_MULTIPLIER, side,
                ModParticles.SAE_PINK.get());
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_,
                    SoundSource.PLAYERS, 0.7f, 1.1f);
        }
    }

    /**
     * Goes through tryUse with direction 0, so the authorization, cooldown and ball checks still
     * apply and the side alternates.
     */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player, 0);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, once per tick, and skips the work when no cooldowns are
        // active.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    // Clamped at zero; an entry that reaches 0 is sent once and then removed
                    // below.
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("perfect_shot", value)
                    );
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
