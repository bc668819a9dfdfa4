/*
 * Makes a mob react to soccer balls close by. Each update finds the nearest ball within 4.5 of its
 * bounding box, looks at it, hops toward it when within 3 and m_20096_ holds, and knocks it away
 * when within 1.3. With no ball in range, and when m_20096_ holds, it navigates back to its spawn
 * position and stops once within 1 block. Separate jump and deflect cooldowns are decremented at
 * the start of each update and limit how often either action happens.
 */
package com.zenrolio.bluelocksoccer.entity;

import com.zenrolio.bluelocksoccer.registry.ModParticles;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class JumpAtBallGoal extends Goal {
    /**
     * Compared squared against squared distances, as are DEFLECT_RANGE and
     * RETURN_DISTANCE_THRESHOLD.
     */
    private static final double JUMP_TRIGGER_RANGE = 3.0;
    private static final double DEFLECT_RANGE = 1.3;
    private static final double RETURN_DISTANCE_THRESHOLD = 1.0;
    private static final int JUMP_COOLDOWN_TICKS = 25;
    private static final double JUMP_HORIZONTAL_SPEED = 0.5;
    private static final double JUMP_VERTICAL_SPEED = 0.45;
    private static final double RETURN_SPEED = 0.7;

    private final ZenroLioManEntity mob;
    /**
     * Reset to JUMP_COOLDOWN_TICKS by each jump.
     */
    private int jumpCooldown = 0;
    /**
     * Reset to 15 by each deflection that is not skipped for an unblockable ball.
     */
    private int deflectCooldown = 0;

    public JumpAtBallGoal(ZenroLioManEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return true;
    }

    @Override
    public boolean m_8045_() {
        return true;
    }

    @Override
    public void m_8037_() {
        // Both counters tick down before the ball search, so they run out even when no ball is
        // near.
        if (jumpCooldown > 0) jumpCooldown--;
        if (deflectCooldown > 0) deflectCooldown--;

        SoccerBallEntity ball = findNearbyBall();

        if (ball != null) {
            mob.m_21563_().m_24960_(ball, 30.0F, 30.0F);

            boolean withinJumpRange = mob.m_20280_(ball) < JUMP_TRIGGER_RANGE * JUMP_TRIGGER_RANGE;
            if (withinJumpRange && jumpCooldown <= 0 && mob.m_20096_()) {
                jumpToward(ball);
            }

            // Checked independently of the jump, so a jump and a deflection can happen in the same
            // update.
            if (mob.m_20280_(ball) < DEFLECT_RANGE * DEFLECT_RANGE && deflectCooldown <= 0) {
                deflectBall(ball);
            }
        } else {
            // No ball nearby: walk back to the spawn position
            if (mob.m_20096_()) {
                Vec3 spawnPos = mob.getSpawnPosition();
                double distToSpawnSqr = mob.m_20182_().m_82557_(spawnPos);

                // Beyond 1 block the mob navigates at 0.7. Within it, navigation is stopped rather
                // than re-issued, so the mob settles at spawn.
                if (distToSpawnSqr > RETURN_DISTANCE_THRESHOLD * RETURN_DISTANCE_THRESHOLD) {
                    mob.m_21573_().m_26519_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, RETURN_SPEED);
                } else {
                    mob.m_21573_().m_26573_();
                }
            }
        }
    }

    private void jumpToward(SoccerBallEntity ball) {
        jumpCooldown = JUMP_COOLDOWN_TICKS;

        Vec3 toBall = ball.m_20182_().m_82546_(mob.m_20182_());
        double horizLenSq = toBall.f_82479_ * toBall.f_82479_ + toBall.f_82481_ * toBall.f_82481_;

        Vec3 direction;
        // When the ball is almost directly above or below (horizontal length under 0.01),
        // normalising would be unstable, so the mob's m_20154_ direction is used instead.
        if (horizLenSq > 0.0001) {
            direction = new Vec3(toBall.f_82479_, 0, toBall.f_82481_).m_82541_();
        } else {
            direction = mob.m_20154_();
        }

        // Replaces the velocity outright: 0.5 horizontally toward the ball and 0.45 upward.
        mob.m_20334_(
                direction.f_82479_ * JUMP_HORIZONTAL_SPEED,
                JUMP_VERTICAL_SPEED,
                direction.f_82481_ * JUMP_HORIZONTAL_SPEED
        );
        mob.f_19812_ = true;
    }

    private void deflectBall(SoccerBallEntity ball) {
        // Returns before the cooldown is set, so an unblockable ball does not use up the
        // deflection.
        if (ball.isUnblockable()) return;

        deflectCooldown = 15;

        // The controller is removed first so the new velocity is not tied to a player.
        if (ball.isControlled()) {
            ball.setController(null);
        }

        Vec3 away = ball.m_20182_().m_82546_(mob.m_20182_());
        double horizLenSq = away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_;
        Vec3 direction;
        if (horizLenSq > 0.0001) {
            direction = new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
        } else {
            direction = mob.m_20154_();
        }

        Vec3 current = ball.m_20184_();
        // Reverses 30% of the horizontal velocity and adds 0.9 away from the mob. A ball at +x
        // moving -0.5 in x becomes 0.15+0.9=1.05.
        double newX = current.f_82479_ * -0.3 + direction.f_82479_ * 0.9;
        // Vertical velocity is raised to at least 0.15 so the deflected ball lifts off.
        double newY = Math.max(current.f_82480_, 0.15);
        double newZ = current.f_82481_ * -0.3 + direction.f_82481_ * 0.9;

        ball.m_20334_(newX, newY, newZ);

        // Particles and sound are only produced on a ServerLevel.
        if (mob.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.METAVISION_MARK.get(),
                    ball.m_20185_(), ball.m_20186_() + 0.3, ball.m_20189_(),
                    4, 0.25, 0.2, 0.25, 0.03);
            sl.m_5594_(null, mob.m_20183_(),
                    SoundEvents.f_12316_, SoundSource.HOSTILE, 0.7F, 0.9F);
        }
    }

    /**
     * Unlike the goalkeeper checks, only removed balls are skipped here, so controlled balls can
     * be chosen. Returns null when none are in range.
     */
    private SoccerBallEntity findNearbyBall() {
        AABB searchBox = mob.m_20191_().m_82400_(4.5);
        SoccerBallEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (SoccerBallEntity ball : mob.m_9236_().m_45976_(SoccerBallEntity.class, searchBox)) {
            if (ball.m_213877_()) continue;
            double distSqr = mob.m_20280_(ball);
            if (distSqr < closestDistSqr) {
                closest = ball;
                closestDistSqr = distSqr;
            }
        }

        return closest;
    }
}
