/*
 * Carries out ball-touching roster abilities (shots, passes, traps, saves). Each one first finds a
 * reachable ball, then schedules the real touch through AbilityTimeline at the ability's contact
 * tick, with a guard that is checked again at that moment. Two static maps hold follow-up state
 * that tick() advances. RELAYS lets a one-two receiver play the ball back to the sender, and
 * CATCHES keeps a caught ball posed in front of the keeper for a short time. clear(UUID) drops
 * that state for one player and clear() drops all of it.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.registry.ModSounds;
import com.zenrolio.bluelocksoccer.vfx.EgoFxOptions;
import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.FxShape;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

final class RosterBallActions {
    /**
     * A pending one-two pass; expires is a deadline in m_46467_ time, and tick() drops the relay
     * once that time is passed.
     */
    private record Relay(ServerPlayer sender, ServerPlayer receiver, SoccerBallEntity ball, long expires) {}
    private static final Map<UUID, Relay> RELAYS = new HashMap<>();
    /**
     * A ball held in front of the keeper after a BEAR_REFLEX catch; until is the m_46467_ time at
     * which tick() lets go of it.
     */
    private record CatchPose(ServerPlayer player, SoccerBallEntity ball, long until) {}
    private static final Map<UUID, CatchPose> CATCHES = new HashMap<>();
    /**
     * Force and contact tick for the backspin shot that upgradeBackspin swaps in for a pending
     * BACKSPIN pass.
     */
    static final float BACKSPIN_SHOT_FORCE = 1.3f;
    static final int BACKSPIN_SHOT_CONTACT = 8;

    private RosterBallActions() {}

    /**
     * Contact tick passed to AbilityTimeline.at, meaning how many ticks into the animation the
     * ball is struck; any ability not listed strikes at 4. save() ignores this table and uses 2.
     */
    static int contact(AbilityLoadout.AbilityId id) {
        return switch (id) {
            case KAISER_IMPACT, LAZY_GENIUS, GYRO_SHOT, ONE_TWO_RELAY -> 6;
            case KAISER_VOLLEY, ACCELERATED_SHOT -> 5;
            case CHILLING_PASS, SHURIKEN_SHOT, BACKSPIN, ELASTIC_PASS, GEAR_DRIVE -> 8;
            case BURST_SHOT, GEAR_PASS, YIN_YANG_PASS, WILD_CLEARANCE -> 7;
            case POWER_DRIVE -> 12;
            case SAMBA_SHOT -> 11;
            case ACROBAT_SAVE, WORLD_CLASS_CONTROL, BEAR_REFLEX -> 2;
            default -> 4;
        };
    }

    /**
     * The lower-case enum name serves as both the animation name and the timeline key, e.g.
     * KAISER_IMPACT gives kaiser_impact.
     */
    static String name(AbilityLoadout.AbilityId id) { return id.name().toLowerCase(Locale.ROOT); }

    /**
     * Spark particle options tinted with the palette of the player's equipped character.
     */
    static EgoFxOptions particle(ServerPlayer player) {
        return EgoFxOptions.of(FxShape.SPARK, EgoPalette.character(AbilityPermissions.getEquippedCharacter(player)), 0.42f, 0.12f, 8);
    }

    /**
     * Prefers the ball the player already controls if canTouch accepts it at this range. Otherwise
     * it picks the nearest touchable ball inside the player's box grown by range, or returns null
     * when there is none.
     */
    static SoccerBallEntity available(ServerPlayer player, double range) {
        SoccerBallEntity held = BallPossessionManager.getControlledBall(player.m_20148_());
        if (AbilityActionGuard.canTouch(player, held, range)) return held;
        return player.m_9236_().m_6443_(SoccerBallEntity.class, player.m_20191_().m_82400_(range),
                b -> AbilityActionGuard.canTouch(player, b, range)).stream()
                .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /**
     * Returns false when no ball is reachable or KAISER_VOLLEY refuses it; otherwise returns the
     * result of AbilityTimeline.at. The kick runs later, and only if canTouch still holds at the
     * contact tick.
     */
    static boolean shot(ServerPlayer player, AbilityLoadout.AbilityId id, float force, boolean curve, int direction, double range) {
        SoccerBallEntity ball = available(player, range);
        if (ball == null) return false;
        // KAISER_VOLLEY refuses the ball when m_20096_ is true or when the ball's height is less
        // than 0.45 above the player's.
        if (id == AbilityLoadout.AbilityId.KAISER_VOLLEY && (ball.m_20096_() || ball.m_20186_() < player.m_20186_() + 0.45D)) return false;
        // Only TWO_FOOT_FINISH with a negative direction plays the mirrored _left animation.
        boolean left = id == AbilityLoadout.AbilityId.TWO_FOOT_FINISH && direction < 0;
        String anim = name(id) + (left ? "_left" : "");
        return AbilityTimeline.at(player, anim, contact(id),
            () -> AbilityActionGuard.canTouch(player, ball, range),
            () -> {
                ShotTuning.prepare(ball, id);
                // A direction of 0 is treated as 1, so a curve shot never gets a zero bend
                // direction.
                if (curve) ball.curveKickWithDirection(player, force, direction == 0 ? 1 : direction, particle(player), true);
                else ball.kick(player, force, false);
                if (id == AbilityLoadout.AbilityId.GYRO_SHOT) ball.setTopspinShot();
                if (id == AbilityLoadout.AbilityId.KAISER_IMPACT) {
                    player.m_9236_().m_5594_(null, ball.m_20183_(), ModSounds.SHOT_BOOM.get(), SoundSource.PLAYERS, 3f, 1.05f);
                    player.m_9236_().m_5594_(null, ball.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 1.2f);
                }
                // Possession is released only after the ball has been kicked and any sounds have
                // played.
                BallPossessionManager.releaseBall(player);
            });
    }

    static boolean pass(ServerPlayer player, AbilityLoadout.AbilityId id, double radius, float force, int homingTicks) {
        SoccerBallEntity ball = available(player, 3.0D);
        // LAZY_GENIUS uses a dot limit of -1, which accepts a teammate in any direction; other
        // passes need one within the look cone (dot at least 0.2). At contact, the guard checks
        // again that the target is alive, not spectating, in the same level and team, within
        // radius and in sight.
        ServerPlayer target = teammate(player, radius, id == AbilityLoadout.AbilityId.LAZY_GENIUS ? -1.0D : 0.2D);
        if (ball == null || target == null) return false;
        return AbilityTimeline.at(player, name(id), contact(id),
            () -> AbilityActionGuard.canTouch(player, ball, 3.0) && target.m_6084_() && !target.m_5833_()
                && target.m_9236_() == player.m_9236_() && TeamManager.isSameTeam(player, target)
                && player.m_20280_(target) <= radius * radius && player.m_142582_(target),
            () -> {
                ball.kickWithHoming(player, target.m_20148_(), homingTicks, force, particle(player));
                // MOON_PASS adds 0.45 of upward velocity on top of the homing kick, lofting the
                // pass.
                if (id == AbilityLoadout.AbilityId.MOON_PASS) ball.m_20256_(ball.m_20184_().m_82520_(0, 0.45D, 0));
                if (id == AbilityLoadout.AbilityId.BACKSPIN) ball.setBackspinPass();
                // Records the pass so tick() can play it back; the relay expires homingTicks after
                // the kick, and a later relay from the same sender replaces it.
                if (id == AbilityLoadout.AbilityId.ONE_TWO_RELAY) RELAYS.put(player.m_20148_(), new Relay(player, target, ball, player.m_9236_().m_46467_() + homingTicks));
            });
    }

    /**
     * Unlike pass(), this never fails for lack of a teammate. The target is chosen up front but
     * validated only at contact, and without a valid target the ball is kicked straight at 85%
     * force.
     */
    static boolean backspin(ServerPlayer player, double radius, float force, int homingTicks) {
        SoccerBallEntity ball = available(player, 3.0D);
        if (ball == null) return false;
        ServerPlayer target = teammate(player, radius, 0.2D);
        return AbilityTimeline.at(player, name(AbilityLoadout.AbilityId.BACKSPIN), contact(AbilityLoadout.AbilityId.BACKSPIN),
            () -> AbilityActionGuard.canTouch(player, ball, 3.0),
            () -> {
                if (target != null && target.m_6084_() && target.m_9236_() == player.m_9236_()
                        && TeamManager.isSameTeam(player, target)
                        && player.m_20280_(target) <= radius * radius
                        && player.m_142582_(target)) {
                    ball.kickWithHoming(player, target.m_20148_(), homingTicks, force, particle(player));
                    ball.setBackspinPass();
                } else {
                    ball.kick(player, force * 0.85f, false);
                }
                BallPossessionManager.releaseBall(player);
            });
    }

    static boolean upgradeBackspin(ServerPlayer player) {
        // Returns false only if no BACKSPIN is pending or no ball is reachable. Otherwise it
        // cancels the pass and returns true even if the new timeline entry did not start; the
        // message appears only when it did.
        if (!AbilityTimeline.isPending(player.m_20148_(), name(AbilityLoadout.AbilityId.BACKSPIN))) return false;
        SoccerBallEntity ball = available(player, 3.0D);
        if (ball == null) return false;
        AbilityTimeline.cancel(player, name(AbilityLoadout.AbilityId.BACKSPIN));
        boolean started = AbilityTimeline.at(player, "backspin_shot", BACKSPIN_SHOT_CONTACT,
            () -> AbilityActionGuard.canTouch(player, ball, 3.0),
            () -> {
                ball.kick(player, BACKSPIN_SHOT_FORCE, false);
                ball.setWaveShot();
                ShotFx.armaShotAsShot(player, ball, AbilityLoadout.AbilityId.BACKSPIN);
                BallPossessionManager.releaseBall(player);
            });
        if (started) player.m_5661_(Component.m_237113_("§bBackspin Shot!"), true);
        return true;
    }

    static ServerPlayer teammate(ServerPlayer player, double range, double dotLimit) {
        // Flattens the look vector so the cone test ignores pitch.
        Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        // Of the visible, live, same-team players in range whose dot with the flattened look is at
        // least dotLimit, picks the one with the largest dot, i.e. closest to straight ahead. A
        // teammate 90° to the side scores 0, so it passes -1 but not 0.2.
        return player.m_9236_().m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(range),
                t -> t != player && t.m_6084_() && !t.m_5833_() && TeamManager.isSameTeam(player, t)
                    && player.m_20280_(t) <= range * range && player.m_142582_(t)
                    && look.m_82526_(t.m_20182_().m_82546_(player.m_20182_()).m_82541_()) >= dotLimit).stream()
            .max(Comparator.comparingDouble(t -> look.m_82526_(t.m_20182_().m_82546_(player.m_20182_()).m_82541_())))
            .orElse(null);
    }

    static boolean control(ServerPlayer player, AbilityLoadout.AbilityId id) {
        SoccerBallEntity ball = available(player, 3.0D);
        if (ball == null) return false;
        // At contact, forceClaim is tried. Only if the player really ends up controlling the ball
        // is it stopped, placed 0.5 times the look's horizontal part ahead and 0.05 up, and given
        // 20 ticks of tackle immunity.
        return AbilityTimeline.at(player, name(id), contact(id), () -> AbilityActionGuard.canTouch(player, ball, 3.0), () -> {
            BallPossessionManager.forceClaim(player, ball);
            if (BallPossessionManager.getControlledBall(player.m_20148_()) == ball) {
                ball.m_20256_(Vec3.f_82478_);
                ball.m_20219_(player.m_20182_().m_82549_(player.m_20154_().m_82542_(0.5, 0, 0.5)).m_82520_(0, 0.05, 0));
                BallPossessionManager.grantTackleImmunity(player.m_20148_(), 20);
            }
        });
    }

    static boolean save(ServerPlayer player, AbilityLoadout.AbilityId id) {
        SoccerBallEntity ball = available(player, 4.5D);
        // A save needs a free ball within 4.5 that is still moving (squared speed at least 0.01).
        if (ball == null || ball.isControlled()) return false;
        if (ball.m_20184_().m_82556_() < 0.01D) return false;
        // The dive direction is fixed now, from the ball's position at activation, not at contact.
        Vec3 toward = ball.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        return AbilityTimeline.at(player, name(id), 2,
            () -> AbilityActionGuard.canTouch(player, ball, 4.5) && !ball.isControlled(), () -> {
                // Launches the keeper toward the ball at 0.35 horizontally, with 0.4 upward for
                // BEAR_REFLEX and 0.25 for other saves.
                player.m_20256_(toward.m_82490_(0.35D).m_82520_(0, id == AbilityLoadout.AbilityId.BEAR_REFLEX ? 0.4D : 0.25D, 0));
                player.f_19864_ = true;
                if (id == AbilityLoadout.AbilityId.BEAR_REFLEX) {
                    BallPossessionManager.forceClaim(player, ball);
                    if (BallPossessionManager.getControlledBall(player.m_20148_()) == ball) {
                        // The catch pose matches the offset tick() reapplies: 0.62 of the
                        // horizontal look and 1.15 up.
                        ball.m_20219_(player.m_20182_().m_82549_(player.m_20154_().m_82542_(0.62, 0, 0.62)).m_82520_(0, 1.15, 0));
                        ball.m_20256_(Vec3.f_82478_);
                        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 12);
                        // The pose lasts 12 ticks, the same as the tackle immunity.
                        CATCHES.put(player.m_20148_(), new CatchPose(player, ball, player.m_9236_().m_46467_() + 12L));
                    }
                } else {
                    ShotTuning.prepare(ball, id);
                    // Any other save punches the ball away with force 0.75, -12, and the player's
                    // m_146908_ rotation.
                    ball.kickWithRotation(player, 0.75f, -12.0f, player.m_146908_(), false);
                }
            });
    }

    static void tick() {
        // A catch ends when the player is dead, removed or spectating, when the ball is removed or
        // in another level, when the time is past until, or when the player no longer controls
        // that ball; otherwise the ball is re-posed each tick.
        CATCHES.entrySet().removeIf(entry -> {
            CatchPose pose = entry.getValue();
            ServerPlayer player = pose.player();
            if (!player.m_6084_() || player.m_213877_() || player.m_5833_() || pose.ball().m_213877_()
                    || player.m_9236_() != pose.ball().m_9236_() || player.m_9236_().m_46467_() > pose.until()
                    || BallPossessionManager.getControlledBall(entry.getKey()) != pose.ball()) return true;
            pose.ball().setCarryPose(player, player.m_20154_().m_82542_(0.62, 0, 0.62).m_82520_(0, 1.15, 0));
            return false;
        });
        Iterator<Relay> it = RELAYS.values().iterator();
        while (it.hasNext()) {
            Relay relay = it.next();
            SoccerBallEntity ball = relay.ball();
            ServerPlayer sender = relay.sender();
            ServerPlayer receiver = relay.receiver();
            // Any broken condition drops the relay without a return pass.
            if (!sender.m_6084_() || sender.m_213877_() || !receiver.m_6084_() || receiver.m_5833_()
                    || ball.m_213877_() || ball.isControlled() || sender.m_9236_() != receiver.m_9236_()
                    || sender.m_9236_() != ball.m_9236_() || sender.m_9236_().m_46467_() > relay.expires()
                    || !TeamManager.isSameTeam(sender, receiver) || !ball.canBePlayedBy(receiver)) { it.remove(); continue; }
            // Receiver bounces the ball straight back to the sender once it arrives
            if (ball.m_20280_(receiver) < 1.44D && receiver.m_142582_(ball) && receiver.m_142582_(sender)) {
                // The return homes on the sender for 45 ticks at force 0.72. The ball must be
                // within 1.2 of the receiver (1.44 squared), and removing the entry makes each
                // relay fire at most once.
                ball.kickWithHoming(receiver, sender.m_20148_(), 45, 0.72f, particle(sender));
                PlayerAnims.playFullBody(receiver, PlayerAnims.id("one_two_relay"), 20);
                it.remove();
            }
        }
    }

    /**
     * Drops this player's catch and every relay in which they are sender or receiver.
     */
    static void clear(java.util.UUID id) {
        CATCHES.remove(id);
        RELAYS.values().removeIf(r -> r.sender().m_20148_().equals(id) || r.receiver().m_20148_().equals(id));
    }

    /**
     * Drops all relays and catches at once.
     */
    static void clear() { RELAYS.clear(); CATCHES.clear(); }
}
