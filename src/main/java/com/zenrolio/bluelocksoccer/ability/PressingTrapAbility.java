/*
 * Lets a player allowed the "snuffy" ability mark the nearest other player. A fixed spot is
 * recorded at that player's position, and for a set number of ticks the marked player is slowed
 * whenever they stand within the radius of that spot while dominating the ball. activate picks the
 * target and starts the caster's cooldown only when a target exists. It stores the spot and the
 * timer keyed by the target's UUID, not the caster's. The server tick handler first counts down
 * cooldowns and syncs them to their players. tickTraps then ages every trap, applies the slow
 * where both conditions hold and drops expired traps.
 */
package com.zenrolio.bluelocksoccer.ability;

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
 * Pressing Trap — Snuffy.
 * Arma uma armadilha na posição do jogador mais próximo; enquanto ele estiver dentro dela
 * com a bola, recebe lentidão.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class PressingTrapAbility {

    /**
     * Cooldown length in ticks, counted down by one per server tick.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(240);
    /**
     * The search area is the caster's bounding box inflated by this amount on every side.
     */
    private static final double TARGET_SEARCH_RADIUS = 12.0;
    /**
     * Compared as a squared distance, so the threshold is 6.25.
     */
    private static final double TRAP_RADIUS = 2.5;
    /**
     * The decrement comes before the check, and removal comes after it. A trap set at 100 is
     * therefore checked on 100 ticks, with counts 99 down to 0.
     */
    private static final int TRAP_DURATION_TICKS = 100;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Vec3> TRAP_POSITION = new HashMap<>();
    /**
     * Keyed by target, so a second trap on the same player, from any caster, replaces the first
     * one's spot and timer.
     */
    private static final Map<UUID, Integer> TRAP_TICKS_REMAINING = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "snuffy");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component
                    .m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A player on cooldown is silently ignored.
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        activate(player);
    }

    /**
     * Skips permission and cooldown checks; activate still starts a cooldown when it finds a
     * target.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        ServerPlayer target = findNearestOpponent(player);
        // With no one nearby, no cooldown is spent and the caster only gets a message.
        if (target == null) {
            player.m_5661_(Component
                    .m_237113_(Lang.tr("Ninguém por perto pra armar a armadilha.")), true);
            return;
        }

        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        UUID targetId = target.m_20148_();
        // The spot is captured once, so the trap stays where the target stood and does not follow
        // them.
        TRAP_POSITION.put(targetId, target.m_20182_());
        TRAP_TICKS_REMAINING.put(targetId, TRAP_DURATION_TICKS);

        // The particles and the sound are placed at the target, not the caster.
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.SNUFFY_GREEN.get(),
                    target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_(),
                    8, 1.5, 0.1, 1.5, 0.02);
            sl.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 0.5F, 1.6F);
        }

        player.m_5661_(Component
                .m_237113_(Lang.tr("Armadilha de pressão armada!")), true);
    }

    private static ServerPlayer findNearestOpponent(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(TARGET_SEARCH_RADIUS);
        ServerPlayer closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        // The caster is passed as the excluded entity, so only other players qualify; the closest
        // one by squared distance wins, and ties keep the first found.
        for (Entity entity : player.m_9236_().m_6249_(player, searchBox, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            double distSqr = player.m_20280_(candidate);
            if (distSqr < closestDistSqr) {
                closestDistSqr = distSqr;
                closest = candidate;
            }
        }
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickTraps(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // Decrementing before the send means the final sync carries 0, and the entry is then
        // removed.
        COOLDOWNS.replaceAll((id, t) -> t - 1);

        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p != null) {
                    int remaining = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("pressing_trap", remaining));
                }
            }
        }

        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    private static void tickTraps(MinecraftServer server) {
        if (TRAP_TICKS_REMAINING.isEmpty()) return;
        // Without a server, traps neither age nor act.
        if (server == null) return;

        // Every trap ages first, so the check below sees the already-decremented count.
        TRAP_TICKS_REMAINING.replaceAll((id, t) -> t - 1);

        for (Map.Entry<UUID, Integer> entry : TRAP_TICKS_REMAINING.entrySet()) {
            UUID targetId = entry.getKey();
            ServerPlayer target = server.m_6846_().m_11259_(targetId);
            Vec3 trapPos = TRAP_POSITION.get(targetId);
            // An offline target is skipped, but their trap keeps ageing and expires normally.
            if (target == null || trapPos == null) continue;

            // For example, standing 2 blocks from the spot gives 4 < 6.25 (inside), while 3 blocks
            // gives 9 (outside).
            boolean inZone = target.m_20182_().m_82557_(trapPos) < (TRAP_RADIUS * TRAP_RADIUS);
            boolean hasBall = BallPossessionManager.isDominating(target);

            // Slowness at amplifier 2 for 30 ticks is re-applied on every tick while both
            // conditions hold, so it can outlast them by up to 30 ticks.
            if (inZone && hasBall) {
                // Lentidão III enquanto estiver na zona com a bola
                target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, 30, 2, false, false));
            }
        }

        // Limpa armadilhas expiradas
        List<UUID> expired = TRAP_TICKS_REMAINING.entrySet().stream()
                .filter(e -> e.getValue() <= 0).map(Map.Entry::getKey).toList();
        // Expired ids are gathered into a list first so the maps are not changed while being
        // streamed; this happens after the final tick's check has already run.
        for (UUID id : expired) {
            TRAP_TICKS_REMAINING.remove(id);
            TRAP_POSITION.remove(id);
        }
    }
}
