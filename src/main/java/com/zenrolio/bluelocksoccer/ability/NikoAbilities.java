/*
 * Provides three ability actions: a lunging header, a body block on an opposing ball carrier, and
 * a timed hitbox bonus. It also holds the per-tick upkeep for the last two. header and bodyBlock
 * choose a ball or carrier now and pass the delayed effect to AbilityTimeline.at; watchtower takes
 * effect at once. Active state lives in two static maps holding absolute end times: BARS, keyed by
 * the blocked carrier, and WATCHTOWER, keyed by the user and read by hitboxBonus. The server-tick
 * handler expires both and pulls blocked carriers back in front of their blocker.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.Comparator;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public final class NikoAbilities {
    /**
     * Ticks from activation to contact in the header timeline.
     */
    public static final int HEADER_CONTACT = 5;
    /**
     * One duration shared by the bar entry, the effect on the carrier and the blocker's tackle
     * immunity.
     */
    public static final int BLOCK_TICKS = 50;
    /**
     * 160 ticks, shown to the player as 160 / 20 = 8 seconds.
     */
    public static final int WATCHTOWER_TICKS = 160;

    private static final double HEADER_RANGE = 5.0D;
    private static final double BLOCK_RANGE = 3.5D;
    private static final double BLOCK_TETHER = 1.6D;

    /**
     * until is the absolute game time at which the block ends.
     */
    private record Bar(ServerPlayer niko, ServerPlayer carrier, long until) {}

    /**
     * Keyed by carrier UUID, so a new block on the same carrier replaces the previous one.
     */
    private static final Map<UUID, Bar> BARS = new HashMap<>();
    private static final Map<UUID, Long> WATCHTOWER = new HashMap<>();

    private NikoAbilities() {}

    /**
     * Returns 1.5 while the stored time is still ahead and 0 otherwise. The time comparison stays
     * correct even if tick has not yet removed an expired entry.
     */
    public static double hitboxBonus(ServerPlayer player) {
        Long until = WATCHTOWER.get(player.m_20148_());
        return until != null && player.m_9236_().m_46467_() < until ? 1.5D : 0.0D;
    }

    /**
     * Picks the closest ball in the box grown by HEADER_RANGE that is not removed, not held by a
     * goalkeeper and less than 2.6 above the player's feet (there is no lower limit). It must also
     * be in front: the flattened direction to it must have a dot product above 0.35 with the
     * flattened look, which is roughly within 69 degrees.
     */
    static boolean header(ServerPlayer player, AbilityLoadout.AbilityId id) {
        Vec3 flatLook = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        SoccerBallEntity ball = player.m_9236_().m_6443_(SoccerBallEntity.class,
                        player.m_20191_().m_82400_(HEADER_RANGE),
                        b -> !b.m_213877_() && !b.isGoalkeeperHeld()
                                && b.m_20186_() - player.m_20186_() < 2.6D
                                && b.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                                        .m_82541_().m_82526_(flatLook) > 0.35D)
                .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola na frente pra se jogar.")), true);
            return false;
        }

        Vec3 toBall = ball.m_20182_().m_82546_(player.m_20182_());
        Vec3 flat = toBall.m_82542_(1, 0, 1).m_82541_();
        // Lunge strength grows with distance, capped at 5. At distance 2 the horizontal factor is
        // 0.30 + 0.20 = 0.50; at 5 it is 0.80. A ball 1.5 above adds (1.5 - 0.5) * 0.15 to the
        // base 0.12 vertical, giving 0.27.
        double distance = Math.min(HEADER_RANGE, toBall.m_165924_());
        // A dot product of exactly 0 counts as left. The result only selects which timeline name
        // is used.
        boolean left = flat.m_82526_(AnkleBreak.flatLeft(player)) >= 0.0D;
        player.m_20334_(flat.f_82479_ * (0.30D + distance * 0.10D),
                0.12D + Math.max(0.0D, toBall.f_82480_ - 0.5D) * 0.15D,
                flat.f_82481_ * (0.30D + distance * 0.10D));
        player.f_19864_ = true;
        // 11 ticks of immunity reach past the 5-tick contact point.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 11);
        // Yaw is captured now, so the kick follows the facing at activation rather than at
        // contact.
        float yaw = player.m_146908_();
        return AbilityTimeline.at(player, left ? "niko_header_left" : "niko_header_right", HEADER_CONTACT,
                () -> !ball.m_213877_(), () -> {
                    Vec3 head = player.m_20182_().m_82520_(0, 1.1D, 0);
                    // Measured from a point 1.1 above the feet. A miss only shows a message,
                    // because the timeline has already been started.
                    if (ball.m_20182_().m_82554_(head) > 2.4D || ball.isGoalkeeperHeld()) {
                        player.m_5661_(Component.m_237113_(Lang.tr("§7Errou a cabeçada.")), true);
                        return;
                    }
                    // Whoever controls the ball loses it before the kick, which lets the header
                    // take the ball from a carrier.
                    UUID controller = BallPossessionManager.getControllerId(ball);
                    if (controller != null) {
                        ServerPlayer holder = player.m_20194_().m_6846_().m_11259_(controller);
                        if (holder != null) {
                            BallPossessionManager.releaseBall(holder);
                        }
                    }
                    ShotTuning.prepare(ball, id);
                    ball.kickWithRotation(player, 1.25F, -18.0F, yaw, false);
                    BallPossessionManager.releaseBall(player);
                    player.m_9236_().m_5594_(null, ball.m_20183_(), SoundEvents.f_12314_,
                            SoundSource.PLAYERS, 1.2F, 0.8F);
                });
    }

    /**
     * Looks within BLOCK_RANGE for an opponent who controls a ball and is in front (flattened dot
     * product of at least 0.20 with the look). The nearest one wins. best starts at 12.25, so
     * anyone at 3.5 or farther, such as in the box corners, is skipped.
     */
    static boolean bodyBlock(ServerPlayer player, AbilityLoadout.AbilityId id) {
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        ServerPlayer carrier = null;
        double best = BLOCK_RANGE * BLOCK_RANGE;
        for (ServerPlayer candidate : player.m_284548_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(BLOCK_RANGE), other -> other != player
                        && other.m_6084_() && !other.m_5833_()
                        && !TeamManager.isSameTeam(player, other)
                        && BallPossessionManager.getControlledBall(other.m_20148_()) != null)) {
            Vec3 toward = candidate.m_20182_().m_82546_(player.m_20182_());
            if (toward.m_82542_(1, 0, 1).m_82541_().m_82526_(look) < 0.20D
                    || toward.m_82556_() >= best) {
                continue;
            }
            carrier = candidate;
            best = toward.m_82556_();
        }
        if (carrier == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de um adversário com a bola na sua frente.")), true);
            return false;
        }

        // A final copy is needed for the lambdas below.
        final ServerPlayer target = carrier;
        return AbilityTimeline.at(player, RosterBallActions.name(id), 3,
                () -> target.m_6084_() && target.m_20280_(player) < 20.25D, () -> {
                    // The bar ends BLOCK_TICKS after contact, measured in the user's level time.
                    BARS.put(target.m_20148_(), new Bar(player, target, player.m_9236_().m_46467_() + BLOCK_TICKS));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, BLOCK_TICKS, 2, false, false, true));
                    target.m_6858_(false);
                    BallPossessionManager.grantTackleImmunity(player.m_20148_(), BLOCK_TICKS);
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12316_,
                            SoundSource.PLAYERS, 1.0F, 0.7F);
                    target.m_5661_(Component.m_237113_(Lang.tr("§bBarrado pelo Niko!")), true);
                });
    }

    /**
     * Always succeeds. Using it again resets the end time to now + 160 rather than adding to it.
     */
    static boolean watchtower(ServerPlayer player, AbilityLoadout.AbilityId id) {
        WATCHTOWER.put(player.m_20148_(), player.m_9236_().m_46467_() + WATCHTOWER_TICKS);
        ShotFx.lighthouse(player, WATCHTOWER_TICKS);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.3F);
        player.m_5661_(Component.m_237113_(Lang.tr("§bTorre de Vigia: hitbox maior por ")
                + WATCHTOWER_TICKS / 20 + "s"), true);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, and skips all work when no bar or watchtower is active.
        if (event.phase != TickEvent.Phase.END || (BARS.isEmpty() && WATCHTOWER.isEmpty())) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // One timestamp is used for every entry this tick.
        long now = server.m_129783_().m_46467_();
        WATCHTOWER.values().removeIf(until -> now >= until);

        Iterator<Bar> bars = BARS.values().iterator();
        while (bars.hasNext()) {
            Bar bar = bars.next();
            ServerPlayer niko = bar.niko();
            ServerPlayer carrier = bar.carrier();
            // A bar ends when it expires, when either player is not alive, when they are in
            // different levels, or when the carrier no longer controls a ball.
            if (now >= bar.until() || !niko.m_6084_() || !carrier.m_6084_()
                    || niko.m_9236_() != carrier.m_9236_()
                    || BallPossessionManager.getControlledBall(carrier.m_20148_()) == null) {
                bars.remove();
                continue;
            }
            // Pull the carrier back toward the spot just in front of Niko
            Vec3 bodyLine = niko.m_20182_().m_82549_(niko.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(1.1D));
            Vec3 off = carrier.m_20182_().m_82546_(bodyLine).m_82542_(1, 0, 1);
            // Force applies only beyond 1.6 blocks horizontally. Example: an offset of 2.6 exceeds
            // it by 1.0 and gives a push of 0.5 back toward the spot. Vertical velocity is kept.
            if (off.m_82553_() > BLOCK_TETHER) {
                Vec3 push = off.m_82541_().m_82490_(-(off.m_82553_() - BLOCK_TETHER) * 0.5D);
                carrier.m_20334_(push.f_82479_, carrier.m_20184_().f_82480_, push.f_82481_);
                carrier.f_19864_ = true;
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the bar where the leaving player is the carrier, plus their watchtower. Bars
        // they started as blocker end through the checks in tick.
        BARS.remove(event.getEntity().m_20148_());
        WATCHTOWER.remove(event.getEntity().m_20148_());
    }
}
