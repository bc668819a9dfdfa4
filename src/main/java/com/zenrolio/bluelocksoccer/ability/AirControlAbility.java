/*
 * Moves an authorized player onto the nearest uncontrolled ball that is above their eyes, holds
 * them there for 40 ticks, and gives them control of that ball. Four maps keyed by player id share
 * the state: the cooldown, the hold timer, the pinned position and the saved player data. `tryUse`
 * fills them together and `release` clears the last three together. Each server tick re-pins held
 * players, ends holds that expire or become invalid, and counts down cooldowns, syncing them to
 * each owner's client. Logout, death, dimension change and server stop release the hold early.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Habilidade do Nagi.
 * O jogador vai instantaneamente até a bola no ar mais próxima, fica parado lá por 40 ticks
 * e recebe o domínio da bola.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class AirControlAbility {

    private static final int COOLDOWN_TICKS = CooldownScale.of(160);
    private static final double DETECTION_RADIUS = 5.0;
    /**
     * A ball qualifies only if its `m_20186_` is more than 0.2 above the player's `m_20188_`.
     */
    private static final double MIN_HEIGHT_ABOVE_EYES = 0.2;
    private static final int AIRBORNE_DURATION_TICKS = 40;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * An entry here means a hold is active; it counts down from `AIRBORNE_DURATION_TICKS`.
     */
    private static final Map<UUID, Integer> AIRBORNE_TICKS_REMAINING = new HashMap<>();
    /**
     * The ball's position at activation time; the player stays here even if the ball later moves.
     */
    private static final Map<UUID, Vec3> LOCKED_POSITION = new HashMap<>();

    /**
     * Keeps the exact player object and dimension so the tick can detect a reconnect or a
     * dimension change, plus the `m_20068_` value from before activation, which `release`
     * restores.
     */
    private record HeldPlayer(ServerPlayer player, ResourceKey<Level> dimension, boolean originalNoGravity) {}

    private static final Map<UUID, HeldPlayer> HELD = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "nagi");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    /**
     * True only while a hold is running, since `release` removes the timer entry.
     */
    public static boolean isAirborne(UUID playerId) {
        return AIRBORNE_TICKS_REMAINING.containsKey(playerId);
    }

    public static void tryUse(ServerPlayer player) {
        // Só o usuário autorizado pode usar a habilidade.
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }

        // Em cooldown: retorna sem mensagem
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        // Verifica se há alguma bola no ar por perto
        SoccerBallEntity ball = findNearestAerialBall(player);
        if (ball == null) {
            // Bola no chão ou ausente: nenhum efeito
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhuma bola no ar por perto.")), true);
            return;
        }

        // Bola aérea encontrada: executa
        UUID id = player.m_20148_();
        // The cooldown is set before the space check below, so a target whose space is blocked
        // still costs the cooldown.
        COOLDOWNS.put(id, COOLDOWN_TICKS);

        Vec3 targetPos = ball.m_20182_();
        // Tests the player's box shifted by the offset from the player to the ball; if it fails,
        // no teleport, hold or claim happens.
        if (!player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(targetPos.m_82546_(player.m_20182_())))) return;
        // Reads the current `m_20068_` value before `m_20242_(true)` overwrites it.
        HELD.put(id, new HeldPlayer(player, player.m_9236_().m_46472_(), player.m_20068_()));
        player.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        player.m_20334_(0, 0, 0);
        player.f_19864_ = true;
        player.m_20242_(true);
        BallPossessionManager.forceClaim(player, ball);
        LOCKED_POSITION.put(id, targetPos);
        AIRBORNE_TICKS_REMAINING.put(id, AIRBORNE_DURATION_TICKS);

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ModParticles.NAGI_PURPLE.get(),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    7, 0.3, 0.3, 0.3, 0.02);
            serverLevel.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12318_, SoundSource.PLAYERS,
                    0.6f, 1.4f);
        }
    }

    /** Mesmo efeito que tryUse. */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    /** Retorna a bola aérea mais próxima dentro do raio de detecção, ou null se não houver. */
    private static SoccerBallEntity findNearestAerialBall(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(DETECTION_RADIUS);
        SoccerBallEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (SoccerBallEntity ball : player.m_9236_()
                .m_45976_(SoccerBallEntity.class, searchBox)) {
            if (ball.m_213877_() || ball.isControlled()) continue;
            // Balls at or below eye height plus 0.2 are skipped, so a ball on the ground never
            // qualifies.
            if (ball.m_20186_() <= player.m_20188_() + MIN_HEIGHT_ABOVE_EYES) continue;

            double distSqr = player.m_20280_(ball);
            if (distSqr < closestDistSqr) {
                closestDistSqr = distSqr;
                closest = ball;
            }
        }
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // A null server makes `tickAirborne` return early, but `tickCooldowns` still counts down
        // and only skips the sync.
        tickAirborne(server);
        tickCooldowns(server);
    }

    private static void tickAirborne(MinecraftServer server) {
        if (AIRBORNE_TICKS_REMAINING.isEmpty() || server == null) return;
        // Counting down first means a start of 40 yields 40 pinned ticks, with values 39 down to
        // 0.
        AIRBORNE_TICKS_REMAINING.replaceAll((id, t) -> t - 1);
        // Iterates over a copy because `release` removes from this map.
        for (UUID id : List.copyOf(AIRBORNE_TICKS_REMAINING.keySet())) {
            HeldPlayer held = HELD.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // The hold ends if the saved data is missing, the lookup is not the stored object (the
            // player reconnected or went offline), the player fails `m_6084_`, passes `m_5833_`,
            // or is in a different dimension.
            if (held == null || p != held.player() || !p.m_6084_() || p.m_5833_() || p.m_9236_().m_46472_() != held.dimension()) release(id);
        }
        for (var entry : AIRBORNE_TICKS_REMAINING.entrySet()) {
            UUID id = entry.getKey();
            ServerPlayer p = server.m_6846_().m_11259_(id);
            Vec3 lockedPos = LOCKED_POSITION.get(id);
            if (p == null || lockedPos == null) continue;
            // The player is re-pinned every tick and their velocity is zeroed, which keeps them in
            // place for the whole hold.
            p.m_6021_(lockedPos.f_82479_, lockedPos.f_82480_, lockedPos.f_82481_);
            p.m_20334_(0, 0, 0);

            // Particles appear when the value is a multiple of 3; across 39..0 that gives 14
            // bursts.
            if (entry.getValue() % 3 == 0 && p.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ModParticles.NAGI_PURPLE.get(),
                        p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                        2, 0.2, 0.2, 0.2, 0.01);
            }
        }
        // Expired ids are collected first because `release` changes the map being filtered.
        List<UUID> expired = AIRBORNE_TICKS_REMAINING.entrySet().stream()
                .filter(e -> e.getValue() <= 0)
                .map(Map.Entry::getKey)
                .toList();
        for (UUID id : expired) release(id);
    }

    /**
     * Removes all three hold entries for the id and, if saved data exists, restores the saved
     * gravity flag and zeroes `f_19789_`. For an id that isn't held it does nothing.
     */
    private static void release(UUID id) {
        AIRBORNE_TICKS_REMAINING.remove(id);
        LOCKED_POSITION.remove(id);
        HeldPlayer held = HELD.remove(id);
        if (held != null) {
            held.player().m_20242_(held.originalNoGravity());
            held.player().f_19789_ = 0;
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { release(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void death(LivingDeathEvent e) { release(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { release(e.getEntity().m_20148_()); }
    /**
     * Iterates over a copy of `HELD` since `release` removes from it; cooldowns are then cleared
     * outright.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent ignored) { for (UUID id : List.copyOf(HELD.keySet())) release(id); COOLDOWNS.clear(); }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // Same pattern as the hold timer: decrement, send the clamped value to online owners, then
        // remove entries at or below 0, so a client's last update reads 0.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);

        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p != null) {
                    int remaining = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("air_control", remaining));
                }
            }
        }

        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
