/*
 * Animates a short ground-impact spray of blades, clods and dust puffs as a closed-form function
 * of age, with no stored particle state. Each particle's random values come from the rnd hash
 * indexed by particle number. flight turns those values into ballistic positions, and render draws
 * them through a GlowMesh during the core pass. alive and bounds let the owner decide when to drop
 * or cull the burst.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoPalette;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived burst of grass blades, soil clods and dust puffs at a landing point. All motion is
 * derived from a deterministic seed and the burst's age, so the burst does not jitter between
 * frames. It is drawn only in the core pass.
 */
final class ImpactBurst {
    private static final double GRAVITY = 0.045;

    private final Vec3 origin;
    private final int grass;
    private final int soil;
    private final float power;
    private final long start;
    private final int duration;
    private final long seed;
    private final AABB bounds;

    ImpactBurst(Vec3 origin, int grass, int soil, float power, long start) {
        this.origin = origin;
        this.grass = grass;
        this.soil = soil;
        // Power is clamped to the range 0.4 to 1.8 and then scales speeds, sizes and bounds.
        this.power = Math.max(0.4F, Math.min(1.8F,power));
        this.start = start;
        // Stronger impacts last longer.
        this.duration = Math.round(12 + 6 * this.power);
        // Mix the landing site and start time so nearby and successive bursts diverge.
        this.seed = (long) (origin.f_82479_ * 7.3856093E07)
                ^ (long) (origin.f_82481_ * 1.9349663E07) ^ start;
        // Extends 1.6 × power horizontally and 1.8 × power vertically around the landing point.
        this.bounds = new AABB(origin, origin).m_82377_(1.6 * this.power, 1.8 * this.power,1.6 * this.power);
    }

    boolean alive(double now) {
        return now - start < duration;
    }

    AABB bounds() {
        return bounds;
    }

    private double rnd(int i) {
        // Fractional part of a scaled sine, in [0, 1). Indices step the seed by 7919 each, and
        // callers add fixed offsets so each particle gets several unrelated values.
        double raw = Math.sin((seed + i * 7919L) * 12.9898 + 78.233) * 43758.5453;
        return raw - Math.floor(raw);
    }

    private Vec3 flight(int i, double age, double verticalSpeed, double horizontalSpeed) {
        double angle = rnd(i) * Math.PI * 2;
        double radius = rnd(i + 31) * 0.30 * power;
        double vy = verticalSpeed * (0.6 + 0.4 * rnd(i + 57)) * power;
        double vr = horizontalSpeed * (0.5 + 0.5 * rnd(i + 83)) * power;
        // Height rises and falls under GRAVITY and is held at zero afterwards, so landed pieces
        // rest on the ground. Example: vy = 0.24 peaks at age 5.3 and lands at about 10.7.
        double fall = Math.max(0, vy * age - 0.5 * GRAVITY * age * age);
        double r = radius + vr * age;
        return origin.m_82520_(Math.cos(angle) * r, 0.02 + fall, Math.sin(angle) * r);
    }

    void render(GlowMesh mesh, double now, boolean fancy) {
        if (mesh.glowPass()) {
            return;
        }
        double age = now - start;
        double t = age / duration;
        if (t < 0 || t >= 1) {
            return;
        }
        // Full opacity until two thirds of the lifetime, then a linear fade: t = 0.8 gives 0.6.
        float dissolve = (float) Math.min(1.0, (1 - t) * 3);
        int bladeCount = fancy ? 26 : 12;
        for (int i = 0; i < bladeCount; i++) {
            // Blades, clods (offset 300) and puffs (offset 500) use disjoint index ranges so their
            // random values do not repeat each other.
            Vec3 c = flight(i, age, 0.24, 0.045);
            double spin = age * (0.35 + 0.4 * rnd(i + 101)) + rnd(i + 7) * 6;
            double half = (0.10 + 0.08 * rnd(i + 13)) * Math.min(1.2, power);
            // Each blade is a short line through its center, tumbling at a per-blade rate.
            Vec3 bend = new Vec3(Math.cos(spin) * Math.cos(rnd(i + 3) * 6), Math.sin(spin),
                    Math.cos(spin) * Math.sin(rnd(i + 3) * 6)).m_82541_().m_82490_(half * 0.5);
            // About 30% of blades are tinted toward the darker shade, the rest toward the pale
            // one.
            int color = EgoPalette.blend(grass, rnd(i + 19) < 0.3 ? 0x1e3a10 : 0xd8f0a0,
                    (float) (0.15 + rnd(i + 23) * 0.35));
            mesh.line(c.m_82546_(bend), c.m_82549_(bend), 0.030, color, dissolve);
        }
        // Soil clods, drawn as short thick vertical lines.
        int clodCount = fancy ? 10 : 5;
        for (int i = 0; i < clodCount; i++) {
            Vec3 c = flight(i + 300, age, 0.18, 0.035);
            double size = (0.035 + 0.03 * rnd(i + 340)) * Math.min(1.3, power);
            mesh.line(c.m_82520_(0, -size, 0), c.m_82520_(0, size, 0), size * 2, i % 3 == 0 ? grass : soil,
                    dissolve);
        }
        // Faint dust puffs drift outward and upward while fading.
        int puffCount = fancy ? 5 : 3;
        for (int i = 0; i < puffCount; i++) {
            double angle = i * Math.PI * 2 / puffCount + rnd(i + 500) * 1.3;
            // Spread eases out as 1 − (1 − t)²: t = 0.5 gives 0.5625 × power.
            double spread = (0.15 + 0.55 * (1 - Math.pow(1 - t, 2))) * power;
            Vec3 c = origin.m_82520_(Math.cos(angle) * spread, 0.12 + t * 0.20, Math.sin(angle) * spread);
            mesh.glint(c, (0.22 + 0.25 * t) * power,
                    EgoPalette.blend(soil, 0x8a7a66, 0.4F), (float) (1 - t) * 0.35F);
        }
    }
}
