/*
 * Runs a short scripted dash for authorized players who are not holding the ball, and tracks its
 * cooldown. Activation stores a Dash in ACTIVE and a cooldown in COOLDOWNS. The END-phase server
 * tick then counts the cooldowns down and syncs them to the client. For each live dash it also
 * overwrites the player's horizontal velocity with the SPEED entry for the number of ticks since
 * the dash started. A dash ends when it runs past the speed table or fails its validity check, and
 * the lifecycle handlers drop per-player state on logout, death, dimension change and server stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * Isagi's off-the-ball dash. The player's horizontal velocity is driven
 * directly each tick along a speed curve: slow start, peak mid-dash,
 * slow finish.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class OffTheBallMovementAbility {

    private static final int COOLDOWN_TICKS = com.zenrolio.bluelocksoccer.ability.CooldownScale.of(120);
    // Per-tick horizontal speeds (blocks/tick) over the dash.
    private static final double[] SPEED = {0.25, 1.0, 1.75, 2.0, 2.0, 1.75, 1.0, 0.25};
    /**
     * Remaining cooldown ticks per player; entries are removed once they reach zero, so a missing
     * key reads as ready through getOrDefault.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Holds at most one dash per player: activating again replaces the entry and restarts the
     * speed curve from index 0.
     */
    private static final Map<UUID, Dash> ACTIVE = new HashMap<>();

    /**
     * forward is captured once at activation with zero pitch, so turning mid-dash does not steer
     * it; start is the level game time that the tick uses to index SPEED.
     */
    private record Dash(ServerPlayer player, Vec3 forward, long start) {}

    private OffTheBallMovementAbility() {
    }

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "isagi");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // Only a zero reading (no entry) lets the dash start; the state checks in activate still
        // apply after this.
        if (getCooldownTicks(player.m_20148_()) == 0) activate(player);
    }

    /**
     * Skips the authorization and cooldown gates but not the state checks in activate.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()
                || BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Só funciona sem estar com a bola.")), true);
            return;
        }
        ACTIVE.put(player.m_20148_(), new Dash(player,
                Vec3.m_82498_(0.0F, player.m_146908_()),
                player.m_9236_().m_46467_()));
        // The cooldown starts at activation, not when the dash ends; the immunity below spans
        // SPEED.length + 3 = 11 ticks and the animation speed factor is 15 / 8 = 1.875.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        // Tackle-immune for the whole dash (+ small buffer).
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), SPEED.length + 3);
        // Dash animation.
        PlayerAnims.play(player, PlayerAnims.id("off_ball_movement"),
                15.0f / SPEED.length, 1, 2, 20, true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, after that tick's game logic.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Every cooldown drops by one per tick, and the sync sends on multiples of 5 and on
        // reaching zero, e.g. 10 sends, 9 to 6 stay silent, 5 sends, 0 sends and is then removed.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        COOLDOWNS.forEach((id, ticks) -> {
            ServerPlayer target = server.m_6846_().m_11259_(id);
            if (target == null) return;
            if (ticks % 5 == 0 || ticks <= 0) {
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                        new AbilityCooldownSyncPacket("off_ball_movement", Math.max(0, ticks)));
            }
        });
        // Removal happens after the sync so that the final 0 reaches the client first.
        COOLDOWNS.values().removeIf(ticks -> ticks <= 0);
        Iterator<Map.Entry<UUID, Dash>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Dash dash = it.next().getValue();
            ServerPlayer player = dash.player();
            // Ticks since activation: 0 on the activation tick itself, up to 7 for the last SPEED
            // entry.
            int age = (int) (player.m_9236_().m_46467_() - dash.start());
            // The list must still return the exact player object stored in the dash, so a replaced
            // player instance for that UUID ends it; holding the ball or the f_19862_ flag also
            // ends it.
            boolean valid = server.m_6846_().m_11259_(player.m_20148_()) == player
                    && player.m_6084_() && !player.m_5833_() && !player.m_213877_()
                    && !BallPossessionManager.isDominating(player)
                    && !player.f_19862_;
            // A negative age or one past the table ends the dash too; only invalid dashes stop the
            // animation, while expired ones let it run out.
            if (!valid || age < 0 || age >= SPEED.length) {
                it.remove();
                if (!valid) {
                    PlayerAnims.stop(player, PlayerAnims.id("off_ball_movement"));
                }
                continue;
            }
            // Horizontal velocity is replaced, not added to, and the vertical component is kept;
            // over ages 0 to 7 the speeds add up to 10 blocks.
            Vec3 v = dash.forward().m_82490_(SPEED[age]);
            player.m_20334_(v.f_82479_, player.m_20184_().f_82480_, v.f_82481_);
            player.f_19864_ = true;
            // The sound plays once, on the second dash tick.
            if (age == 1) {
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12314_, SoundSource.PLAYERS, 0.6f, 1.4f);
            }
        }
    }

    /**
     * Shared by the per-player events; for a non-player death the UUID matches no entry and
     * nothing changes.
     */
    private static void clear(UUID id) {
        ACTIVE.remove(id);
        COOLDOWNS.remove(id);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { clear(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void death(LivingDeathEvent event) { clear(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { clear(event.getEntity().m_20148_()); }
    /**
     * The static maps outlive a server instance in the same process, so stopping wipes them all.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ACTIVE.clear(); COOLDOWNS.clear(); }
}
