/*
 * Lets an authorized player copy and replay the latest ability used by another player they are
 * looking at nearby. Every fifth END-phase tick, tickObservation looks for a source within
 * COPY_RADIUS whose last ability is no older than RECENCY_TICKS. It stores that ability in
 * COPIED_ABILITY and pushes the name to the HUD when it changes. tryUse replays the stored ability
 * through AbilityLoadout.forceUseAbility under a temporary grant of the owner's permission, and
 * only a successful replay starts the cooldown and empties the slot. Cooldowns tick every server
 * tick with periodic HUD syncs, and lifecycle events clear per-player state.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.PerfectCopyNameSyncPacket;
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
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Reo's "Perfect Copy": stores the most recent ability used by a nearby,
 * looked-at player (within 12 blocks, used in the last 3 s); using it again
 * executes the stored ability through the real ability dispatch, with the
 * owner's permission granted temporarily around the activation.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class PerfectCopyAbility {
    private static final int COOLDOWN_TICKS = com.zenrolio.bluelocksoccer.ability.CooldownScale.of(280);
    /**
     * Serves both as the search box's half-size and as the distance limit, compared squared as
     * 144.
     */
    private static final double COPY_RADIUS = 12.0;
    /**
     * 60 ticks is 3 s at 20 ticks per second.
     */
    private static final int RECENCY_TICKS = 60;
    // How long the temporary owner permission stays granted.
    private static final int GRANT_TICKS = 20;
    /**
     * The scan runs on every fifth tick instead of every tick.
     */
    private static final int OBSERVE_INTERVAL_TICKS = 5;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * One stored ability per copying player; it is replaced by a newer observation and removed
     * after a successful replay.
     */
    private static final Map<UUID, com.zenrolio.bluelocksoccer.ability.AbilityLoadout.AbilityId> COPIED_ABILITY = new HashMap<>();

    /**
     * A single counter for all players, so every copier is scanned on the same ticks; it is reset
     * on server stop.
     */
    private static int tickCounter = 0;

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "reo");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A player on cooldown is ignored without a message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        UUID id = player.m_20148_();
        com.zenrolio.bluelocksoccer.ability.AbilityLoadout.AbilityId copied = COPIED_ABILITY.get(id);
        // A stored ability whose owner lookup returns null is treated the same as having nothing
        // stored.
        String ownerKey = copied == null ? null
                : com.zenrolio.bluelocksoccer.ability.AbilityLoadout.getOwnerCharacter(copied);
        if (copied == null || ownerKey == null) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("Nada copiado ainda. Observe alguém usar uma habilidade por perto.")), true);
            return;
        }
        // Grant the owner's permission just for the perform.
        AbilityPermissions.grantTemporary(player, ownerKey, GRANT_TICKS);
        // On failure the grant is revoked at once and neither the cooldown nor the stored ability
        // changes, so the player can retry.
        if (!com.zenrolio.bluelocksoccer.ability.AbilityLoadout.forceUseAbility(player, copied)) {
            AbilityPermissions.revokeTemporary(player, ownerKey);
            return; // nothing spent
        }
        // On success the grant is not revoked here; the stored ability is used up and the HUD
        // label cleared.
        COOLDOWNS.put(id, COOLDOWN_TICKS);
        COPIED_ABILITY.remove(id);
        sendNameSync(player, "");
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ModParticles.REO_PURPLE.get(),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 4, 0.3, 0.4, 0.3, 0.02);
            serverLevel.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11871_, SoundSource.PLAYERS, 0.6f, 1.4f);
        }
        player.m_5661_(Component.m_237113_("§5Perfect Copy: " + prettyName(copied) + "!"), true);
    }

    /**
     * Goes through tryUse, so authorization, cooldown and the stored-ability requirement all still
     * apply.
     */
    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    /** Sends the currently stored ability name (or an empty one) to the player's HUD. */
    public static void syncHeldAbility(ServerPlayer player) {
        com.zenrolio.bluelocksoccer.ability.AbilityLoadout.AbilityId copied = COPIED_ABILITY.get(player.m_20148_());
        // The HUD key is the name() value in lower case, or empty when nothing is stored.
        sendNameSync(player, copied == null ? "" : copied.name().toLowerCase(java.util.Locale.ROOT));
    }

    private static void sendNameSync(ServerPlayer player, String abilityKey) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PerfectCopyNameSyncPacket(abilityKey));
    }

    /** Nearest player (within COPY_RADIUS) that used any ability in the last 3 s — the copy source. */
    private static ServerPlayer findNearestPlayerWithRecentAbility(ServerPlayer player) {
        var level = player.m_9236_();
        ServerPlayer closest = null;
        // Starting the best distance at the radius squared also drops the cube's corners beyond 12
        // blocks; the strict comparison excludes a candidate at exactly 12 blocks and keeps the
        // first one found on ties.
        double closestDistSqr = COPY_RADIUS * COPY_RADIUS;

        var candidates = level.m_45976_(ServerPlayer.class,
                player.m_20191_().m_82400_(COPY_RADIUS));
        for (ServerPlayer candidate : candidates) {
            // Skips self and candidates that fail the state checks; two pairwise checks between
            // player and candidate filter further.
            if (candidate == player || !candidate.m_6084_() || candidate.m_5833_()) continue;
            if (!player.m_142582_(candidate)) continue;
            if (candidate.m_20177_(player)) continue;
            // Require actually being looked-at (cosine ≥ 0.25 ≈ within ~75°
            // of the player's gaze direction).
            var toCandidate = candidate.m_146892_().m_82546_(player.m_146892_()).m_82541_();
            // A candidate straight ahead gives a dot of 1, while one at a right angle gives 0 and
            // is rejected.
            double dot = player.m_20154_().m_82526_(toCandidate);
            if (dot < 0.25) continue; // outside ~75° cone
            // Only candidates with an ability inside the recency window compete on distance.
            if (com.zenrolio.bluelocksoccer.ability.AbilityLoadout.getLastUsedAbility(candidate, RECENCY_TICKS) != null) {
                double distSqr = player.m_20280_(candidate);
                if (distSqr < closestDistSqr) {
                    closest = candidate;
                    closestDistSqr = distSqr;
                }
            }
        }
        return closest;
    }

    private static String prettyName(com.zenrolio.bluelocksoccer.ability.AbilityLoadout.AbilityId id) {
        // Turns a name like SOME_ABILITY into "Some Ability": each underscore-separated word keeps
        // its first character and lower-cases the rest.
        String[] words = id.name().split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (result.length() > 0) result.append(' ');
            result.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return result.toString();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Cooldowns advance every tick, while observation below is throttled.
        tickCooldowns();

        tickCounter++;
        if (tickCounter % OBSERVE_INTERVAL_TICKS != 0) return;
        tickObservation();
    }

    private static void tickObservation() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Dead, spectating or unauthorized players lose any stored ability, and the HUD is
            // reset only if something was actually stored.
            if (!player.m_6084_() || player.m_5833_() || !isAuthorized(player)) {
                // Dead, spectating or no longer Reo: drop any buffer and clear the HUD label.
                if (COPIED_ABILITY.remove(player.m_20148_()) != null) {
                    sendNameSync(player, "");
                }
                continue;
            }
            // Skip the nearest-player scan while cooldown is active.
            if (getCooldownTicks(player.m_20148_()) > 0) continue;

            ServerPlayer source = findNearestPlayerWithRecentAbility(player);
            // The source's ability is read again here rather than carried over from the search.
            com.zenrolio.bluelocksoccer.ability.AbilityLoadout.AbilityId observed =
                    source == null ? null
                            : com.zenrolio.bluelocksoccer.ability.AbilityLoadout.getLastUsedAbility(source, RECENCY_TICKS);
            // When no source qualifies, the ability already stored is kept.
            if (observed == null) continue;

            UUID id = player.m_20148_();
            // Compared by reference; a different ability overwrites the old one.
            if (COPIED_ABILITY.get(id) != observed) {
                COPIED_ABILITY.put(id, observed);
                // Only send when the label actually changes, not every poll.
                sendNameSync(player, observed.name().toLowerCase(java.util.Locale.ROOT));
            }
        }
    }

    private static void tickCooldowns() {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player == null) continue;
                // Sends on multiples of 5 and at zero, so the final 0 reaches the client before
                // the removal below.
                if (entry.getValue() % 5 == 0 || entry.getValue() <= 0) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("perfect_copy", value));
                }
            }
        }

        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static void clear(UUID id) {
        COPIED_ABILITY.remove(id);
        COOLDOWNS.remove(id);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { clear(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void death(LivingDeathEvent event) { clear(event.getEntity().m_20148_()); }
    /**
     * Besides clearing, the label is reset, since the player stays online through the change.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clear(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) {
            sendNameSync(player, "");
        }
    }
    /**
     * Static state outlives a server instance in one process, so stopping resets it, observation
     * counter included.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) {
        COPIED_ABILITY.clear();
        COOLDOWNS.clear();
        tickCounter = 0;
    }
}
