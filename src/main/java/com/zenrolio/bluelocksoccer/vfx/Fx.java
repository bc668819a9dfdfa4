/*
 * Server-side helpers that emit EgoFxOptions particles as single points, spread clouds, sphere
 * bursts, rings, lines, helices and rising columns, plus a networked impact burst. Each pattern
 * works out positions and velocities itself and sends every particle through dot, so shape,
 * colour, alpha, size and lifetime travel with each one, with colour often varied per particle by
 * EgoPalette.ramp. Most patterns bound their particle count near 24 or 32 per call.
 */
package com.zenrolio.bluelocksoccer.vfx;

import com.zenrolio.bluelocksoccer.network.ImpactBurstPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class Fx {
    private Fx() {}

    public static void dot(ServerLevel level, FxShape shape, double x, double y, double z,
            double vx, double vy, double vz, int rgb, float alpha, float size, int lifetime) {
        // Passes a count of 0 with the velocity in the three spread slots and a factor of 1,
        // whereas cloud passes a real count and spread.
        level.m_8767_(EgoFxOptions.of(shape, rgb, alpha, size, lifetime),
                x, y, z, 0, vx, vy, vz, 1.0D);
    }

    public static void cloud(ServerLevel level, FxShape shape, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed, int rgb,
            float alpha, float size, int lifetime) {
        // A zero or negative count emits nothing; larger counts are cut to 24.
        if (count <= 0) {
            return;
        }

        level.m_8767_(EgoFxOptions.of(shape, rgb, alpha, size, lifetime),
                x, y, z, Math.min(24, count), xDist, yDist, zDist, speed);
    }

    public static void burst(ServerLevel level, FxShape shape, double x, double y, double z,
            int count, double speed, int rgb, float alpha, float size, int lifetime) {
        RandomSource random = level.m_213780_();
        count = Math.min(24, Math.max(0, count));

        for (int i = 0; i < count; i++) {
            double theta = random.m_188500_() * 6.2831855F;
            // Taking phi as the arccosine of 2u-1 spreads directions evenly over the sphere rather
            // than crowding the poles; theta is a random angle over a full turn.
            double phi = Math.acos(2.0D * random.m_188500_() - 1.0D);
            // Each particle keeps 55% to 100% of speed, and its vertical part is further scaled by
            // 0.7, flattening the burst.
            double s = speed * (0.55D + random.m_188500_() * 0.45D);

            dot(level, shape, x, y, z,
                    Math.sin(phi) * Math.cos(theta) * s,
                    Math.cos(phi) * s * 0.7D,
                    Math.sin(phi) * Math.sin(theta) * s,
                    EgoPalette.ramp(rgb, random.m_188501_()),
                    alpha, size, lifetime);
        }
    }

    public static void ring(ServerLevel level, FxShape shape, double x, double y, double z,
            double radius, int steps, int rgb, float alpha, float size, int lifetime) {
        steps = Math.min(24, Math.max(0, steps));

        for (int i = 0; i < steps; i++) {
            // Points are evenly spaced over a full turn: with steps 4 the angles are 0, a quarter,
            // a half and three quarters of a turn.
            double angle = 6.2831855F * i / steps;
            dot(level, shape,
                    x + radius * Math.cos(angle), y, z + radius * Math.sin(angle),
                    0, 0, 0, rgb, alpha, size, lifetime);
        }
    }

    public static void shockwave(ServerLevel level, double x, double y, double z,
            int rgb, float alpha, float size, int lifetime) {
        dot(level, FxShape.RING, x, y + 0.05D, z, 0, 0, 0, rgb, alpha, size, lifetime);
    }

    public static void flash(ServerLevel level, double x, double y, double z,
            int rgb, float alpha, float size, int lifetime) {
        dot(level, FxShape.FLARE, x, y, z, 0, 0, 0, EgoPalette.bright(rgb), alpha, size, lifetime);
    }

    public static void trail(ServerLevel level, FxShape shape, Vec3 from, Vec3 to, double spacing,
            int rgb, float alpha, float size, int lifetime) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();

        // Guards the later division by length when both ends coincide.
        if (length < 1.0E-4D) {
            return;
        }

        Vec3 step = delta.m_82490_(1.0D / length);
        // Spacing is at least 0.1 and at least length/32, keeping the trail near 32 dots: length
        // 10 with spacing 0.1 becomes 0.3125, giving dots at 0 through 9.6875.
        spacing = Math.max(Math.max(0.1D, spacing), length / 32.0D);

        // d stays below length, so the point at to itself is not drawn, and the ramp fraction
        // d/length runs from 0 to just under 1.
        for (double d = 0.0D; d < length; d += spacing) {
            Vec3 p = from.m_82549_(step.m_82490_(d));
            dot(level, shape, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0,
                    EgoPalette.ramp(rgb, (float) (d / length)), alpha, size, lifetime);
        }
    }

    public static void helix(ServerLevel level, FxShape shape, Vec3 from, Vec3 to,
            int strands, double turns, double radius, double spacing, int rgb,
            float alpha, float size, int lifetime) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();

        if (length < 1.0E-4D || strands <= 0) {
            return;
        }

        Vec3 axis = delta.m_82490_(1.0D / length);
        strands = Math.min(3, strands);
        // Scaling the minimum spacing by strands keeps the total near 32 dots: length 8 with 3
        // strands gives spacing 0.75, 11 steps and 33 dots.
        spacing = Math.max(Math.max(0.1D, spacing), length * strands / 32.0D);

        // For a nearly vertical axis the helper switches to X, so it is never close to parallel
        // with the axis and right and up stay well defined around it.
        Vec3 helper = Math.abs(axis.f_82480_) > 0.9D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = axis.m_82537_(helper).m_82541_();
        Vec3 up = axis.m_82537_(right).m_82541_();

        for (double d = 0.0D; d < length; d += spacing) {
            // Phase grows from 0 to turns full turns along the axis, and each strand is offset by
            // an equal share of a turn.
            double phase = d / length * 6.2831855F * turns;

            for (int s = 0; s < strands; s++) {
                double a = phase + 6.2831855F * s / strands;
                Vec3 off = right.m_82490_(Math.cos(a) * radius)
                        .m_82549_(up.m_82490_(Math.sin(a) * radius));

                Vec3 p = from.m_82549_(axis.m_82490_(d)).m_82549_(off);
                dot(level, shape, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0,
                        EgoPalette.ramp(rgb, (float) (d / length)), alpha, size, lifetime);
            }
        }
    }

    /**
     * Spawns nothing here; sends one ImpactBurstPacket with colour and power to clients within 64
     * blocks of the point in this level's dimension.
     */
    public static void impact(ServerLevel level, double x, double y, double z, int rgb, float power) {
        ModNetworking.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        x, y, z, 64.0D, level.m_46472_())),
                new ImpactBurstPacket(x, y, z, rgb, power));
    }

    public static void column(ServerLevel level, FxShape shape, double x, double y, double z,
            double height, double radius, int count, int rgb, float alpha, float size, int lifetime) {
        RandomSource random = level.m_213780_();

        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * 6.2831855F;
            // The square root of the random radius fraction spreads points evenly over the disc
            // instead of bunching them at the centre.
            double r = radius * Math.sqrt(random.m_188500_());

            // Each particle starts at a random height inside the column and moves upward at 0.08
            // to 0.18.
            dot(level, shape, x + r * Math.cos(angle),
                    y + random.m_188500_() * height,
                    z + r * Math.sin(angle),
                    0, 0.08D + random.m_188500_() * 0.1D, 0,
                    EgoPalette.ramp(rgb, random.m_188501_()),
                    alpha, size, lifetime);
        }
    }
}
