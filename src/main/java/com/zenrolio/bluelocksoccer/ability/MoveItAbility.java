/*
 * Lets a player take the ball from the nearest visible teammate who is dominating it within
 * SEARCH_RADIUS. activate finds that carrier and registers takePossession with AbilityTimeline at
 * the MOVE_IT cinematic's contact tick, together with a condition that rechecks target, ball and
 * possession and a callback that sends a zero-length cutscene. Only if that registration succeeds
 * does the cooldown start and the full-length cutscene packet go to the user. Cooldowns live in a
 * static map that the server tick counts down and syncs, and that logout and server stop clear.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cinematic.CinematicSequence;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.MoveItCutscenePacket;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Isagi – Move It!
 *
 * Quando um aliado visível e próximo está com a bola, Isagi toma a posse dela
 * no momento de contato da cinemática. O aliado é empurrado para longe (KB)
 * e toca uma animação de vítima.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class MoveItAbility {

    /**
     * 400 ticks is 20 seconds at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 400;
    /**
     * Used both to size the search box and as the squared-distance limit in validTarget.
     */
    private static final double SEARCH_RADIUS = 24.0;
    private static final double VICTIM_KNOCKBACK_HORIZONTAL = 0.9;
    private static final double VICTIM_KNOCKBACK_VERTICAL = 0.35;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer p) {
        return AbilityPermissions.isAuthorized(p, "isagi");
    }

    public static int getCooldownTicks(UUID id) {
        return COOLDOWNS.getOrDefault(id, 0);
    }

    public static void tryUse(ServerPlayer player) {
        // Any remaining cooldown, or a missing permission, makes this return without a message.
        if (!isAuthorized(player) || getCooldownTicks(player.m_20148_()) != 0) return;
        activate(player);
    }

    /**
     * Skips the permission and cooldown checks, but activate still sets the cooldown on success.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        ServerPlayer target = findNearestBallCarrier(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("Nenhum aliado com a bola à vista.")), true);
            return;
        }
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(target.m_20148_());
        // A carrier that controls no ball ends the call silently, without starting the cooldown.
        if (ball == null) return;
        CinematicSequence cine = CinematicSequence.MOVE_IT;
        // The last clause aborts the steal if the target no longer controls this same ball, for
        // example after passing it. When at returns false, neither the cooldown nor the cutscene
        // is started.
        if (!AbilityTimeline.at(player, "move_it", cine.contact(),
                () -> validTarget(player, target)
                        && !ball.m_213877_()
                        && ball.m_9236_() == player.m_9236_()
                        && ball.canBePlayedBy(player)
                        && BallPossessionManager.getControlledBall(target.m_20148_()) == ball,
                () -> takePossession(player, target, ball),
                () -> cinematic(player, 0))) return;
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        cinematic(player, cine.duration());
    }

    private static void cinematic(ServerPlayer player, int ticks) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new MoveItCutscenePacket(ticks, player.m_9236_().m_46467_()));
    }

    private static void takePossession(ServerPlayer player, ServerPlayer target, SoccerBallEntity ball) {
        BallPossessionManager.forceClaim(player, ball);
        ball.m_6027_(player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_());
        ball.m_20256_(Vec3.f_82478_);
        Fx.shockwave(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 0x84D94B, 0.55f, 1.1f, 9);
        Fx.flash(player.m_284548_(), ball.m_20185_(), ball.m_20186_(), ball.m_20189_(), 0x84D94B, 0.55f, 0.6f, 4);
        player.m_9236_().m_5594_(null, ball.m_20183_(), SoundEvents.f_12641_, SoundSource.PLAYERS, 0.6f, 1.3f);
        target.m_5661_(Component.m_237113_(
                Lang.tr("Você foi forçado a passar a bola!")), true);
        // Points from the user to the target with y zeroed. Example: user at x 0, z 0 and target
        // at x 3, z 4 gives (3, 0, 4), normalised to (0.6, 0, 0.8), so the push is (0.54, 0.35,
        // 0.72).
        Vec3 away = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // When the two stand almost on the same column, the squared length is below 0.0001 and the
        // flattened, reversed m_20154_ vector of the user is used instead.
        if (away.m_82556_() < 0.0001) away = player.m_20154_().m_82542_(-1, 0, -1);
        away = away.m_82541_();
        target.m_5997_(away.f_82479_ * VICTIM_KNOCKBACK_HORIZONTAL, VICTIM_KNOCKBACK_VERTICAL,
                away.f_82481_ * VICTIM_KNOCKBACK_HORIZONTAL);
        target.f_19864_ = true;
        PlayerAnims.playFullBody(target,
                PlayerAnims.id("move_it_victim"), 20);
    }

    private static boolean validTarget(ServerPlayer p, ServerPlayer t) {
        // Comparing squared distances avoids a square root: 24 squared is 576.
        return t.m_6084_() && !t.m_213877_() && !t.m_5833_()
                && t.m_9236_() == p.m_9236_()
                && t.m_20280_(p) <= SEARCH_RADIUS * SEARCH_RADIUS
                && TeamManager.isSameTeam(p, t)
                && p.m_142582_(t);
    }

    private static ServerPlayer findNearestBallCarrier(ServerPlayer player) {
        // The inflated box is a cube, and validTarget trims it to a sphere; the minimum squared
        // distance then picks the nearest carrier.
        return player.m_284548_()
                .m_6443_(ServerPlayer.class,
                        player.m_20191_().m_82400_(SEARCH_RADIUS),
                        t -> t != player && validTarget(player, t) && BallPossessionManager.isDominating(t))
                .stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        COOLDOWNS.replaceAll((id, t) -> t - 1);
        if (s != null) {
            COOLDOWNS.forEach((id, t) -> {
                ServerPlayer p = s.m_6846_().m_11259_(id);
                // Syncs on the first tick after activation (399) and then whenever the value is a
                // multiple of 5, such as 395, 390 and so on down to 0, so the final 0 is sent
                // before removal.
                if (p != null && (t == COOLDOWN_TICKS - 1 || t % 5 == 0)) {
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("move_it", Math.max(0, t)));
                }
            });
        }
        COOLDOWNS.values().removeIf(t -> t <= 0);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Dropping the entry on logout means a player who reconnects starts with no cooldown.
        COOLDOWNS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        COOLDOWNS.clear();
    }
}
