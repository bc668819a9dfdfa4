/*
 * Builds animated glow geometry around a player for one EgoStyle and hands it to a GlowMesh.
 * render looks up a per-style Profile and flow colour, then emits streamline plumes shaped by the
 * profile's Shape, a two-ring burst while age is below 22, spiralling wisps and rising glints.
 * Every point is computed in a local frame centred on origin and turned by yaw through world, so
 * the effect follows the player's facing. Nothing is kept between calls, so each frame is
 * recomputed from age and motion alone.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Procedural luminous flow fields for every EGO style.
 *
 * <p>Each style gets a profile of shape, height, radius, width and tempo that drives a set of
 * analytic streamlines, an opening ring burst, spiralling wisps and rising motes.
 */
final class FlowVolumes {

    /**
     * Selects which branch of the per-point switch in render bends each streamline; every constant
     * has its own case there.
     */
    private enum Shape {
        /** Twisting streams with a pulsing radius. */
        SURGE,
        /** Flickering streams with vertical jitter. */
        FLAME,
        /** Slowly twisting streams that widen with height. */
        MIST,
        /** Streams sheared backwards behind the player. */
        WAKE,
        /** Tightly wound spirals. */
        ORBIT,
        /** Streams bowing outwards at mid-height. */
        ARC
    }

    /**
     * height scales the vertical reach of streams, radius the horizontal spread, width is passed
     * to plume, and tempo drives the life phase and the rise speed of wisps and motes.
     */
    private record Profile(Shape shape, double height, double radius, double width, double tempo) {}

