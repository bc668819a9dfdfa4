package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Drible Ininterrupto (Chigiri): avança em dash até a bola solta mais próxima,
 * num raio de 10 blocos, e assume a posse ao alcançá-la.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class DribleIninterruptoAbility {

    /**
     * The cooldown starts at activation, not when the dash ends, so it also runs down during the
     * dash.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(300);
    private static final double SEARCH_RADIUS = 10.0;     // 10 blocos
    private static final double CLAIM_RANGE = 1.6;        // próximo o bastante p/ puxar
    private static final int POST_GRAB_SPEED_TICKS = 60;  // 3 segundos de speed
    private static final int POST_GRAB_SPEED_AMPLIFIER = 1; // Speed II

    // Duração do dash e velocidade por tick durante o trajeto.
    private static final int DASH_DURATION_TICKS = 20;          // ~1s de dash
    private static final double FORWARD_SPEED = 0.50;           // bpt rumo à bola

    /**
     * An entry is removed once it reaches zero, so a player with no entry is ready to use the
     * ability.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    // Dash ativo → ticks restantes + bola-alvo escolhida no início.
    private static final Map<UUID, Integer> DASH_TICKS_REMAINING = new HashMap<>();
    /**
     * This holds the ball chosen at activation. The dash keeps following it even if another loose
     * ball becomes closer.
     */
    private static final Map<UUID, SoccerBallEntity> DASH_TARGET_BALL = new HashMap<>();
    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "chigiri");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    /** Ativa Drible Ininterrupto na bola solta mais próxima. */
    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A player on cooldown is refused without any message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Só funciona sem estar com a bola.")), true);
            return;
        }

        SoccerBallEntity ball = findNearbyLooseBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhuma bola por perto.")), true);
            return;
        }
        activate(player, ball);
    }

    /**
     * This skips the authorization, cooldown and possession checks of tryUse. It only needs a
     * loose ball in the search box.
     */
    public static void forceActivate(ServerPlayer player) {
        SoccerBallEntity ball = findNearbyLooseBall(player);
        if (ball != null) activate(player, ball);
    }

    private static void activate(ServerPlayer player, SoccerBallEntity ball) {
        // Activating again during a dash replaces the target and restarts the timer at 20 ticks.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        // Em vez de teleportar, o player avança em dash até a bola.
        UUID id = player.m_20148_();
        DASH_TARGET_BALL.put(id, ball);
        DASH_TICKS_REMAINING.put(id, DASH_DURATION_TICKS);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F, 1.5F);
    }

    private static SoccerBallEntity findNearbyLooseBall(ServerPlayer player) {
        // The box is the player's bounding box grown by 10 on each side, so it is a cube. A
        // candidate in a corner can be about 14 blocks away horizontally.
        AABB searchBox = player.m_20191_().m_82400_(SEARCH_RADIUS);
        SoccerBallEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (SoccerBallEntity candidate : player.m_9236_()
                .m_45976_(SoccerBallEntity.class, searchBox)) {
            // Removed balls and controlled balls are skipped. With equal distances the first one
            // found wins, because the comparison is strict.
            if (candidate.m_213877_()) continue;
            if (candidate.isControlled()) continue; // precisa ser solta de verdade
            double distSqr = player.m_20280_(candidate);
            if (distSqr < closestDistSqr) {
                closest = candidate;
                closestDistSqr = distSqr;
            }
        }
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickDash(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // Values are decremented before sending and clamped at 0. The client therefore gets a
        // final 0 before the entry is removed below.
        COOLDOWNS.replaceAll((id, t) -> t - 1);

        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("drible_ininterrupto", value));
                }
            }
        }

        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    /**
     * Dash em andamento: a cada tick move o player em velocidade constante
     * rumo à posição atual da bola. Para e agarra quando entra no range;
     * encerra se a bola sumir/já estiver controlada ou quando o tempo do dash acaba.
     */
    private static void tickDash(MinecraftServer server) {
        if (DASH_TICKS_REMAINING.isEmpty()) return;
        if (server == null) return;
        // Finished ids are collected and removed after the loop. Removing from the maps while
        // iterating entrySet would make the HashMap iterator fail.
        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : DASH_TICKS_REMAINING.entrySet()) {
            UUID id = entry.getKey();
            // A 20-tick dash gives 19 movement ticks, because it ends when remaining hits 0. At
            // 0.5 blocks per tick that is about 9.5 blocks of horizontal travel.
            int remaining = entry.getValue() - 1;
            ServerPlayer player = server.m_6846_().m_11259_(id);
            SoccerBallEntity ball = DASH_TARGET_BALL.get(id);

            // Player saiu, bola sumiu/foi pega, ou tempo do dash esgotou -> encerra.
            if (player == null || ball == null || ball.m_213877_()
                    || ball.isControlled() || remaining <= 0) {
                finished.add(id);
                continue;
            }
            entry.setValue(remaining);

            // This compares squared distances: 1.6 squared is 2.56.
            if (player.m_20280_(ball) <= CLAIM_RANGE * CLAIM_RANGE) {
                // Chegou: assume a posse e encerra o dash nessa bola.
                BallPossessionManager.forceClaim(player, ball);
                // Speed lasts 60 ticks at amplifier 1. The flags turn off ambient mode and hide
                // the effect particles.
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19596_,
                        POST_GRAB_SPEED_TICKS, POST_GRAB_SPEED_AMPLIFIER, false, false));
                if (player.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ModParticles.CHIGIRI_CRIMSON.get(),
                            player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                            3, 0.3, 0.2, 0.3, 0.02);
                    sl.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_12316_, SoundSource.PLAYERS, 0.6F, 1.4F);
                }
                finished.add(id);
                continue;
            }

            // Dash até a bola: direção horizontal recalculada a cada tick, sempre na
            // mesma velocidade; a velocidade vertical do player é mantida.
            Vec3 toBall = ball.m_20182_().m_82546_(player.m_20182_());
            // If the ball is straight above or below, the horizontal vector is zero. The player
            // then keeps only its own vertical motion.
            Vec3 horiz = new Vec3(toBall.f_82479_, 0, toBall.f_82481_).m_82541_();
            Vec3 vel = horiz.m_82490_(FORWARD_SPEED);
            player.m_20334_(vel.f_82479_, player.m_20184_().f_82480_, vel.f_82481_);
            // This marks the velocity change so it is sent to the client, which otherwise keeps
            // moving the player on its own.
            player.f_19864_ = true;
        }
        for (UUID id : finished) {
            DASH_TICKS_REMAINING.remove(id);
            DASH_TARGET_BALL.remove(id);
        }
    }
}
