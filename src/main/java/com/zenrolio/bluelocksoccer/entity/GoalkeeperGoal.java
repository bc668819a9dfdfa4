/*
 * Drives a goalkeeper entity. Each update either holds a captured ball and then throws it out,
 * waits out a dive, tackles a nearby ball carrier, heads for a slow loose ball in the box, or
 * slides along the goal line toward where an incoming ball will cross. Shots are handled
 * separately through tryIntercept, which takes a ball's movement segment and either catches or
 * parries it. The held ball, hold countdown, cooldown and dive countdown are shared by both paths.
 * A held ball or a running cooldown blocks new interceptions, and a running cooldown also blocks
 * tackles and collections.
 */
package com.zenrolio.bluelocksoccer.entity;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class GoalkeeperGoal extends Goal {
    /**
     * Radius around the keeper's bounding box that is scanned for incoming balls while tracking.
     */
    private static final double WATCH = 32.0D;
    /**
     * Largest sideways offset from the anchor the keeper will move to while tracking.
     */
    private static final double LATERAL_LIMIT = 2.90D;
    /**
     * A contact point within this distance of the chest is caught. It is also the furthest a
     * contact point may lie in front of the chest.
     */
    private static final double CATCH_REACH = 1.05D;
    /**
     * Contacts farther than this are ignored. Between CATCH_REACH and this distance the ball is
     * parried, unless the perfect-save roll succeeds.
     */
    private static final double SAVE_REACH = 1.85D;
    private static final double TRACKING_SPEED = 0.27D;
    private static final double BOX_WIDTH = 3.60D;
    private static final double BOX_DEPTH = 4.50D;
    private static final double TACKLE_RANGE = 1.60D;
    /**
     * Chance that a shot beyond CATCH_REACH but within SAVE_REACH is caught instead of parried.
     */
    private static final double PERFECT_SAVE_CHANCE = 0.12D;

    private final GoalkeeperEntity keeper;
    /**
     * Non-null while the keeper owns a captured ball. It is cleared on throw, on release, or when
     * the ball is removed or no longer goalkeeper-held.
     */
    private SoccerBallEntity held;
    /**
     * Counts down while holding: at 5 the pose changes, and at 0 the ball is thrown.
     */
    private int holdTicks;
    /**
     * Set after a catch, tackle or parry. While above zero, it blocks tackles, loose-ball
     * collection and interceptions.
     */
    private int cooldown;
    /**
     * Set to 7 after a parry so the dive velocity is not overwritten by tracking.
     */
    private int diveTicks;

    public GoalkeeperGoal(GoalkeeperEntity keeper) {
        this.keeper = keeper;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() { return true; }

    @Override
    public boolean m_8045_() { return true; }

    @Override
    public boolean m_183429_() { return true; }

    /**
     * Gives up any held ball with zero velocity so a ball is not left held by an inactive keeper.
     */
    @Override
    public void m_8041_() { releaseHeldBall(); }

    @Override
    public void m_8037_() {
        // Decremented before any early return, so the cooldown keeps running while holding or
        // diving.
        if (cooldown > 0) cooldown--;
        if (held != null) {
            // Zeroes horizontal velocity but keeps vertical velocity, so the keeper stands still
            // while holding yet can still fall.
            keeper.m_20334_(0.0D, keeper.m_20184_().f_82480_, 0.0D);
            // The ball was removed or freed elsewhere, so the reference is dropped without
            // throwing.
            if (held.m_213877_() || !held.isGoalkeeperHeld()) {
                held = null;
                return;
            }
            holdTicks--;
            if (holdTicks == 5) keeper.pose(3, 10);
            if (holdTicks <= 0) {
                // Throws with the velocity chosen by distribution(), then plays the non-save
                // sound.
                held.releaseFromGoalkeeper(keeper, distribution());
                held = null;
                sound(false);
            }
            return;
        }

        if (diveTicks > 0) {
            diveTicks--;
            return;
        }

        // Tackling takes precedence over collecting, and either one returning true skips tracking
        // for this update.
        if (cooldown <= 0 && tackleCarrier()) return;
        if (cooldown <= 0 && collectLooseBall()) return;

        // Shift along the goal line towards where the earliest incoming ball will cross it
        Vec3 desired = keeper.getAnchorPosition();
        // If no ball qualifies, desired stays at the anchor, so the keeper drifts back to it. Only
        // the ball with the smallest crossing time sets the target.
        double earliest = Double.MAX_VALUE;
        for (SoccerBallEntity b : keeper.m_9236_().m_45976_(SoccerBallEntity.class, keeper.m_20191_().m_82400_(WATCH))) {
            if (!eligible(b)) continue;
            Vec3 delta = b.m_20182_().m_82546_(keeper.getAnchorPosition());
            // Positive when the ball moves against the forward axis, that is, toward the goal
            // line.
            double closing = -b.m_20184_().m_82526_(keeper.getForwardAxis());
            double depth = delta.m_82526_(keeper.getForwardAxis());
            // Balls that are slow, moving away, or already behind the line are skipped.
            if (closing < 0.04D || depth < 0.0D) continue;
            // Updates until the ball reaches the line: for example, depth 6 and closing 0.5 give
            // 12. Anything over 30 is ignored.
            double time = depth / closing;
            if (time > 30.0D || time >= earliest) continue;
            // Sideways offset of the predicted crossing point: the current offset plus the
            // velocity times the time. Crossings wider than 4.75 are skipped.
            double side = delta.m_82549_(b.m_20184_().m_82490_(time)).m_82526_(keeper.getLateralAxis());
            if (Math.abs(side) > 4.75D) continue;
            earliest = time;
            // The target is clamped to ±2.90: a predicted side of 3.5 places the keeper at 2.9.
            desired = keeper.getAnchorPosition().m_82549_(keeper.getLateralAxis().m_82490_(Math.max(-LATERAL_LIMIT, Math.min(LATERAL_LIMIT, side))));
        }
        Vec3 delta = desired.m_82546_(keeper.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        // Speed is capped at 0.27 per update: a target 1.0 away gives a 0.27 step, while one 0.1
        // away is reached at once.
        Vec3 motion = delta.m_82553_() > TRACKING_SPEED ? delta.m_82541_().m_82490_(TRACKING_SPEED) : delta;
        keeper.m_20334_(motion.f_82479_, keeper.m_20184_().f_82480_, motion.f_82481_);
        // Only overrides poses up to 1, so save poses play out. A squared speed of 0.0025 means
        // 0.05 per update.
        if (keeper.savePose() <= 1) keeper.pose(motion.m_82556_() > 0.0025D ? 1 : 0, 0);
    }

    /**
     * Aims the throw at the nearest teammate at least 4 blocks ahead and within 44. Speed grows
     * with distance: at 20 blocks it is 0.45+1.3=1.75 horizontal and 0.2+0.28=0.48 up, and both
     * caps are reached at 30 blocks. With no target, it throws straight forward at 2.3 with 0.6
     * up.
     */
    private Vec3 distribution() {
        Player target = null;
        // Starting at 44² limits targets to 44 blocks, and each accepted player shrinks the limit.
        double best = 44.0D * 44.0D;
        for (Player p : keeper.m_9236_().m_45976_(Player.class, keeper.m_20191_().m_82400_(44.0D))) {
            Vec3 d = p.m_20182_().m_82546_(keeper.m_20182_());
            if (p.m_5833_() || d.m_82526_(keeper.getForwardAxis()) < 4.0D || d.m_82556_() > best) continue;
            if (!keeper.isTeammate(p)) continue;
            best = d.m_82556_();
            target = p;
        }
        if (target == null) return keeper.getForwardAxis().m_82490_(2.3D).m_82520_(0.0D, 0.6D, 0.0D);
        Vec3 flat = target.m_20182_().m_82546_(keeper.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        double dist = flat.m_82553_();
        return flat.m_82541_().m_82490_(Math.min(2.4D, 0.45D + dist * 0.065D)).m_82520_(0.0D, Math.min(0.62D, 0.2D + dist * 0.014D), 0.0D);
    }

    /**
     * The box test uses the ball's position, not the player's. Possession is released before
     * capture is attempted. If the capture fails, the player has already lost the ball and the
     * loop moves on to other players.
     */
    private boolean tackleCarrier() {
        for (ServerPlayer p : keeper.m_9236_().m_45976_(ServerPlayer.class, keeper.m_20191_().m_82400_(TACKLE_RANGE))) {
            SoccerBallEntity ball = BallPossessionManager.getControlledBall(p.m_20148_());
            if (ball == null || p.m_20270_(keeper) > TACKLE_RANGE || !inBox(ball.m_20182_())) continue;
            if (BallPossessionManager.isImmune(p.m_20148_())) continue;
            BallPossessionManager.releaseBall(p);
            if (ball.captureByGoalkeeper(keeper)) {
                held = ball;
                holdTicks = 22;
                keeper.pose(2, 15);
                cooldown = 32;
                sound(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the nearest eligible, slow, in-box ball within 6.5. It captures the ball when it is
     * closer than 1.10 horizontally, and otherwise steps toward it at up to 0.30. It returns true
     * while approaching too, so tracking does not override the approach.
     */
    private boolean collectLooseBall() {
        SoccerBallEntity target = null;
        double best = Double.MAX_VALUE;
        for (SoccerBallEntity b : keeper.m_9236_().m_45976_(SoccerBallEntity.class, keeper.m_20191_().m_82400_(6.5D))) {
            if (!eligible(b) || b.m_20184_().m_165924_() > 0.35D || !inBox(b.m_20182_())) continue;
            double d = b.m_20280_(keeper);
            if (d < best) { best = d; target = b; }
        }
        if (target == null) return false;
        Vec3 delta = target.m_20182_().m_82546_(keeper.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        // If the capture fails at close range, the keeper simply keeps stepping toward the ball.
        if (delta.m_82553_() < 1.10D && target.captureByGoalkeeper(keeper)) {
            held = target;
            holdTicks = 19;
            keeper.pose(2, 15);
            cooldown = 20;
            sound(true);
            return true;
        }
        Vec3 motion = delta.m_82553_() > 0.30D ? delta.m_82541_().m_82490_(0.30D) : delta;
        keeper.m_20334_(motion.f_82479_, keeper.m_20184_().f_82480_, motion.f_82481_);
        keeper.pose(1, 0);
        return true;
    }

    /**
     * The box runs from 0.80 behind the anchor to 4.50 in front, and spans ±3.60 sideways. A point
     * at depth 5 or side 3.7 is outside it.
     */
    private boolean inBox(Vec3 pos) {
        Vec3 d = pos.m_82546_(keeper.getAnchorPosition());
        double depth = d.m_82526_(keeper.getForwardAxis());
        double side = d.m_82526_(keeper.getLateralAxis());
        return depth > -0.80D && depth < BOX_DEPTH && Math.abs(side) < BOX_WIDTH;
    }

    /**
     * Excludes balls that are removed, player-controlled, already held, or unblockable.
     */
    private boolean eligible(SoccerBallEntity b) {
        return !b.m_213877_() && !b.isControlled() && !b.isGoalkeeperHeld() && !b.isUnblockable();
    }

    // Checks the ball's path segment against the keeper's reach; catches close shots and parries the rest
    public boolean tryIntercept(SoccerBallEntity ball, Vec3 from, Vec3 to) {
        // Rejects the ball during cooldown, while holding, or when any of the keeper or ball
        // checks fail.
        if (cooldown > 0 || held != null || !keeper.m_6084_() || !eligible(ball) || !keeper.m_142582_(ball)) return false;
        Vec3 forward = keeper.getForwardAxis();
        // Only segments moving toward the goal (forward component below -0.04) that start no more
        // than 0.6 behind the anchor are considered.
        if (to.m_82546_(from).m_82526_(forward) >= -0.04D || from.m_82546_(keeper.getAnchorPosition()).m_82526_(forward) < -0.6D) return false;
        Vec3 chest = keeper.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 path = to.m_82546_(from);
        // Finds the segment parameter of the point nearest the chest, clamped to 0..1. The tiny
        // floor avoids dividing by zero for a stationary ball. A chest projecting halfway along
        // the path gives t=0.5.
        double t = Math.max(0.0D, Math.min(1.0D, chest.m_82546_(from).m_82526_(path) / Math.max(0.000001D, path.m_82556_())));
        Vec3 contact = from.m_82549_(path.m_82490_(t));
        double distance = contact.m_82554_(chest);
        // Also rejects contacts below the feet by more than 0.15, or more than 3 above them.
        if (contact.m_82546_(chest).m_82526_(forward) > CATCH_REACH || distance > SAVE_REACH || contact.f_82480_ < keeper.m_20186_() - 0.15D || contact.f_82480_ > keeper.m_20186_() + 3.0D) return false;
        double side = contact.m_82546_(chest).m_82526_(keeper.getLateralAxis());
        // The cooldown is set before choosing between catch and parry, so a failed capture that
        // falls through to a parry is still covered.
        cooldown = 32;
        // The roll is only consulted for contacts beyond CATCH_REACH, so close shots are always
        // attempted as catches.
        boolean perfect = distance > CATCH_REACH && keeper.m_217043_().m_188501_() < PERFECT_SAVE_CHANCE;
        if (distance <= CATCH_REACH || perfect) {
            if (ball.captureByGoalkeeper(keeper)) {
                held = ball;
                holdTicks = 19;
                keeper.pose(perfect ? side < 0.0D ? 4 : 5 : 2, 15);
                if (perfect && keeper.m_9236_() instanceof ServerLevel level) Fx.flash(level, contact.f_82479_, contact.f_82480_, contact.f_82481_, 0xFFE27A, 0.90F, 0.40F, 8);
                sound(true);
                return true;
            }
        }
        // The ball is moved to the contact point, then sent 1.35 forward, 0.45 toward the
        // contact's side and 0.32 up.
        ball.m_146884_(contact);
        ball.parryByGoalkeeper(forward.m_82490_(1.35D).m_82549_(keeper.getLateralAxis().m_82490_(Math.copySign(0.45D, side))).m_82520_(0.0D, 0.32D, 0.0D));
        keeper.pose(side < 0.0D ? 4 : 5, 14);
        // The keeper dives 0.35 sideways toward the contact with 0.18 upward, and diveTicks pauses
        // the update's own movement for 7 updates.
        Vec3 dive = keeper.getLateralAxis().m_82490_(Math.copySign(0.35D, side));
        keeper.m_20334_(dive.f_82479_, 0.18D, dive.f_82481_);
        keeper.f_19812_ = true;
        diveTicks = 7;
        sound(true);
        return true;
    }

    /**
     * A removed ball is not thrown, but the reference and countdown are cleared either way.
     */
    public void releaseHeldBall() {
        if (held != null && !held.m_213877_()) held.releaseFromGoalkeeper(keeper, Vec3.f_82478_);
        held = null;
        holdTicks = 0;
    }

    /**
     * Plays one sound for saves and another for throws, only on a ServerLevel.
     */
    private void sound(boolean save) {
        if (keeper.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, keeper.m_20183_(), save ? SoundEvents.f_12314_ : SoundEvents.f_12473_, SoundSource.NEUTRAL, 0.75F, 1.0F);
        }
    }
}