    /**
     * Any style without its own case falls to the default MIST profile, so a new EgoStyle still
     * renders without an entry here.
     */
    private static Profile profile(EgoStyle style) {
        return switch (style) {
            case RIN -> new Profile(Shape.SURGE, 2.75, 0.90, 0.40, 0.026);
            case BAROU -> new Profile(Shape.FLAME, 2.80, 0.90, 0.34, 0.055);
            case ISAGI -> new Profile(Shape.ARC, 2.35, 0.88, 0.24, 0.032);
            case LORENZO -> new Profile(Shape.MIST, 2.50, 0.96, 0.52, 0.018);
            case SNUFFY -> new Profile(Shape.FLAME, 2.70, 1.05, 0.36, 0.025);
            case SAE -> new Profile(Shape.ORBIT, 2.25, 1.00, 0.20, 0.024);
            case NAGI -> new Profile(Shape.MIST, 2.70, 1.02, 0.55, 0.014);
            case AIKU -> new Profile(Shape.SURGE, 2.50, 0.78, 0.32, 0.026);
            case BACHIRA -> new Profile(Shape.FLAME, 2.50, 0.87, 0.35, 0.040);
            case KUNIGAMI -> new Profile(Shape.FLAME, 2.65, 0.72, 0.36, 0.043);
            case KUNIGAMI_WILD -> new Profile(Shape.FLAME, 2.90, 0.78, 0.40, 0.060);
            case NEL_RIN -> new Profile(Shape.SURGE, 2.70, 0.95, 0.30, 0.030);
            case NEL_BACHIRA -> new Profile(Shape.FLAME, 2.60, 0.90, 0.34, 0.050);
            case NEL_REO -> new Profile(Shape.ORBIT, 2.40, 1.00, 0.24, 0.025);
            case NEL_CHIGIRI -> new Profile(Shape.SURGE, 2.60, 0.90, 0.30, 0.045);
            case NEL_YUKIMIYA -> new Profile(Shape.FLAME, 2.70, 0.90, 0.34, 0.060);
            case NEL_BAROU -> new Profile(Shape.FLAME, 2.80, 0.95, 0.36, 0.055);
            case KURONA_U20 -> new Profile(Shape.ORBIT, 2.20, 1.05, 0.26, 0.040);
            case NEL_IGARASHI -> new Profile(Shape.SURGE, 2.60, 0.95, 0.34, 0.030);
            case NEL_HIORI -> new Profile(Shape.ORBIT, 2.50, 0.95, 0.22, 0.020);
            case ARYU -> new Profile(Shape.ARC, 2.90, 1.00, 0.30, 0.025);
            case CHIGIRI -> new Profile(Shape.WAKE, 2.20, 0.76, 0.28, 0.042);
            case SHIDOU -> new Profile(Shape.FLAME, 2.60, 1.04, 0.28, 0.050);
            case REO -> new Profile(Shape.ARC, 2.45, 0.98, 0.32, 0.025);
            case KARASU -> new Profile(Shape.MIST, 2.55, 1.00, 0.33, 0.025);
            case NESS -> new Profile(Shape.ORBIT, 2.20, 1.10, 0.23, 0.026);
            case KAISER -> new Profile(Shape.SURGE, 2.80, 0.86, 0.30, 0.023);
            case OTOYA -> new Profile(Shape.WAKE, 2.05, 0.76, 0.40, 0.019);
            case KIYORA -> new Profile(Shape.ARC, 2.40, 0.92, 0.30, 0.035);
            case HIORI -> new Profile(Shape.ORBIT, 2.50, 0.87, 0.22, 0.020);
            case KURONA -> new Profile(Shape.ORBIT, 2.05, 1.10, 0.27, 0.035);
            case ZANTETSU -> new Profile(Shape.WAKE, 2.65, 0.74, 0.25, 0.070);
            case RAICHI -> new Profile(Shape.FLAME, 2.65, 0.90, 0.38, 0.045);
            case TOKIMITSU -> new Profile(Shape.MIST, 2.60, 1.05, 0.53, 0.034);

            case CHARLES -> new Profile(Shape.SURGE, 2.50, 0.90, 0.32, 0.045);
            case GAGAMARU -> new Profile(Shape.FLAME, 2.65, 1.04, 0.30, 0.038);
            case LOKI -> new Profile(Shape.WAKE, 2.80, 0.70, 0.25, 0.090);
            case PRINCE -> new Profile(Shape.ARC, 2.75, 1.03, 0.38, 0.025);
            case NOEL_NOA -> new Profile(Shape.SURGE, 2.75, 0.80, 0.30, 0.020);
            case LAVINHO -> new Profile(Shape.ORBIT, 2.50, 1.05, 0.37, 0.045);
            case YUKIMIYA -> new Profile(Shape.ORBIT, 2.40, 0.86, 0.28, 0.038);
            case HUGO -> new Profile(Shape.ORBIT, 2.30, 0.90, 0.30, 0.030);
            case NIKO -> new Profile(Shape.MIST, 2.40, 0.85, 0.32, 0.030);
            case NEL_ISAGI -> new Profile(Shape.ARC, 2.50, 1.00, 0.22, 0.030);
            case NEL_NAGI -> new Profile(Shape.MIST, 3.00, 1.05, 0.50, 0.016);
            default -> new Profile(Shape.MIST, 2.20, 0.80, 0.30, 0.025);
        };
    }

    /** Visual colour of the generated flow; some styles override their base colour. */
    static int flowColor(EgoStyle style) {
        // Eight styles get a fixed colour and all others use style.color(); the result also feeds
        // EgoPalette.bright for the motes.
        return switch (style) {
            case KUNIGAMI_WILD -> 0xFFC22E;
            case NEL_RIN -> 0x19D6B8;
            case NEL_REO -> 0xC040FF;
            case NEL_CHIGIRI -> 0xFF5C9A;
            case NEL_YUKIMIYA -> 0xFF9A2E;
            case NEL_BAROU -> 0xE01818;
            case NEL_ISAGI -> 0xEEF2FA;
            case NEL_NAGI -> 0x9AD8FF;
            default -> style.color();
        };
    }

