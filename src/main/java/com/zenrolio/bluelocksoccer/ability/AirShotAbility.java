/*
 * Fires a held or nearby ball as a moderate-force shot, but only while AirControlAbility reports
 * the player airborne. tryUse checks authorization, airborne state, cooldown and ball in that
 * order. It then starts the cooldown and passes the strike to AbilityTimeline with a delay of 6
 * and a guard that re-checks reach and airborne state. A server-tick handler counts stored
 * cooldowns down, syncs them to online owners under "air_shot", and drops expired ones.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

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

/**
 * Air Shot — Nagi ego.
 * Requires AirControlAbility airborne state. Fires the ball with moderate force.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class AirShotAbility {

    /**
     * Cooldown length in ticks after CooldownScale adjusts the base of 160; onServerTick lowers it
     * by one per server tick.
     */
    private static final int   COOLDOWN_TICKS  = CooldownScale.of(160);
    private static final float FORCE_MULTIPLIER = 0.75f;

    /**
     * Remaining cooldown per player UUID, where a missing key means ready; only tryUse adds
     * entries and only onServerTick lowers or removes them.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "nagi");
    }
    public static int getCooldownTicks(UUID playerId) { return COOLDOWNS.getOrDefault(playerId, 0); }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (!AirControlAbility.isAirborne(player.m_20148_())) {
            player.m_5661_(Component.m_237113_(Lang.tr("Só funciona flutuando com o Air Control.")), true);
            return;
        }
        // Unlike the earlier checks, a cooldown refusal returns with no message to the player.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) return;

        // The cooldown is spent at press time, before the delayed guard runs, so it stays spent
        // whatever that guard later decides.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        AbilityTimeline.at(player, "air_shot", 6,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0) && AirControlAbility.isAirborne(player.m_20148_()),
                () -> strike(player, ball));
    }

    private static void strike(ServerPlayer player,
                               SoccerBallEntity ball) {
        ShotTuning.prepare(ball, AbilityLoadout.AbilityId.AIR_SHOT);
        ball.kick(player, FORCE_MULTIPLIER, false);
        ball.setShotVisual(EgoStyle.NAGI);
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.7f, 1.2f);
        }
    }

    /**
     * Goes through tryUse, so authorization, airborne state and cooldown all still apply, unlike
     * BlitzAbility.forceActivate.
     */
    public static void forceActivate(ServerPlayer player) { tryUse(player); }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (COOLDOWNS.isEmpty()) return;
        // Decrementing before the sync means an entry at 1 becomes 0, is sent as 0 so the client
        // display clears, and is then removed by the removeIf below in the same tick.
        COOLDOWNS.replaceAll((id, v) -> v - 1);
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv != null) {
            for (Map.Entry<UUID, Integer> e : COOLDOWNS.entrySet()) {
                // Offline owners get no packet, but their entries keep counting down.
                ServerPlayer c = srv.m_6846_().m_11259_(e.getKey());
                if (c != null) {
                    int ticks = Math.max(e.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> c),
                            new AbilityCooldownSyncPacket("air_shot", ticks));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
