/*
 * Runs a server-side tackle counter. tryUse checks permission, cooldown and that a ball can be
 * acquired, then starts the cooldown, grants tackle immunity and opens a pending counter window.
 * onTackleAttempt uses up that window to hit the attacker with two effects. Each end-of-tick
 * server event first counts down the pending windows, movement-locking the user when a window runs
 * out unused, and then counts down the cooldowns, sending each online owner the remaining value.
 * Both static maps, keyed by player UUID, are shared by these methods.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Bachira Meguru: Monster Counter (tackle counter).
 * If active when a defender tackles him, causes the attacker to stumble,
 * neutralizing the tackle.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class MonsterCounterAbility {
    /**
     * The length comes from CooldownScale applied to 240, so the real tick count depends on that
     * helper.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(240);
    /** Time window after activation during which a tackle will be countered */
    private static final int IFRAME_WINDOW_TICKS = 20; // 1s

    /** Movement lock applied to the user when no tackle was countered in the window. */
    private static final int FAIL_STUN_TICKS = 20; // 1s: player failed -> stunned

    /**
     * Entries are removed once they reach zero, so a missing entry means the ability is ready and
     * getCooldownTicks returns 0.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * An entry exists only from activation until it is consumed by a successful counter or dropped
     * when the window expires.
     */
    private static final Map<UUID, Integer> PENDING_TICKS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "bachira");
    }

    public static int getCooldownTicks(UUID id) {
        return COOLDOWNS.getOrDefault(id, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // While on cooldown the call returns silently, with no message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;
        // Requires a ball near turn on counter-ready state
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        UUID id = player.m_20148_();
        // The cooldown starts at activation, whether or not a tackle is countered later.
        COOLDOWNS.put(id, COOLDOWN_TICKS);
        // Window in which a tackle will be countered
        BallPossessionManager.grantTackleImmunity(id, IFRAME_WINDOW_TICKS);
        // The pending window has the same length as the immunity granted just above, so the
        // counter and the immunity end together.
        PENDING_TICKS.put(id, IFRAME_WINDOW_TICKS);
        // SFX/VFX
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.BACHIRA_GOLD.get(), player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 7, 0.4, 0.3, 0.4, 0.03);
            sl.m_5594_(null, player.m_20183_(),
                SoundEvents.f_215769_,
                    SoundSource.PLAYERS, 0.5f, 1.6f);
        }
        player.m_5661_(Component.m_237113_("§6Monster Counter!"), true);
    }
    /** Same as tryUse; permission, ball and cooldown checks still apply. */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Forge fires this event in both START and END phases, so filtering to END makes every
        // countdown drop by one per server tick instead of two.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickPending(server);
        tickCooldowns(server);
    }
    private static void tickPending(MinecraftServer server) {
        if (PENDING_TICKS.isEmpty() || server == null) return;
        // Example: activation stores 20, and after 20 END ticks the value reaches 0 and is
        // collected below.
        PENDING_TICKS.replaceAll((id, t) -> t - 1);
        // Expired ids are gathered into a list before removal, so the map is not changed while its
        // entries are being streamed.
        List<UUID> expired = PENDING_TICKS.entrySet().stream().filter(en -> en.getValue() <= 0).map(Map.Entry::getKey).toList();
        for (UUID id : expired) {
            PENDING_TICKS.remove(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Players who are offline or fail these checks only lose their entry and are not
            // locked.
            if (p != null && p.m_6084_() && !p.m_5833_()) {
                // Failed counter: confinar rápido (1s) e seguro para o player.
                AbilityMovementLock.lock(p, FAIL_STUN_TICKS);
                p.m_5661_(Component.m_237113_(
                    Lang.tr("\u00a7cContador falhou...")), true);
            }
        }
    }
    /** Invoked when an attacker tries to tackle. Returns true if counter succeeded. */
    public static boolean onTackleAttempt(ServerPlayer target, ServerPlayer attacker) {
        if (target == null || attacker == null) return false;
        if (!target.m_6084_() || target.m_9236_() != attacker.m_9236_()) return false;
        if (TeamManager.isSameTeam(target, attacker)) return false; // Ignore allies
        UUID tid = target.m_20148_();
        // remove both tests and consumes the window, so only one tackle is countered per
        // activation and the tick loop no longer sees it as a failed counter.
        if (PENDING_TICKS.remove(tid) != null) {
            // Success: counter attacker
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 3, false, false));
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, false));
            target.m_5661_(Component.m_237113_(Lang.tr("\u00a76Contador certeiro!")), true);
            return true;
        }
        return false;
    }
    /** Authoritative cooldown sync. */
    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        // Values are decremented before sending, so a player holding 1 is sent 0 this tick.
        COOLDOWNS.replaceAll((id, t) -> t - 1);
        if (server != null) {
            // Always send the current value.
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer sp = server.m_6846_().m_11259_(entry.getKey());
                if (sp == null) continue;
                int sendRemaining = Math.max(entry.getValue(), 0);
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new AbilityCooldownSyncPacket("monster_counter", sendRemaining));
            }
        }
        // Entries are removed only after sending, so the final 0 still reaches the client.
        COOLDOWNS.entrySet().removeIf(en -> en.getValue() <= 0);
    }
}