    /**
     * worldLevel picks the density: 6 streams of 21 points, 40-segment rings, 7 wisps and 12
     * motes, against 3 streams of 11 points, 20 segments, 3 wisps and 4 motes.
     */
    static void render(GlowMesh mesh, EgoStyle style, Vec3 origin, float yaw, double age,
            double motion, float alpha, boolean worldLevel) {
        Profile sh = profile(style);
        double ya = Math.toRadians(yaw);
        double sinY = Math.sin(ya);
        double cosY = Math.cos(ya);
        int base = flowColor(style);
        // Streamlines trail further behind as motion grows.
        double lag = motion;
        int lines = worldLevel ? 6 : 3;
        int steps = worldLevel ? 20 : 10;
        // Shared by every stream this frame and stays between 0.93 and 1.07 of the profile radius.
        double flicker = 1.0 + 0.07 * Math.sin(age * 0.19);
        for (int line = 0; line < lines; line++) {
            // Spreads the streams evenly around the body, e.g. 3 lines start at 0, 2π/3 and 4π/3
            // radians.
            double phase = line * Math.PI * 2 / lines;
            // For RIN (tempo 0.026) at age 100, life is 100 × 0.026 × 2.2 = 5.72 radians plus the
            // phase.
            double life = age * sh.tempo * (2.2) + phase;
            // Two sine terms make each stream's height breathe between 0.52 and 1.12 of the
            // profile height.
            double extension = 0.82 + 0.22 * Math.sin(age * 0.23 + line * 1.7)
                    + 0.08 * Math.sin(age * 0.61 + line * 3.1);
            // index runs up to steps inclusive, so the path holds steps + 1 points.
            List<Vec3> path = new ArrayList<>(steps + 1);
            for (int index = 0; index <= steps; index++) {
                double t = index / (double) steps;
                // The wobble is scaled by t, so each stream's foot stays fixed at its phase and
                // sways by up to 0.18 radians at the top.
                double angle = phase + Math.sin(t * 5.5 - age * 0.21 + line) * 0.18 * t;
                double radius = sh.radius * flicker;
                double y = 0.03 + t * sh.height * extension;
                switch (sh.shape) {
                    case ORBIT -> {
                        angle += t * 4.8 + age * sh.tempo;
                        // ORBIT winds about 4.8 radians over the full height, with the radius at
                        // 0.8 at both ends and 1.1 at mid-height.
                        radius *= 0.80 + 0.30 * Math.sin(t * Math.PI);
                    }
                    case SURGE -> {
                        angle += t * 2.8 + Math.sin(life) * 0.30;
                        // The SURGE radius factor swings between 0.1 and 1.1, which gives the
                        // pulsing look.
                        radius *= 0.60 + 0.50 * Math.sin(t * 3.4 + life * 0.25);
                    }
                    case FLAME -> {
                        angle += Math.sin(t * 7.0 - life) * 0.22;
                        radius *= 0.65 + 0.30 * Math.sin(t * 4.2);
                        // The vertical jitter grows with t, up to ±0.16 at the top of the stream.
                        y += Math.sin(life + t * 6.0) * t * 0.16;
                    }
                    case MIST -> {
                        angle += t * 1.7 + Math.sin(life) * 0.30;
                        radius *= 0.70 + 0.45 * t;
                    }
                    case ARC -> {
                        angle += Math.sin(t * Math.PI) * 0.90;
                        // ARC bulges from a factor of 0.6 at both ends to 1.2 at mid-height.
                        radius *= 0.60 + 0.60 * Math.sin(t * Math.PI);
                    }
                    case WAKE -> {
                        angle += Math.sin(t * 5.0 - life) * 0.16;
                        radius *= 0.55 + 0.35 * t;
                    }
                }
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                // Above shoulder height, points in front of the player are smoothly (smoothstep)
                // pulled behind the body.
                double raise = Math.max(0.0, Math.min(1.0, (y - 0.65) / 1.0));
                raise = raise * raise * (3 - 2 * raise);
                if (z > 0.05) {
                    // Only points with local z above 0.05 are blended; at full raise and y = 2.6
                    // the target is -0.25 - 1.0 × 0.15 = -0.40.
                    z = z * (1.0 - raise) + (-0.25 - Math.max(0.0, y - 1.6) * 0.15) * raise;
                }
                // The wake shears behind the player, further when moving.
                if (sh.shape == Shape.WAKE) {
                    // At rest the top of a wake sits 0.9 back; the extra shear caps at 1.7 once
                    // motion reaches 0.425, giving 2.6.
                    z -= t * (0.9 + Math.min(lag * 4.0, 1.7));
                }
                // Moving pushes the upper part of each stream backwards.
                z -= Math.max(0.0, t - 0.35) * Math.min(lag * 1.8, 0.6);
                path.add(world(origin, x, y, z, sinY, cosY));
            }
            // MIST streams are dimmer, and sin(life) scales each stream between 0.82 and 1.0 of
            // that base.
            float lineAlpha = alpha * (sh.shape == Shape.MIST ? 0.48f : 0.72f)
                    * (float) (0.82 + 0.18 * Math.sin(life));
            mesh.plume(path, sh.width, base, lineAlpha);
        }
        // A short burst of expanding rings at the start.
        if (age < 22.0) {
            for (int ring = 0; ring < 2; ring++) {
                // The second ring starts 3 ticks later, since age - 3 is clamped at 0 until then.
                double t = Math.max(0, age - ring * 3) / 22.0;
                // The radius grows from 0.35 at t = 0 toward 2.5 as t nears 1, while width and
                // alpha fade to 0.055 and 0.
                double radius = 0.35 + 2.15 * t;
                mesh.curve(step -> world(origin,
                        Math.cos(step * Math.PI * 2) * radius, 0.04 + ringHeight(t),
                        Math.sin(step * Math.PI * 2) * radius, sinY, cosY),
                        worldLevel ? 40 : 20, 0.055 + 0.06 * (1 - t), base, alpha * (float) ((1 - t) * 0.7));
            }
        }
        for (int particle = 0; particle < (worldLevel ? 7 : 3); particle++) {
            // Each wisp cycles through 0 to 1 and wraps; offsets of 0.143 keep them out of step,
            // and pa below is zero at both ends of the cycle, so the wrap back to the floor is not
            // seen.
            double t = (age * (0.028 + sh.tempo * 0.25) + particle * 0.143) % 1.0;
            double y = t * sh.height * 0.95;
            double spiral = particle * 2.1 + age * 0.035;
            // A final copy of the loop index, since the lambda cannot capture the changing
            // particle variable.
            final int seed = particle;
            float pa = alpha * (float) Math.sin(t * Math.PI) * 0.55f;
            mesh.curve(step -> {
                double ang = spiral + step * 1.3;
                // The radius narrows to 65% along the curve while the curve climbs 0.55 and sits
                // 0.1 behind centre.
                double r = sh.radius * (0.75 + 0.25 * Math.sin(seed * 5.0)) * (1 - step * 0.35);
                return world(origin, Math.cos(ang) * r, y + step * 0.55, Math.sin(ang) * r - 0.1, sinY, cosY);
            }, worldLevel ? 8 : 5, 0.050 * (1 - t * 0.5), base, pa);
        }
        for (int mote = 0; mote < (worldLevel ? 12 : 4); mote++) {
            double t = (age * (0.022 + sh.tempo * 0.30) + mote * 0.137) % 1.0;
            double angle = mote * 2.4 + age * 0.03;
            // Mote radii range between 0.57 and 1.03, and each mote rises from 0.2 to 2.85 as t
            // cycles.
            double radius = 0.8 + Math.sin(mote * 7) * 0.23;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            mesh.glint(world(origin, x, 0.2 + t * 2.65, z, sinY, cosY), 0.065 + 0.025 * Math.sin(mote),
                    EgoPalette.bright(base), alpha * (float) Math.sin(t * Math.PI) * 0.72f);
        }
    }

    private static double ringHeight(double t) {
        // Lifts the rings by up to 0.11 at t = 0.5 and leaves them flat at both ends.
        return Math.sin(t * Math.PI) * 0.11;
    }

    /**
     * Turns the local x and z offsets by yaw and leaves y as is; with yaw 90 degrees, local (1, 0,
     * 0) becomes (0, 0, 1).
     */
    private static Vec3 world(Vec3 origin, double localX, double localY, double localZ, double sinY, double cosY) {
        return origin.m_82520_(localX * cosY - localZ * sinY, localY, localX * sinY + localZ * cosY);
    }

    /**
     * Only static helpers, so no instances are made.
     */
    private FlowVolumes() {}
}
