/*
 * Runs a delayed curved kick: after permission and cooldown checks, the player must be within
 * touch range 3.0 of a ball that BallPossessionManager finds or acquires. The kick is handed to
 * AbilityTimeline with a 6-tick windup, and only when AbilityTimeline accepts does a 100-tick
 * cooldown start and movement lock for the windup. A server-tick handler counts cooldowns down and
 * syncs them to each online owner.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class RightShotAbility {
    /**
     * Counted in server ticks, one per END phase of the tick event.
     */
    private static final int COOLDOWN_TICKS = 100;
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Used both as the delay given to AbilityTimeline and as the movement-lock length.
     */
    private static final int WINDUP_TICKS = 6;

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "rin");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            // Only the missing-permission case tells the player; a running cooldown returns
            // silently.
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) {
            return;
        }
        activate(player);
    }

    /**
     * Skips both the permission and the cooldown check, so repeated calls can stack new cooldowns.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        // Checked before scheduling so a missing or distant ball costs no cooldown.
        if (!AbilityActionGuard.canTouch(player, ball, 3.0D)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        // The same 3.0 touch test is passed alongside the kick action. If AbilityTimeline returns
        // false, activation stops here with no cooldown and no lock.
        if (!AbilityTimeline.at(player, "rightshot", WINDUP_TICKS, () -> AbilityActionGuard.canTouch(player, ball, 3.0D), () -> {
            // The kick reads the force bonus from PredatorEyeTrait when it runs, and the ball is
            // released from possession right after.
            ball.curveKick(player, PredatorEyeTrait.getForceBonus(player));
            BallPossessionManager.releaseBall(player);
            Fx.flash(player.m_284548_(), ball.m_20185_(), ball.m_20186_() + .18, ball.m_20189_(), 0x3DE0BF, .65f, .32f, 5);
        })) {
            return;
        }
        // The cooldown starts when the kick is scheduled, not when it fires, so 6 of its 100 ticks
        // pass during the windup.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        AbilityMovementLock.lock(player, WINDUP_TICKS);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        // Skips the work, server lookup aside, on the common tick where nobody is cooling down.
        if (COOLDOWNS.isEmpty()) {
            return;
        }
        // Timers still count down when the server is null; only the client sync is skipped.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                // Unlike the radar ability, there is no send on the first tick, so a fresh 100 is
                // first reported at 95, then every 5 ticks down to 0.
                if (player != null && (entry.getValue() % 5 == 0 || entry.getValue() <= 0)) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AbilityCooldownSyncPacket("right_shot", value));
                }
            }
        }
        // Removal runs after the sync loop so the final 0 is sent before the entry disappears.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    /**
     * Dropping the entry on logout means a player who reconnects starts with no cooldown.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){ COOLDOWNS.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e){ COOLDOWNS.clear(); }
}
