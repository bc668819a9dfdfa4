/*
 * Implements a stealing ability: after a windup, the user teleports onto the nearest ball carried
 * by another player, takes possession and hinders the previous carrier. Outside flow state only a
 * teammate's ball is a target; in flow any carrier's ball is. activate picks the target, checks
 * the landing spot and hands a delayed action to AbilityTimeline, which checks the spot again
 * before devour runs. Cooldowns sit in a static map that activate fills and the server tick counts
 * down, syncs and prunes; logout and server stop drop entries.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.command.SecretBarouCommand;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModSounds;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class DevourAbility {
    /**
     * WINDUP_TICKS is both the delay before the steal and the length of the movement lock, so the
     * user stays put until the teleport.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(220);
    private static final int WINDUP_TICKS = 20;
    private static final double SEARCH_RADIUS = 15.0D;
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }
    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "barou");
    }

    /**
     * Permission and cooldown are checked here; forceActivate goes straight to activate and skips
     * both.
     */
    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        // Flow state decides both which carriers count as targets and which hint text is shown
        // when no ball is found.
        SoccerBallEntity ball = targetBall(player, FlowSystem.isActive(player.m_20148_()));
        if (ball == null) {
            player.m_5661_(Component.m_237113_(FlowSystem.isActive(player.m_20148_())
                    ? Lang.tr("§7Devour: ninguém com a bola por perto pra devorar.")
                    : Lang.tr("§7Devour: só rouba de alguém do seu time. §fEm fluxo§7, rouba de qualquer um.")), true);
            return;
        }
        // The landing spot is checked now so that a blocked steal starts no windup and no
        // cooldown. The timeline checks it again before devour runs, since the ball may move
        // during the windup.
        if (!validDestination(player, ball)) return;
        if (AbilityTimeline.at(player, "devour", WINDUP_TICKS,
                () -> validDestination(player, ball), () -> devour(player, ball))) {
            // The cooldown and the movement lock apply only when AbilityTimeline.at reports the
            // action as scheduled.
            COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
            AbilityMovementLock.lock(player, WINDUP_TICKS);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                // A sync goes out only on the first tick after a fresh cooldown (COOLDOWN_TICKS -
                // 1) and on multiples of 5. Since 0 is a multiple of 5, the final 0 is sent before
                // the entry is removed.
                if (player != null && (entry.getValue() == COOLDOWN_TICKS - 1
                        || entry.getValue() % 5 == 0)) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("devour", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static SoccerBallEntity targetBall(ServerPlayer player, boolean inFlow) {
        SoccerBallEntity best = null;
        // Starting the best distance at the radius squared discards balls in the corners of the
        // search box that lie more than SEARCH_RADIUS away.
        double bestD = SEARCH_RADIUS * SEARCH_RADIUS;
        for (SoccerBallEntity ball : player.m_9236_().m_45976_(SoccerBallEntity.class,
                player.m_20191_().m_82400_(SEARCH_RADIUS))) {
            UUID owner = BallPossessionManager.getControllerId(ball);
            // Uncontrolled balls and the user's own ball are skipped, and the controller id must
            // resolve to a player in the user's level.
            if (owner == null || owner.equals(player.m_20148_())) continue;
            if (!(player.m_9236_().m_46003_(owner) instanceof ServerPlayer carrier)) continue;
            // Em fluxo rouba de qualquer um (do time ou não); fora de fluxo é o
            // "Devour" de time — só rouba de alguém do próprio time.
            if (!inFlow && !TeamManager.isSameTeam(player, carrier)) continue;
            double d = player.m_20280_(ball);
            if (d < bestD) {
                bestD = d;
                best = ball;
            }
        }
        return best;
    }

    private static boolean validDestination(ServerPlayer player, SoccerBallEntity ball) {
        // The user must be able to reach the ball and pass player.m_142582_(ball). The destination
        // is the user's bounding box shifted by the offset from user to ball, which is the box the
        // user would fill after teleporting onto the ball. That box must pass the level's bounds
        // test, and the level's collision query on it must return nothing.
        if (!AbilityActionGuard.canReach(player, ball, SEARCH_RADIUS) || !player.m_142582_(ball)) return false;
        AABB destination = player.m_20191_().m_82383_(ball.m_20182_().m_82546_(player.m_20182_()));
        return player.m_9236_().m_6857_().m_61935_(destination)
                && !player.m_9236_().m_186434_(player, destination).iterator().hasNext();
    }

    private static void devour(ServerPlayer player, SoccerBallEntity ball) {
        // The user is moved onto the ball before claiming it. forceClaim returns the previous
        // controller's id, which may be null.
        player.m_6021_(ball.m_20185_(), ball.m_20186_(), ball.m_20189_());
        UUID previous = BallPossessionManager.forceClaim(player, ball);
        if (previous != null && !previous.equals(player.m_20148_())) {
            ServerPlayer victim = player.m_20194_().m_6846_().m_11259_(previous);
            // Effects go only to a previous carrier who is online, in the same level and alive.
            // Each effect lasts 60 ticks, the second at amplifier 1.
            if (victim != null && victim.m_9236_() == player.m_9236_() && victim.m_6084_()) {
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false));
            }
        }
        
        ShotFx.devour(player, ball.m_20182_());
        ShotFx.barouKing(player, 0.9f);

        // The sound depends on SecretBarouCommand's per-player toggle and plays at the ball's
        // position after the steal.
        SoundEvent sound = SecretBarouCommand.isEnabled(player) ?
                ModSounds.BAROU_MEME_DEVOUR.get() :
                SoundEvents.f_215769_;
        player.m_9236_().m_5594_(null, ball.m_20183_(), sound, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Dropping the entry on logout means a player who rejoins starts with no cooldown.
        COOLDOWNS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Clearing on stop keeps old cooldowns from carrying into a later server run in the same
        // process.
        COOLDOWNS.clear();
    }
}
