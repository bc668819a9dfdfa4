/*
 * Roots players for a number of server ticks by attaching one fixed attribute modifier and
 * counting the lock down per player. lock records the remaining ticks in a static map keyed by
 * player UUID and attaches the modifier. The END phase of each server tick decrements every count
 * and, once a count reaches zero, removes both the entry and the modifier. unlock does both at
 * once and is called from the logout, death and dimension-change handlers, while server stop only
 * empties the map.
 */
package com.zenrolio.bluelocksoccer.ability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side per-tick movement lock for abilities that root the player in place.
 *
 * <p>The lock is a movement speed modifier that multiplies speed to zero; it is removed when the
 * lock expires, or on logout, death, dimension change and server stop.
 *
 * <p>Re-locking while already locked keeps max(existing, new) ticks.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class AbilityMovementLock {

    /**
     * A fixed id lets lock test whether the modifier is already present, and lets unlock and
     * expiry remove it by that id.
     */
    private static final UUID LOCK_MODIFIER_ID = UUID.fromString("8e3d1a2b-4f6c-4a1e-9b2d-6c7f8a9b0c1d");
    /**
     * MULTIPLY_TOTAL scales the total by (1 + amount), so -1.0 gives a factor of 0: for example,
     * 0.1 * (1 - 1.0) = 0.
     */
    private static final AttributeModifier ZERO_SPEED_MODIFIER = new AttributeModifier(LOCK_MODIFIER_ID, "redkey_ability_lock",-1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Remaining lock ticks per player UUID. The map is static, so it persists across servers in
     * the same JVM unless cleared.
     */
    private static final Map<UUID, Integer> LOCKED_TICKS = new HashMap<>();

    public static void lock(ServerPlayer player, int durationTicks) {
        if (durationTicks <= 0) return;
        // Keeps the longer lock: with 10 ticks left, lock(player, 5) stays at 10, while
        // lock(player, 20) raises it to 20. A duration of zero or less has already returned above,
        // without touching an existing lock.
        LOCKED_TICKS.merge(player.m_20148_(), durationTicks, Math::max);
        AttributeInstance attr = player.m_21051_(Attributes.f_22279_);
        // The modifier is attached only when absent, so re-locking extends the count and never
        // adds a second copy.
        if(attr != null && attr.m_22111_(LOCK_MODIFIER_ID) == null) {attr.m_22118_(ZERO_SPEED_MODIFIER);}
    }

    public static void unlock(ServerPlayer player) {
        LOCKED_TICKS.remove(player.m_20148_());
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if(speed != null) speed.m_22120_(LOCK_MODIFIER_ID);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if(e.getEntity() instanceof ServerPlayer player){unlock(player);}
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) unlock(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) unlock(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e){
        LOCKED_TICKS.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counts down once per server tick, in the END phase, and skips all work when nobody is
        // locked.
        if(event.phase != TickEvent.Phase.END || LOCKED_TICKS.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if(server == null) return;

        // A lock of 3 ticks reads 2, 1 and then 0 after three END phases, and is removed on the
        // third.
        LOCKED_TICKS.replaceAll((id, ticks) -> ticks - 1);

        //expired locks — filter what finished and remove the speed modifier by UUID
        List<UUID> expired = LOCKED_TICKS.entrySet().stream().filter(entry -> entry.getValue() <= 0).map(Map.Entry::getKey).toList();
        // Expired ids are collected into a list first, so the removals below never happen while
        // the map is being streamed.
        for(UUID id : expired){
            LOCKED_TICKS.remove(id);
            ServerPlayer player = server.m_6846_().m_11259_(id);
            // If the player is no longer online, the lookup returns null and only the count is
            // dropped; the modifier is not touched here.
            if(player != null){AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_); if(speedAttr!=null) speedAttr.m_22120_(LOCK_MODIFIER_ID);}
        }
    }
}
