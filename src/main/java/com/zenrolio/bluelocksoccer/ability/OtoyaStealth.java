/*
 * Gives a player two timed status effects while they control no ball and removes them early once
 * they take one. start refuses when a ball is already controlled; otherwise it records DURATION
 * ticks in ACTIVE, applies both effects for that length and plays the cue. The END-phase tick
 * counts each entry down and calls reveal when the count runs out or the player gains a ball.
 * Players no longer found are dropped without a reveal.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Otoya's Stealthy Steps: invisibility for {@link #DURATION} ticks while off
 * the ball. Ends early as soon as the player takes control of a ball.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class OtoyaStealth {

    public static final int DURATION = 80; // 4 s invisibility
    /**
     * Remaining stealth ticks per player; an entry is what lets the tick end the effects early.
     */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();

    private OtoyaStealth() {
    }

    /**
     * Returns false with no side effects while a ball is controlled; calling it again during
     * stealth resets the count to DURATION.
     */
    static boolean start(ServerPlayer player) {
        if (BallPossessionManager.getControlledBall(player.m_20148_()) != null) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("§7Stealthy Steps só funciona sem a bola.")), true);
            return false;
        }
        ACTIVE.put(player.m_20148_(), DURATION);
        // Both effects last exactly DURATION ticks, so they end together with the ACTIVE
        // countdown.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, DURATION, 0, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, DURATION, 0, false, false, true));
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8f, 1.2f);
        Fx.shockwave(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                0x6C4DCC, 0.35f, 0.6f, 8);
        // DURATION / 20 gives 80 / 20 = 4 seconds at 20 ticks per second.
        player.m_5661_(Component.m_237113_(
                Lang.tr("§8§lStealthy Steps: §7invisível por ") + (DURATION / 20) + "s"),
                true);
        return true;
    }

    /**
     * Removes both effects directly, which is what ends stealth before they would expire on their
     * own.
     */
    private static void reveal(ServerPlayer player) {
        player.m_21195_(MobEffects.f_19609_);
        player.m_21195_(MobEffects.f_19596_);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12054_, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Skips all work while nobody is in stealth.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Iterator<Map.Entry<UUID, Integer>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            // Without a server every lookup yields null, so all entries are dropped.
            ServerPlayer player = server == null ? null
                    : server.m_6846_().m_11259_(entry.getKey());
            // Starting from 80, the 80th tick yields 0 and triggers reveal.
            int left = entry.getValue() - 1;
            // With no entity to act on, the entry is removed without a reveal.
            if (player == null) {
                it.remove();
                continue;
            }
            if (left <= 0 || BallPossessionManager.getControlledBall(player.m_20148_()) != null) {
                it.remove();
                reveal(player);
            } else {
                entry.setValue(left);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The entry is removed without a reveal.
        ACTIVE.remove(event.getEntity().m_20148_());
    }

}
