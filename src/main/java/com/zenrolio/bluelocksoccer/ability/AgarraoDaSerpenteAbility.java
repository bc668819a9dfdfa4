/*
 * Runs a two-way ability gated by permission and a per-player cooldown. It first looks for the
 * nearest opposing player who holds a ball within reach: it locks that player's movement, strips
 * the ball and knocks it forward, then plays sound and particles. If there is no such player, it
 * claims a nearby uncontrolled ball and applies short effects to opponents around that ball. A
 * server tick handler counts the cooldowns down, sends the remaining value to each online owner,
 * and then drops finished entries.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Habilidade do Aiku.
 * Trava o inimigo mais próximo que domina a bola por 20 ticks e solta a bola dele;
 * sem esse alvo, domina uma bola solta por perto e desacelera os inimigos ao redor dela.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class AgarraoDaSerpenteAbility {

    private static final int COOLDOWN_TICKS = CooldownScale.of(220);
    private static final double USE_RANGE = 3.0;
    private static final double LOOSE_BALL_ENEMY_RANGE = 2.5;
    private static final int BLOCK_TICKS = 20; // 1 segundo
    /**
     * Holds the remaining ticks per player id; a player with no entry is ready, as
     * `getCooldownTicks` returns 0.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "aiku");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }

        // While on cooldown the call returns silently, with no message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        // Prioridade 1: nulifica atacante (agente com a bola)
        ServerPlayer closestEnemy = findNearestEnemyWithBall(player);
        // The cooldown is charged only once a target exists; if the controlled ball lookup gives
        // null, the lock still applies.
        if (closestEnemy != null) {
            COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
            AbilityMovementLock.lock(closestEnemy, BLOCK_TICKS);
            var ball = BallPossessionManager.getControlledBall(closestEnemy.m_20148_());
            if (ball != null) {
                // The controller is cleared before the push, so the ball moves on its own: the
                // first and third components of the `m_20154_`-derived vector are scaled by 0.4,
                // with a fixed 0.06 upward.
                ball.setController(null);
                Vec3 look = closestEnemy.m_20154_().m_82548_();
                ball.m_5997_(look.f_82479_ * 0.4, 0.06D, look.f_82481_ * 0.4);
            }
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7f, 0.8f);
                sl.m_8767_(ModParticles.AIKU_RED.get(),
                        player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(),
                        5, 0.5, 0.45, 0.5, 0.04);
            }
            player.m_5661_(Component.m_237113_(Lang.tr("§2Agarrão da Serpente!")), true);
            return;
        }

        // Prioridade 2: bola solta por perto — desacelera os inimigos ao redor dela e domina a bola
        SoccerBallEntity looseBall = findNearbyLooseBall(player);
        // The loose-ball path is tried only when no opponent holding a ball is in reach.
        if (looseBall != null) {
            claimLooseBall(player, looseBall);
            return;
        }

        // With no target, no cooldown is charged.
        player.m_5661_(Component.m_237113_(Lang.tr("Nenhum alvo válido por perto.")), true);
    }

    /** Mesmo efeito que tryUse. */
    public static void forceActivate(ServerPlayer player) {
        // Authorization and cooldown checks still apply, since this only delegates.
        tryUse(player);
    }

    private static void claimLooseBall(ServerPlayer player, SoccerBallEntity looseBall) {
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // The area is built around the ball's box, not the user's, grown by 2.5 on every side.
        AABB enemyBox = looseBall.m_20191_().m_82400_(LOOSE_BALL_ENEMY_RANGE);
        for (Entity ent : player.m_9236_().m_6249_(
                player, enemyBox, e -> e instanceof ServerPlayer)) {
            ServerPlayer enemy = (ServerPlayer) ent;
            // Teammates are skipped; each opponent gets two effects lasting 40 ticks, with
            // amplifiers 3 and 1.
            if (!TeamManager.isSameTeam(player, enemy)) {
                enemy.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
                enemy.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
            }
        }
        BallPossessionManager.forceClaim(player, looseBall);

        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.7f, 0.9f);
            sl.m_8767_(ModParticles.AIKU_RED.get(),
                    looseBall.m_20185_(), looseBall.m_20186_() + 0.4, looseBall.m_20189_(),
                    5, 0.4, 0.35, 0.4, 0.04);
        }
        player.m_5661_(Component.m_237113_(Lang.tr("§2Agarrão da Serpente!")), true);
    }

    private static ServerPlayer findNearestEnemyWithBall(ServerPlayer player) {
        // The player's box is grown by 3 on each axis, so reach is a box rather than a sphere, and
        // corner candidates can sit farther than 3 away in a straight line.
        AABB searchBox = player.m_20191_().m_82400_(USE_RANGE);
        ServerPlayer closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (Entity ent : player.m_9236_().m_6249_(
                player, searchBox, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) ent;
            if (TeamManager.isSameTeam(player, candidate)) continue;
            if (!BallPossessionManager.isDominating(candidate)) continue;

            // Squared distances avoid a square root, and the strict comparison keeps the first of
            // any equally close candidates.
            double distSqr = player.m_20280_(candidate);
            if (distSqr < closestDistSqr) {
                closestDistSqr = distSqr;
                closest = candidate;
            }
        }
        return closest;
    }

    private static SoccerBallEntity findNearbyLooseBall(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(USE_RANGE);
        for (SoccerBallEntity ball : player.m_9236_()
                .m_45976_(SoccerBallEntity.class, searchBox)) {
            // Returns the first uncontrolled, non-removed ball in query order, which is not
            // necessarily the closest.
            if (!ball.m_213877_() && !ball.isControlled()) return ball;
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        // Decrement, then sync, then remove: an entry at 1 drops to 0, its owner is sent 0, and
        // then the entry is deleted. `Math.max` keeps any negative value from being sent.
        COOLDOWNS.replaceAll((id, cd) -> cd - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                // Offline owners get no packet, but their cooldown keeps counting down.
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p != null) {
                    int remaining = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("agarrao_da_serpente", remaining));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
