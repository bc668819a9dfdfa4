/*
 * Schedules at most one delayed ability action per player and fires it once the level's tick value
 * reaches its due point. Callers queue an action through `at`, which refuses busy or ineligible
 * players and starts the ability's animation. Each server tick rechecks every pending action:
 * failed checks cancel it, which stops the animation and runs its optional `onCancel`, and due
 * actions run `execute`. Logout, dimension change and death cancel everything queued for that
 * player, and server stop drops the whole queue.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Short attack timeline with all conditions rechecked when it becomes due. */
@Mod.EventBusSubscriber(modid = "redkey")
public final class AbilityTimeline {
    /**
     * Records compare by value, so a player and ability pair maps to exactly one entry in
     * `PENDING`.
     */
    private record Key(UUID player, String ability) {}
    /**
     * `dimension` is captured at scheduling time and compared each tick, `contact` is the tick
     * value at which `execute` runs, and `onCancel` may be null.
     */
    private record Action(ServerPlayer player, ResourceKey<Level> dimension, long contact, BooleanSupplier valid, Runnable execute, Runnable onCancel) {}
    private static final Map<Key, Action> PENDING = new HashMap<>();

    private AbilityTimeline() {}

    public static boolean isBusy(UUID player) {
        // Scans every pending key, so a player with any ability queued counts as busy, and `at`
        // then refuses a second one.
        return PENDING.keySet().stream().anyMatch(key -> key.player().equals(player));
    }

    public static boolean isPending(UUID player, String ability) {
        return PENDING.containsKey(new Key(player, ability));
    }

    public static boolean at(ServerPlayer sp, String ability, int delayTicks, BooleanSupplier valid, Runnable execute) {
        return at(sp, ability, delayTicks, valid, execute, null);
    }

    public static boolean at(ServerPlayer sp, String ability, int delayTicks,
                             BooleanSupplier valid, Runnable execute, Runnable onCancel) {
        Key key = new Key(sp.m_20148_(), ability);
        // A refused request returns false before anything is stored or animated.
        if (isBusy(sp.m_20148_()) || !sp.m_6084_() || sp.m_5833_()
                || ConfrontoHeroicoAbility.isParticipant(sp.m_20148_())) {
            return false;
        }
        // The due value is the current `m_46467_` value plus the delay clamped to at least 1; at
        // 500 a delay of 0 gives 501 and a delay of 6 gives 506.
        PENDING.put(key, new Action(sp, sp.m_9236_().m_46472_(),
                sp.m_9236_().m_46467_() + Math.max(1, delayTicks), valid, execute, onCancel));
        // The fourth argument is the delay clamped to 1..3, so a delay of 6 passes 3 and a delay
        // of 0 passes 1.
        PlayerAnims.play(sp, PlayerAnims.id(ability), 1f, Math.min(3, Math.max(1, delayTicks)), 3, 20, true);
        return true;
    }

    public static void cancel(ServerPlayer sp, String ability) {
        // Removing before running `onCancel` means a repeated call finds nothing and does nothing.
        Action action = PENDING.remove(new Key(sp.m_20148_(), ability));
        if (action != null) {
            PlayerAnims.stop(sp, PlayerAnims.id(ability));
            if (action.onCancel() != null) action.onCancel().run();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase makes the loop run once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Callbacks run after the loop so that `execute` or `onCancel` may call `at` or `cancel`
        // without a ConcurrentModificationException on `PENDING`.
        List<Action> ready = new ArrayList<>();
        List<Map.Entry<Key, Action>> cancelled = new ArrayList<>();
        var it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Action action = entry.getValue();
            ServerPlayer sp = action.player();
            // The player-list lookup must return this very object, so a player who reconnects gets
            // a new object and the old action is cancelled.
            boolean present = sp.m_20194_() != null && sp.m_20194_().m_6846_().m_11259_(sp.m_20148_()) == sp;
            // The `valid` supplier is checked before the due test, so an action that is due on
            // this tick still runs only if it is valid now.
            if (!present || !sp.m_6084_() || sp.m_213877_() || sp.m_5833_() || ConfrontoHeroicoAbility.isParticipant(sp.m_20148_())
                    || sp.m_9236_().m_46472_() != action.dimension() || !action.valid().getAsBoolean()) {
                it.remove();
                cancelled.add(Map.entry(entry.getKey(), action));
            } else if (sp.m_9236_().m_46467_() >= action.contact()) {
                it.remove();
                ready.add(action);
            }
        }
        cancelled.forEach(entry -> {
            Action action = entry.getValue();
            PlayerAnims.stop(action.player(), PlayerAnims.id(entry.getKey().ability()));
            if (action.onCancel() != null) action.onCancel().run();
        });
        ready.forEach(action -> action.execute().run());
    }

    /**
     * Matching entries are copied into a list first because the public `cancel` removes from
     * `PENDING`, which would break an open stream over it.
     */
    private static void cancel(UUID player) {
        List<Map.Entry<Key, Action>> removed = PENDING.entrySet().stream().filter(e -> e.getKey().player().equals(player))
            .map(e -> Map.entry(e.getKey(), e.getValue())).toList();
        removed.forEach(e -> cancel(e.getValue().player(), e.getKey().ability()));
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { cancel(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { cancel(e.getEntity().m_20148_()); }
    /**
     * This fires for every living entity; non-player ids match no key and nothing happens.
     */
    @SubscribeEvent public static void death(LivingDeathEvent e) { cancel(e.getEntity().m_20148_()); }
    /**
     * The queue is cleared without stopping animations or running any `onCancel`.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent ignored) { PENDING.clear(); }
}
