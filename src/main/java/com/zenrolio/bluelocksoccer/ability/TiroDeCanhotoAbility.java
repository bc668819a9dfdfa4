/*
 * Runs a delayed power shot for authorized players. tryUse checks permission and cooldown, then
 * activate hands a kick to AbilityTimeline with a 9-tick windup. Only if that call returns true
 * does it start the cooldown, lock movement and grant tackle immunity for the same windup. The
 * deferred action kicks with a 1.35 force multiplier, tags the shot visual, releases possession
 * and spawns particles. Cooldowns are per UUID, ticked at the END phase, synced sparsely under
 * "tiro_de_canhoto", and cleared on logout and server stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class TiroDeCanhotoAbility {

    private static final int COOLDOWN_TICKS = CooldownScale.of(200);
    private static final int WINDUP_TICKS = 9;
    private static final float FORCE_MULTIPLIER = 1.35f;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "kunigami");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(
                    Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    public static void forceActivate(ServerPlayer player) {
        // Skips both the permission and cooldown checks, but still sets the cooldown when the
        // timeline call succeeds.
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        UUID id = player.m_20148_();
        // The ball is captured here, and both callbacks use this same reference instead of looking
        // it up again.
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        // With no ball, the first callback yields true and the second does nothing. Even so, the
        // cooldown, movement lock and immunity below apply if the timeline call returns true.
        if (!AbilityTimeline.at(player, "tiro_de_canhoto", WINDUP_TICKS,
                () -> ball == null || AbilityActionGuard.canTouch(player, ball, 3.0), () -> {
            if (ball == null) return;
            ShotTuning.prepare(ball, AbilityLoadout.AbilityId.TIRO_DE_CANHOTO);
            ball.kick(player, FORCE_MULTIPLIER, false);
            ball.setShotVisual(EgoStyle.KUNIGAMI);
            BallPossessionManager.releaseBall(player);
            spawnKickParticles(player, ball);
        })) return;

        // Reached only when AbilityTimeline.at returns true, so a refused start costs no cooldown.
        COOLDOWNS.put(id, COOLDOWN_TICKS);
        AbilityMovementLock.lock(player, WINDUP_TICKS);
        BallPossessionManager.grantTackleImmunity(id, WINDUP_TICKS);

        player.m_5661_(
                Component.m_237113_(Lang.tr("§6Tiro de Canhoto!")), true);
    }

    private static void spawnKickParticles(ServerPlayer player, SoccerBallEntity ball) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ModParticles.KUNIGAMI_ORANGE.get(),
                ball.m_20185_(), ball.m_20186_() + 0.15, ball.m_20189_(),
                3, 0.2, 0.2, 0.2, 0.02);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) {
            return;
        }
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        // Unlike the other abilities, a packet goes out only on the first tick after use and on
        // multiples of 5. Example: for a stored cooldown of 200, the values 199, 195, 190, ..., 5,
        // 0 are sent. Because 0 is a multiple of 5, the client always gets the final value.
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                // Sincroniza no primeiro tick e depois a cada 5 ticks
                if (player != null && (entry.getValue() == COOLDOWN_TICKS - 1 || entry.getValue() % 5 == 0)) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket(
                                    "tiro_de_canhoto", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Dropping the entry on logout lets a player who reconnects use the shot at once.
        COOLDOWNS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Clears every cooldown so none carries over into the next server run in the same process.
        COOLDOWNS.clear();
    }
}
