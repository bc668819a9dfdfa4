/*
 * Implements a two-stage shot. One press schedules a forward kick CONTACT_TICKS later, and a
 * second press within DOUBLE_PRESS_WINDOW_TICKS replaces it with a backheel kick behind the
 * player. A Preparation entry links the first press to the second press and to the tick handler,
 * which poses the ball in front of the player during the windup. Cooldowns and preparations live
 * in static maps keyed by player id; they are counted down and pruned each server tick and cleared
 * on logout, dimension change, death and server stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public final class DirectShotAbility {
    /**
     * CONTACT_TICKS is both the delay before the forward kick and how long the carry pose runs.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(160), CONTACT_TICKS = 8;
    private static final int DOUBLE_PRESS_WINDOW_TICKS = 7;
    private static final int BACKHEEL_CONTACT_TICKS = 7;
    private static final float BACKHEEL_FORCE_MULTIPLIER = 0.65f;
    /**
     * start is the level game time of the first press, used for both the double-press window and
     * the pose progress.
     */
    private record Preparation(ServerPlayer player, SoccerBallEntity ball, long start) {}
	private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
	private static final Map<UUID, Preparation> PREPARING = new HashMap<>();

    private DirectShotAbility() { }
    public static boolean isAuthorized(ServerPlayer player) { return AbilityPermissions.isAuthorized(player, "isagi"); }
    public static int getCooldownTicks(UUID id) { return COOLDOWNS.getOrDefault(id, 0); }
    public static void forceActivate(ServerPlayer player) { tryUse(player); }
    /**
     * forceActivate uses this same path, so it still needs permission and still respects the
     * cooldown.
     */
    public static void tryUse(ServerPlayer player) {
		if (!isAuthorized(player)) { player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true); return; }
        Preparation preparation = PREPARING.get(player.m_20148_());
        // The identity check rejects a leftover entry from an older player object with the same
        // id. For example, a first press at game time 100 and a second at 105 gives 5 ≤ 7, so a
        // backheel follows. A second press at 108 falls through to the cooldown check, which the
        // first press set, and does nothing.
        if (preparation != null && preparation.player() == player
                && player.m_9236_().m_46467_() - preparation.start() <= DOUBLE_PRESS_WINDOW_TICKS) {
            // The pending forward kick is cancelled, and no new cooldown is set, since the first
            // press already set one.
            PREPARING.remove(player.m_20148_());
            AbilityTimeline.cancel(player, "direct_shot");
            SoccerBallEntity ball = preparation.ball();
            if (!AbilityActionGuard.canTouch(player, ball, 3.0D)) return;
            AbilityTimeline.at(player, "direct_shot_back", BACKHEEL_CONTACT_TICKS,
                    () -> AbilityActionGuard.canTouch(player, ball, 3.0D), () -> {
                ShotTuning.prepareBackheel(ball);
                // Adding 180 to the yaw aims the kick behind the player at the same pitch, with
                // 0.65 of full force.
                ball.kickWithRotation(player, BACKHEEL_FORCE_MULTIPLIER, player.m_146909_(),
                        player.m_146908_() + 180.0F, false);
                finishContact(player, ball);
            });
            return;
        }
		if (getCooldownTicks(player.m_20148_()) > 0) return;
		SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (!AbilityActionGuard.canTouch(player, ball, 3.0D)) { player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true); return; }
        // The cooldown and the preparation are stored only when the timeline accepts the action;
        // the touch check runs again before the kick.
        if (AbilityTimeline.at(player, "direct_shot", CONTACT_TICKS,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0D), () -> {
            ShotTuning.prepare(ball, AbilityLoadout.AbilityId.DIRECT_SHOT); ball.kick(player, 1.0f, false); finishContact(player, ball);
        })) {
            COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
            PREPARING.put(player.m_20148_(), new Preparation(player, ball, player.m_9236_().m_46467_()));
        }
	}

    /**
     * Both kicks end here: the ball gets the shot visual, the player lets go of it, and a green
     * flash appears just above the ball.
     */
    private static void finishContact(ServerPlayer player, SoccerBallEntity ball) {
        ball.setShotVisual(EgoStyle.ISAGI);
        BallPossessionManager.releaseBall(player);
        Fx.flash(player.m_284548_(), ball.m_20185_(),
                ball.m_20186_() + 0.18D, ball.m_20189_(), 0x84D94B, 0.8f, 0.25F, 4);
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // With no server the whole tick is skipped, so cooldowns do not count down.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        COOLDOWNS.replaceAll((id, t) -> t - 1);
        // Syncs on every fifth tick and at zero or below, with the value clamped at 0, so the
        // final 0 reaches the client before removal.
        COOLDOWNS.forEach((id, t) -> { ServerPlayer target = server.m_6846_().m_11259_(id); if (target != null && (t % 5 == 0 || t <= 0))
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                new AbilityCooldownSyncPacket("direct_shot", Math.max(0, t))); });
		COOLDOWNS.values().removeIf(t -> t <= 0);
		for (Iterator<Preparation> it = PREPARING.values().iterator(); it.hasNext();) {
            Preparation preparation = it.next();
            ServerPlayer p = preparation.player(); SoccerBallEntity ball = preparation.ball();
            long age = p.m_9236_().m_46467_() - preparation.start();
            // The entry stays only while the same player object is online and can still touch the
            // ball. Otherwise the pending kick is cancelled and the entry dropped.
            if (server.m_6846_().m_11259_(p.m_20148_()) == p && AbilityActionGuard.canTouch(p, ball, 3.0D)) {
                if (age >= CONTACT_TICKS) { it.remove(); continue; }
                // The pose uses yaw only, so pitch does not tilt it. Over the windup the ball
                // moves from 0.55 to 0.65 forward and from 0.05 to 0.33 up; at age 4, a phase of
                // 0.5 gives 0.60 forward and 0.19 up.
                Vec3 forward = Vec3.m_82498_(0.0F, p.m_146908_());
                double phase = age / (double) CONTACT_TICKS;
                ball.setCarryPose(p, forward.m_82490_(0.55D + phase * 0.10D).m_82520_(0.0D, 0.05D + phase * 0.28D, 0.0D));
            } else { AbilityTimeline.cancel(p, "direct_shot"); it.remove(); }
        }
	}

	private static void clear(UUID id) { PREPARING.remove(id); COOLDOWNS.remove(id); }
	@SubscribeEvent public static void logout(final PlayerEvent.PlayerLoggedOutEvent e) { clear(e.getEntity().m_20148_()); }
	@SubscribeEvent public static void dimension(final PlayerEvent.PlayerChangedDimensionEvent e) { clear(e.getEntity().m_20148_()); }
	/**
	 * This event fires for any living entity; an id with no entries leaves both maps unchanged.
	 */
	@SubscribeEvent public static void death(final LivingDeathEvent e) { clear(e.getEntity().m_20148_()); }
	@SubscribeEvent public static void stopped(final ServerStoppedEvent e) { PREPARING.clear(); COOLDOWNS.clear(); }
}
