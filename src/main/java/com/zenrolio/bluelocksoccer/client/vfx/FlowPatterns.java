/*
 * Draws the per-style construct effects around a player. render first hands the shared aura to
 * FlowVolumes, then builds a FlowPatterns instance for that one call and dispatches on the
 * EgoStyle to one or more pattern methods. The instance holds the origin, the precomputed yaw sine
 * and cosine, the time, the motion, the style color, the alpha and a segment count. Every pattern
 * lays out shapes in a player-local frame and sends each point through world or wdir before
 * passing geometry to the GlowMesh, so all shapes turn with the player's yaw. Three patterns add
 * dark strokes only when mesh.glowPass() is false. bolts takes its randomness from a hash of the
 * time, so the same flash repeats on every call.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleFunction;

import net.minecraft.world.phys.Vec3;

/** Signature forms for each Ego style, built from glowing stroke primitives. Coordinates are
 *  local to the player and rotated by yaw into world space. */
final class FlowPatterns {
    /**
     * Receives every shape this instance builds; glowPass() is the only thing read back from it,
     * and only to decide whether dark cores are drawn.
     */
    private final GlowMesh mesh;
    private final Vec3 origin;
    /**
     * Sine and cosine of the yaw are computed once here, so world and wdir can rotate many points
     * without repeated trig calls.
     */
    private final double sin;
    private final double cos;
    /**
     * The animation clock behind every phase. bolts treats each two units as one flash, and
     * demonKing's burst only plays while it is below 26.
     */
    private final double time;
    /**
     * Read only by LOKI's trails and panther's streaks; larger values stretch those shapes further
     * back.
     */
    private final double motion;
    /**
     * Overall opacity. Each draw multiplies it by its own fade factor, so a value of zero hides
     * everything drawn by this class.
     */
    private final float alpha;
    /**
     * The style color from FlowVolumes.flowColor, used by curve and plume and by most strokes;
     * several patterns pass fixed colors instead.
     */
    private final int color;
    /**
     * Sample count for curves and plumes: 28 when nearby and 14 otherwise, so plume and the
     * dark-core loops produce 29 or 15 points.
     */
    private final int segments;

    /**
     * Private, so instances come only from render, one per call. The yaw arrives in degrees and is
     * converted to radians before its sine and cosine are taken.
     */
    private FlowPatterns(GlowMesh mesh, Vec3 origin, float yaw, double time, double motion,
                         EgoStyle style, float alpha, boolean nearby) {
        this.mesh = mesh;
        this.origin = origin;
        this.time = time;
        this.motion = motion;
        this.sin = Math.sin(Math.toRadians(yaw));
        this.cos = Math.cos(Math.toRadians(yaw));
        this.color = FlowVolumes.flowColor(style);
        this.alpha = alpha;
        this.segments = nearby ? 28 : 14;
    }

    /** Draws the style's volumetric aura, then its signature pattern on top. */
    static void render(GlowMesh mesh, EgoStyle style, Vec3 origin, float yaw,
                       double time, double motion, float alpha, boolean nearby) {
        //every style gets the volumetric aura underneath; patterns layer on top
        FlowVolumes.render(mesh, style, origin, yaw, time, motion, alpha, nearby);

        // Built after the aura call and discarded once the switch returns, so no state carries
        // over between frames.
        FlowPatterns p = new FlowPatterns(mesh, origin, yaw, time, motion, style, alpha, nearby);
        // The two ints passed to bolts are its bloom and core colors, followed by a bolt count and
        // a reach. Any style without a case here falls to default and gets only the aura.
        switch (style) {
            case RIN -> p.tidal();
            case SAE -> p.equations();
            case BAROU -> {
                p.lightningMane();
                p.bolts(0xE0141E, 0x050505, 8, 1.5);
            }
            case ISAGI -> p.puzzle();
            case NEL_ISAGI -> { p.demonKing(); p.bolts(0xFFFFFF, 0x05060C, 5, 1.5); }
            case NEL_NAGI -> { p.soulFlames(); p.bolts(0xCFEFFF, 0x5FB8FF, 3, 1.2); }
            case LORENZO -> p.aceEaters();
            case SNUFFY -> p.phoenix();
            case NAGI -> p.deathMist();
            case BACHIRA -> p.monster();
            case KUNIGAMI -> p.embers();
            case KUNIGAMI_WILD -> p.wildFlames();
            // Both styles share neoEmblem, which maps KURONA_U20 to motif 6 and sends ARYU through
            // its default branch to motif 9.
            case KURONA_U20, ARYU -> p.neoEmblem(style);
            case NEL_BACHIRA -> p.bachiraFlow();
            case NEL_REO -> p.reoMeta();
            case NEL_CHIGIRI -> p.chigiriFlow();
            case NEL_YUKIMIYA -> p.yukimiyaFlow();
            case NEL_BAROU -> p.barouFlow();
            case NEL_IGARASHI -> p.buddha();
            case NEL_HIORI -> p.snowVision();
            case NEL_RIN -> { p.hatredRings(); p.bolts(0x19D6B8, 0x020406, 4, 1.4); }
            case CHIGIRI -> p.panther();
            case SHIDOU -> { p.demonWings(); p.bolts(0xD0127A, 0x080208, 4, 1.3); }
            case AIKU -> p.serpent();
            case REO -> p.chameleon();
            case KARASU -> p.crow();
            case NESS -> p.sorcery();
            // KAISER and RAICHI each get their roster construct plus bolts; roster switches on the
            // same style again to pick the shape.
            case KAISER -> { p.roster(style); p.bolts(0x2D7BFF, 0x05060C, 4, 1.3); }
            case RAICHI -> { p.roster(style); p.bolts(0xFFE23A, 0xFFFFFF, 5, 1.4); }
            case OTOYA, KIYORA, HIORI, KURONA, ZANTETSU, TOKIMITSU,
                 CHARLES, GAGAMARU, LOKI, PRINCE, NOEL_NOA, LAVINHO,
                 YUKIMIYA, HUGO, NIKO -> p.roster(style);
            default -> { }
        }
    }

    /**
     * Maps a local point to world space. It rotates the values that become x and z by the yaw sine
     * and cosine, scales them by 1.25, scales the middle component by 1.08, and offsets the result
     * from origin. At yaw 0 (sin 0, cos 1) the rotation is the identity, so only the scaling
     * applies.
     */
    private Vec3 world(Vec3 localVec) {
        double x = (localVec.f_82479_ * cos - localVec.f_82481_ * sin) * 1.25;
        double z = (localVec.f_82479_ * sin + localVec.f_82481_ * cos) * 1.25;
        return origin.m_82520_(x, localVec.f_82480_ * 1.08, z);
    }

    /**
     * Wraps the local path so the mesh samples it in world space with the shared segment count and
     * the style color. fade scales alpha, so a fade of 0.5 draws at half the instance alpha.
     */
    private void curve(DoubleFunction<Vec3> path, double width, float fade) {
        mesh.curve(u -> world(path.apply(u)), segments, width, color, alpha * fade);
    }

    /**
     * Unlike curve, this takes explicit local points and its own color. Each point is mapped
     * through world in the given order, and the ribbon follows that order.
     */
    private void stroke(double width, int strokeColor, float fade, Vec3... points) {
        List<Vec3> worldPoints = new ArrayList<>(points.length);
        for (Vec3 point : points) {
            worldPoints.add(world(point));
        }
        mesh.ribbon(worldPoints, width, strokeColor, alpha * fade, false);
    }

    /**
     * A short factory so the many local coordinates read as compact triples.
     */
    private static Vec3 v(double x, double y, double z) {
        return new Vec3(x, y, z);
    }

    /** A volumetric plume sampled along a local path in the style's color. */
    private void plume(DoubleFunction<Vec3> path, double width, float fade) {
        // Samples segments+1 points at u = 0, 1/segments, ... 1, so both ends of the path are
        // included; with 14 segments, u steps by about 0.071.
        List<Vec3> worldPath = new ArrayList<>(segments + 1);
        for (int i = 0; i <= segments; i++) {
            worldPath.add(world(path.apply(i / (double) segments)));
        }
        mesh.plume(worldPath, width, color, alpha * fade);
    }

    /** A blooming rose: concentric layers of rounded petals around a bright heart. */
    private void rose(double cx, double cy, double cz, double size) {
        // Three layers with 5, 6 and 7 petals, 18 in all. Each petal spans 1.9 radians around its
        // phase and is built from 13 samples along t.
        for (int layer = 0; layer < 3; layer++) {
            int petals = 5 + layer;
            for (int p = 0; p < petals; p++) {
                // Petals are spaced evenly within a layer. Each layer is turned a further 0.65 rad
                // so its petals fall between those of the layer below, and time slowly rotates the
                // whole rose.
                double phase = p / (double) petals * Math.PI * 2.0 + layer * 0.65 + time * 0.002;
                List<Vec3> edgeOut = new ArrayList<>();
                List<Vec3> edgeIn = new ArrayList<>();
                for (int k = 0; k <= 12; k++) {
                    double t = k / 12.0;
                    double a = phase + (t - 0.5) * 1.9;
                    // Outer layers sit further out, at 0.33, 0.63 and 0.93 times size, and each
                    // petal reaches its full radius at t = 0.5. For KAISER's size of 0.36 on layer
                    // 0, the petal's centre line is at 0.1188.
                    double radius = size * (0.33 + layer * 0.30) * (0.7 + 0.3 * Math.sin(t * Math.PI));
                    // The half-width and the bulge both follow sin(t·π), so each petal pinches to
                    // a point at t = 0 and t = 1. At t = 0.5 with size 0.36, the edges sit at
                    // 0.1188 ± 0.0684.
                    double width = size * 0.19 * Math.sin(t * Math.PI);
                    double bulge = size * 0.15 * Math.sin(t * Math.PI);
                    // Each layer is pushed back by 0.08·size, and the middle of each petal bulges
                    // back further, which cups the bloom.
                    double depth = cz - layer * size * 0.08 - bulge;
                    edgeOut.add(world(v(cx + Math.cos(a) * (radius + width),
                            cy + Math.sin(a) * (radius + width), depth)));
                    edgeIn.add(world(v(cx + Math.cos(a) * (radius - width),
                            cy + Math.sin(a) * (radius - width), depth)));
                }
                // The sheet fills the space between the two edges, while the ribbon outlines only
                // the outer edge.
                mesh.sheet(edgeOut, edgeIn, color, alpha * 0.90f);
                mesh.ribbon(edgeOut, 0.021, color, alpha * 0.80f, false);
            }
        }
        mesh.glint(world(v(cx, cy, cz)), size * 0.16, 0xD8F9FF, alpha * 0.65f);
    }

    /** Bespoke construct for most of the roster: every figure gets a silhouette or symbol. */
    private void roster(EgoStyle style) {
        // Each case builds its shapes from curve, stroke, plume and rose in local space; a style
        // with no case here draws nothing.
        switch (style) {
            case KAISER -> {
                for (int side : new int[]{-1, 1}) {
                    // Each side climbs to a height of 2.1 at x about ±0.55 and wiggles by 0.12, as
                    // sin(u·13) runs through about two periods.
                    curve(u -> v(side * (0.55 + 0.12 * Math.sin(u * 13)), u * 2.1, -0.38), 0.085, 0.85f);
                    for (int o = 0; o < 4; o++) {
                        // Four short side strokes sprout at heights 0.30, 0.73, 1.16 and 1.59,
                        // each reaching 0.26 outward and 0.14 upward.
                        double y = 0.3 + o * 0.43;
                        stroke(0.05, color, 0.7f, v(side * 0.57, y, -0.38), v(side * 0.83, y + 0.14, -0.38));
                    }
                    // The rose sits at 1.88, just below the vine's top at 2.1, on the same z
                    // plane.
                    rose(side * 0.65, 1.88, -0.38, 0.36);
                }
            }
            case RAICHI -> {
                for (int side : new int[]{-1, 1}) {
                    // Mirrored bent strokes, with each middle point pushed outward to 0.85 before
                    // the stroke turns back in to 0.55.
                    stroke(0.08, color, 0.7f,
                            v(side * 0.65, 0.2, 0.3), v(side * 0.85, 1.2, 0.3), v(side * 0.55, 1.9, 0.3));
                }
            }
            case OTOYA -> { //three waves
                for (int i = 0; i < 3; i++) {
                    double y = 0.35 + i * 0.5;
                    // Three waves at heights 0.35, 0.85 and 1.35 span x from -0.8 to 0.8; the time
                    // term makes them travel sideways.
                    curve(u -> v(-0.8 + u * 1.6, y + Math.sin(u * 6 + time * 0.10) * 0.10, 0.38), 0.07, 0.5f);
                }
            }
            case KIYORA -> {
                // A ring of radius 0.8 at height 0.2, plus a ribbon that weaves sideways as it
                // rises from 0.3 to 1.9.
                curve(u -> v(Math.cos(u * 6.28) * 0.8, 0.2, Math.sin(u * 6.28) * 0.8), 0.06, 0.7f);
                curve(u -> v(Math.sin(u * 6.28) * 0.6, 0.3 + u * 1.6, 0.35), 0.055, 0.6f);
            }
            case HIORI -> { //frames
                for (int i = 0; i < 3; i++) {
                    double y = 0.25 + i * 0.55;
                    // The four points leave the bottom edge undrawn, so each frame is an open
                    // three-sided bracket 1.4 wide and 0.25 tall.
                    stroke(0.04, color, 0.65f, v(-0.7, y, 0.40), v(-0.7, y + 0.25, 0.40), v(0.7, y + 0.25, 0.40), v(0.7, y, 0.40));
                }
            }
            case KURONA -> { //twin spiral trails
                for (int side = 0; side < 2; side++) {
                    // The second trail is offset by π, so the two spirals stay opposite each other
                    // while both turn with time.
                    double phase = side * Math.PI;
                    curve(u -> v(Math.cos(u * 6.28 + phase + time * 0.04) * 0.75,
                            0.3 + u * 1.3, Math.sin(u * 6.28 + phase + time * 0.04) * 0.75), 0.07, 0.65f);
                }
            }
            case ZANTETSU -> {
                for (int side : new int[]{-1, 1}) {
                    // Mirrored four-point strokes that zigzag outward and forward, ending at z 1.0
                    // in front.
                    stroke(0.09, color, 0.7f, v(side * 0.5, 0.1, 0.2), v(side * 0.8, 0.6, 0.6),
                            v(side * 0.5, 1.0, 0.5), v(side * 0.7, 1.6, 1.0));
                }
            }
            case TOKIMITSU -> {
                for (int i = 0; i < 3; i++) {
                    // Three helices are spaced 2.1 rad apart, and each twists 3 rad while rising
                    // 1.8.
                    double phase = i * 2.1;
                    curve(u -> v(Math.cos(phase + u * 3) * 0.68, u * 1.8, Math.sin(phase + u * 3) * 0.68), 0.10, 0.45f);
                }
            }
            case CHARLES -> {
                for (int side : new int[]{-1, 1}) {
                    // Mirrored curves sway by sin(u·7) sideways and by cos(u·8) in depth while
                    // they rise from 0.25 to 1.95.
                    curve(u -> v(side * (0.40 + Math.sin(u * 7) * 0.4),
                            0.25 + u * 1.7, 0.30 + Math.cos(u * 8) * 0.2), 0.065, 0.65f);
                }
            }
            case GAGAMARU -> {
                for (int i = -1; i <= 1; i++) {
                    // Three strokes at x -0.42, 0 and 0.42, each leaning right as it climbs from
                    // 0.4 to 1.9.
                    double x = i * 0.42;
                    stroke(0.07, color, 0.7f, v(x - 0.1, 0.4, 0.5), v(x, 1.3, 0.5), v(x + 0.2, 1.9, 0.5));
                }
            }
            case LOKI -> { //trails that stretch with motion
                for (int i = -1; i <= 1; i++) {
                    double x = i * 0.5;
                    // The lower end trails furthest back. With motion 0.5, z runs from 1.7 at u =
                    // 0 to 0.2 at u = 1, so the trails lengthen as speed grows.
                    curve(u -> v(x, 0.2 + u * 1.4, 0.20 + (1 - u) * (1.0 + motion)), 0.055, 0.7f);
                }
            }
            case PRINCE -> {
                // A ring of radius 0.9 at height 0.25, plus a hooked stroke on each side.
                curve(u -> v(Math.cos(u * 6.28) * 0.9, 0.25, Math.sin(u * 6.28) * 0.9), 0.06, 0.65f);
                for (int side : new int[]{-1, 1}) {
                    stroke(0.08, color, 0.65f, v(side * 0.7, 0.4, 0.4), v(side * 0.9, 1.5, 0.4), v(side * 0.4, 1.7, 0.4));
                }
            }
            case NOEL_NOA -> {
                for (int side : new int[]{-1, 1}) {
                    // Each side bows out in z to 0.5 at mid-height, since sin(u·3.14) peaks at u =
                    // 0.5.
                    curve(u -> v(side * 0.62, 0.1 + u * 1.9, 0.25 + Math.sin(u * 3.14) * 0.25), 0.065, 0.65f);
                }
            }
            case LAVINHO -> {
                for (int side : new int[]{-1, 1}) {
                    // A soft plume and a thinner curve follow nearly the same outward bow; the
                    // plume sits 0.05 further forward and its depth waves with time.
                    plume(u -> v(side * (0.30 + Math.sin(u * 3.14) * 0.95), 0.4 + u * 1.7,
                            -0.3 + Math.sin(u * 6.28 + time * 0.02) * 0.25), 0.22, 0.8f);
                    curve(u -> v(side * (0.25 + Math.sin(u * 3.14) * 1.05), 0.4 + u * 1.7, -0.35), 0.045, 0.95f);
                }
            }
            case YUKIMIYA -> { //two orbits
                for (int i = 0; i < 2; i++) {
                    double y = 0.45 + i * 0.8;
                    curve(u -> v(Math.cos(u * 6.28 + time * 0.06) * 0.8, y + Math.sin(u * 6.28) * 0.25,
                            Math.sin(u * 6.28 + time * 0.06) * 0.65), 0.065, 0.65f);
                }
            }
            case HUGO -> { //two turning gears
                // Each wheel row holds centre x, centre y, radius, tooth count and a spin factor.
                // The second wheel's factor of -1.55 turns it the other way and faster.
                double[][] wheels = {{-0.34, 1.25, 0.55, 10.0, 1.0}, {0.42, 1.72, 0.36, 7.0, -1.55}};
                for (double[] wheel : wheels) {
                    double spin = time * 0.035 * wheel[4];
                    //gear teeth via a squared flower curve
                    curve(u -> {
                        double a = u * 6.2832 + spin;
                        // tanh(5·sin) flattens the sine toward ±1, so the radius snaps between
                        // about 0.83 and 1.17 of the wheel radius and the teeth come out square.
                        // sin(10a) over one full turn gives 10 teeth.
                        double radius = wheel[2] * (1.0 + 0.17 * Math.tanh(5.0 * Math.sin(wheel[3] * a)));
                        return v(wheel[0] + Math.cos(a) * radius, wheel[1] + Math.sin(a) * radius, -0.42);
                    }, 0.050, 0.85f);
                    // The hub circle at 0.42 of the wheel radius has no spin term, because a
                    // circle looks the same at any rotation.
                    curve(u -> v(wheel[0] + Math.cos(u * 6.2832) * wheel[2] * 0.42,
                            wheel[1] + Math.sin(u * 6.2832) * wheel[2] * 0.42, -0.42), 0.040, 0.7f);
                }
            }
            case NIKO -> {
                for (int side : new int[]{-1, 1}) {
                    // Each plume slants outward and up, from height 1.15 to 2.25, and pairs with a
                    // crisp curve along almost the same line.
                    plume(u -> v(side * (0.35 + u * 0.55), 1.15 + u * 1.1,
                            -0.20 + Math.sin(u * 6.28 + time * 0.05) * 0.15), 0.24, 0.85f);
                    curve(u -> v(side * (0.30 + u * 0.60), 1.10 + u * 1.15, -0.25), 0.04, 0.9f);
                }
            }
            default -> { }
        }
    }

    /** Rin's tidal blade: three currents, vast and soft-edged. */
    private void tidal() {
        // Three spiralling plumes start 2.1 rad apart, and each winds 5.6 rad while rising from
        // 0.1 to 2.25.
        for (int i = 0; i < 3; i++) {
            double phase = time * 0.038 + i * 2.1;
            plume(u -> {
                double a = phase + u * 5.6;
                // The radius breathes between 0.37 and 0.97 along the plume and over time.
                double radius = 0.67 + 0.30 * Math.sin(u * 5.0 + time * 0.045);
                return v(Math.cos(a) * radius, 0.1 + u * 2.15, Math.sin(a) * radius - 0.15);
            }, 0.240, 0.85f);
        }
        // A low arc runs from x -0.85 to 0.85 at z about -0.55, arching up to 0.5 in the middle
        // and rippling in depth with time.
        curve(u -> v(-0.85 + u * 1.7, 0.2 + 0.3 * Math.sin(u * Math.PI),
                -0.55 - Math.sin(u * 5 + time * 0.10) * 0.12), 0.080, 0.55f);
    }

    /** Sae's equation scroll: three coils spiralling upward with floating digits. */
    private void equations() {
        // Three coils start 2.1 rad apart; each widens from 0.8 to 1.0 in x while rising 1.95.
        for (int coil = 0; coil < 3; coil++) {
            double phase = coil * 2.1 + time * 0.016;
            plume(u -> {
                double a = phase + u * 5.3;
                return v(Math.cos(a) * (0.8 + u * 0.2), 0.25 + u * 1.95, Math.sin(a) * 0.6);
            }, 0.130, 0.8f);
        }
        // Eight digits circle on an ellipse of 1.08 by 0.64 and rise through a band 1.6 tall
        // before wrapping. For i = 0..7, (i·3+1) % 10 gives 1, 4, 7, 0, 3, 6, 9 and 2, all valid
        // indexes into digit's masks.
        for (int i = 0; i < 8; i++) {
            double a = i * 1.03 - time * 0.011;
            digit((i * 3 + 1) % 10, Math.cos(a) * 1.08, 0.35 + (i * 0.27 + time * 0.006) % 1.6,
                    Math.sin(a) * 0.64, 0.19);
        }
    }

    /** Seven-segment digits: the equation fragments are actual numbers. */
    private void digit(int digit, double cx, double baseY, double cz, double size) {
        // Bit s of an entry selects segs[s]. digit must lie in 0..9, or the array lookup throws.
        int[] masks = {0b111111, 0b000110, 0b1011011, 0b1001111, 0b1100110,
                0b1101101, 0b1111101, 0b0000111, 0b1111111, 0b1101111};
        // Each row is {x0, y0, x1, y1} in units of size, on a grid one wide and two tall whose
        // corner is at (cx, baseY).
        double[][] segs = {{0, 2, 1, 2}, {1, 2, 1, 1}, {1, 1, 1, 0}, {0, 0, 1, 0},
                {0, 1, 0, 0}, {0, 2, 0, 1}, {0, 1, 1, 1}};
        int mask = masks[digit];
        // Each lit segment becomes one thin two-point stroke, so a digit costs between one and
        // seven strokes.
        for (int s = 0; s < 7; s++) {
            if ((mask & (1 << s)) == 0) {
                continue;
            }
            double[] d = segs[s];
            stroke(0.014, color, 0.85f,
                    v(cx + d[0] * size, baseY + d[1] * size, cz),
                    v(cx + d[2] * size, baseY + d[3] * size, cz));
        }
    }

    /** Lightning bolts seeded per flash, so each path holds for two ticks: a jagged main
     *  stroke with a glow and a core, one forking branch and a sparkle at the tip. Every
     *  second bolt with a dark core renders as a thin dark stroke instead. */
    void bolts(int bloom, int core, int count, double reach) {
        // Flooring time/2 keeps every random draw fixed for two time units. For example, time 7.3
        // gives flash 3, and bolt 1 then uses s = 3·31 + 977 = 1070.
        long flash = (long) Math.floor(time / 2.0);
        for (int b = 0; b < count; b++) {
            long s = flash * 31L + b * 977L;
            // A bolt whose rnd(s+5) draw falls below 0.28 is skipped for that whole flash, so the
            // visible count varies from flash to flash.
            if (rnd(s + 5) < 0.28) {
                continue;
            }
            double baseAngle = rnd(s) * Math.PI * 2.0;
            // The start height falls in [0.45, 2.0), and the length in [0.6, 1.0)·reach, which is
            // 0.9 to 1.5 for a reach of 1.5.
            double yBase = 0.45 + rnd(s + 1) * 1.55;
            double len = reach * (0.6 + 0.4 * rnd(s + 2));
            // The vertical part, (rnd − 0.35)·0.9, ranges from −0.315 to 0.585, so bolts can tilt
            // further up than down.
            Vec3 dir = v(Math.cos(baseAngle), (rnd(s + 3) - 0.35) * 0.9, Math.sin(baseAngle)).m_82541_();
            // The start is pushed 0.32 out from the body axis along the bolt direction, so bolts
            // begin at the body's edge rather than its centre.
            Vec3 start = v(dir.f_82479_ * 0.32, yBase, dir.f_82481_ * 0.32);
            int segs = 5;
            Vec3[] pts = new Vec3[segs + 1];
            pts[0] = start;
            for (int i = 1; i <= segs; i++) {
                double f = i / (double) segs;
                // jag is 0.1472 at the first vertex and 0.096 at the tip, and each offset
                // component lies within ±jag.
                double jag = 0.16 * (1.0 - f * 0.4); //kink the whole way down (tapering), not just at the tip
                pts[i] = start.m_82549_(dir.m_82490_(len * f))
                        .m_82549_(v((rnd(s + 10 + i) - 0.5) * jag * 2,
                                (rnd(s + 20 + i) - 0.5) * jag * 2,
                                (rnd(s + 30 + i) - 0.5) * jag * 2));
            }
            // flick stays in [0.7, 1.0) for the whole flash and scales every fade of the bolt.
            float flick = (float) (0.7 + 0.3 * rnd(s + 7));
            // Only odd bolts can be dark, and only when core passes isDark. BAROU's 0x050505
            // qualifies, so bolts 1, 3, 5 and 7 take the dark branch.
            boolean darkBolt = b % 2 == 1 && EgoPaletteDark.isDark(core);
            if (darkBolt) {
                // A dark bolt gets a faint wide bloom under a thick core in the dark color, so the
                // core reads as a black stroke.
                stroke(0.15, bloom, 0.22f * flick, pts);
                stroke(0.075, core, 1.0f * flick, pts);
            } else {
                stroke(0.10, bloom, 0.95f * flick, pts);
                stroke(0.035, core, 1.0f * flick, pts);
            }
            //one forking branch off a middle vertex, so each bolt is a tree not a straight line
            Vec3 forkAt = pts[2];
            Vec3 wander = v(rnd(s + 40) - 0.5, rnd(s + 41) - 0.3, rnd(s + 42) - 0.5);
            Vec3 branchDir = dir.m_82549_(wander).m_82541_();
            // b1 sits a quarter of len out and 0.08 higher, and b2 sits at 0.45·len, so the branch
            // bends slightly on its way out.
            Vec3 b1 = forkAt.m_82549_(branchDir.m_82490_(len * 0.25)).m_82549_(v(0, 0.08, 0));
            Vec3 b2 = forkAt.m_82549_(branchDir.m_82490_(len * 0.45));
            // A dark bolt draws its branch in the core color and skips the bright inner line that
            // follows.
            stroke(darkBolt ? 0.04 : 0.06, darkBolt ? core : bloom, 0.85f * flick, forkAt, b1, b2);
            if (!darkBolt) {
                stroke(0.022, core, 0.9f * flick, forkAt, b1, b2);
            }
            //strike point: a bright sparkle where the bolt ends
            mesh.glint(world(pts[segs]), 0.09, bloom, alpha * (darkBolt ? 0.35f : 0.80f) * flick);
        }
    }

    private static final class EgoPaletteDark {
        /**
         * Sums the three 8-bit channels and compares the total with 90: 0x050505 sums to 15 and is
         * dark, while 0xFFFFFF sums to 765. Of the cores passed in render, only RAICHI's and
         * NEL_NAGI's count as light.
         */
        static boolean isDark(int rgb) {
            return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 90;
        }
    }

    /**
     * A deterministic hash. It scales the sine of the seed and keeps the fractional part, so
     * results lie in [0, 1) and equal seeds give equal values. bolts and demonKing rely on this to
     * repeat their shapes.
     */
    private static double rnd(long seed) {
        double value = Math.sin(seed * 12.9898 + 78.233) * 43758.5453;
        return value - Math.floor(value);
    }

    /** Barou's lightning mane: seven jagged branches fanned around the head. */
    private void lightningMane() {
        // The seven branches fan evenly over a half circle, from a = 0 to π, curving over the
        // head.
        for (int i = 0; i < 7; i++) {
            double a = (i / 6.0) * Math.PI;
            double phase = time * 0.07 + i;
            double cx = Math.cos(a);
            // Branch roots rise from 0.9 at the sides to 1.8 at the top, and each tip flickers by
            // ±0.07 on its own phase.
            double cy = 0.9 + Math.sin(a) * 0.9;
            stroke(0.110, color, 0.95f, v(cx * 0.35, cy, -0.25), v(cx * 0.65, cy + 0.10, -0.5),
                    v(cx * 0.50, cy - 0.06, -0.6), v(cx * 0.94, cy + 0.28 + Math.sin(phase) * 0.07, -0.72));
        }
        for (int s : new int[]{-1, 1}) { //two side sparks
            // Mirrored by s: each spark is a small zigzag low at the waist.
            stroke(0.040, color, 0.7f, v(s * 0.48, 0.25, 0.0), v(s * 0.75, 0.65, -0.2),
                    v(s * 0.53, 0.77, -0.15), v(s * 0.74, 1.12, -0.4));
        }
    }

    /** Isagi's constructed field: puzzle tiles drifting upward around him. */
    private void puzzle() {
        // Six tiles are spaced about 1.047 rad apart at alternating radii of 0.67 and 0.87. Each
        // rises through a band 1.6 tall and wraps back to the bottom.
        for (int i = 0; i < 6; i++) {
            double a = i * 1.047 + time * 0.012;
            double radius = 0.67 + (i % 2) * 0.20;
            double cx = Math.cos(a) * radius;
            double cy = 0.35 + (i * 0.28 + time * 0.004) % 1.6;
            double cz = Math.sin(a) * radius;
            // v(cos, 0, sin) equals wdir applied to local (1, 0, 0), so every tile faces with the
            // player's yaw rather than toward its own position.
            mesh.puzzleTile(world(v(cx, cy, cz)), v(cos, 0, sin), v(0, 1, 0),
                    0.200, color, alpha * 0.95f);
            mesh.glint(world(v(cx, cy, cz)), 0.16, color, alpha * 0.65f);
        }
        //closing circuit: a loop tying the fragments together
        curve(u -> v(Math.sin(u * 6.28) * 0.75, 0.07, Math.cos(u * 6.28) * 0.75), 0.027, 0.5f);
    }

    /** Rotate a local vector to world facing (its {@code sin}/{@code cos}). */
    private Vec3 wdir(Vec3 v) {
        // The same rotation as world, but without the 1.25 and 1.08 scaling or the origin offset,
        // so it turns tangent directions rather than positions.
        return new Vec3(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82479_ * sin + v.f_82481_ * cos);
    }

    /**
     * A clamped cubic ease-out: 0 maps to 0, 1 maps to 1, 0.5 maps to 0.875, and inputs outside
     * [0, 1] are clamped first.
     */
    private static double easeOut(double f) {
        f = Math.max(0.0, Math.min(1.0, f));
        return 1.0 - Math.pow(1.0 - f, 3);
    }

    /** Demon chess: a sphere of chess tiles bursts from the core and fades, while two
     *  contra-rotating rings of light and dark tiles orbit the figure. */
    private void demonKing() {
        //burst of tiles during the first 26 ticks
        if (time < 26.0) {
            // f runs from 0 to 1 over the burst and drives the travel, the shrinking and the fade
            // together.
            double f = time / 26.0;
            for (int i = 0; i < 16; i++) {
                // Successive tiles step 2.39996 rad around, and their elevation falls in [-0.455,
                // 0.845), biased upward.
                double ya = i * 2.39996;
                double el = (rnd(i + 3) - 0.35) * 1.3;
                // The speed falls in [1.0, 2.9), so tiles reach different distances from the burst
                // centre at (0, 1.25, 0).
                double sp = 1.0 + rnd(i + 9) * 1.9;
                Vec3 dir = v(Math.cos(ya) * Math.cos(el), Math.sin(el), Math.sin(ya) * Math.cos(el));
                // At f = 0.5 a tile has covered 0.875 of its distance and sagged by 0.125. At f =
                // 1 it is fully out and has sagged by 0.5.
                Vec3 c = v(0.0, 1.25, 0.0).m_82549_(dir.m_82490_(sp * easeOut(f))).m_82520_(0, -f * f * 0.5, 0);
                // Even tiles tumble one way and odd tiles the other way.
                double fl = ya + time * 0.3 * (i % 2 == 0 ? 1 : -1);
                Vec3 tr = wdir(v(Math.cos(fl), Math.sin(fl * 0.6) * 0.4, Math.sin(fl))).m_82541_();
                Vec3 tu = tr.m_82537_(wdir(dir)).m_82541_();
                // When tu tests under 1e-4 on this check, a fixed upward vector is used instead,
                // so the tile keeps a usable orientation.
                if (tu.m_82556_() < 1e-4) {
                    tu = v(0, 1, 0);
                }
                int col = i % 2 == 0 ? 0xF4F6FA : 0x0A0A0E;
                // The size shrinks from 0.16 to 0.096 and the alpha falls to zero as f reaches 1,
                // so tiles vanish before the burst ends.
                mesh.puzzleTile(world(c), tr, tu, 0.160 * (1.0 - f * 0.4), col, alpha * (float) (1.0 - f));
            }
        }
        //two slow contra-rotating rings of light and dark tiles
        for (int ring = 0; ring < 2; ring++) {
            for (int i = 0; i < 6; i++) {
                // Ring 0 turns at 0.022 per time unit, and ring 1 turns 1.3 times as fast in the
                // opposite direction, starting offset by 0.5 rad.
                double a = i * Math.PI / 3.0 + time * 0.022 * (ring == 0 ? 1.0 : -1.3) + ring * 0.5;
                double radius = 0.95 + ring * 0.25;
                // Ring 1 sits 0.55 higher, with radius 1.2, and its vertical wave is inverted so
                // the two rings weave against each other.
                double cy = 1.0 + ring * 0.55 + Math.sin(a * 2 + time * 0.05) * 0.25 * (ring == 0 ? 1 : -1);
                Vec3 c = v(Math.cos(a) * radius, cy, Math.sin(a) * radius);
                double spin = time * 0.05 + i;
                Vec3 tr = wdir(v(Math.cos(spin), 0, Math.sin(spin)));
                Vec3 tu = v(0, 1, 0);
                // Adding ring to i shifts the light and dark alternation, so matching slots on the
                // two rings take opposite colors.
                boolean light = (i + ring) % 2 == 0;
                mesh.puzzleTile(world(c), tr, tu, 0.180, light ? 0xF4F6FA : 0x0A0A0E, alpha * 0.95f);
                if (light) { //subtle specular off the white pieces
                    mesh.glint(world(c), 0.14, 0xFFFFFF, alpha * 0.5f);
                }
            }
        }
    }

    /** Rin's hatred: three tilted orbits braiding around him, with rising plumes. */
    private void hatredRings() {
        // Orbits sit at heights 0.6, 1.22 and 1.84 with radii 1.0, 1.12 and 1.24, and they
        // alternate spin direction.
        for (int i = 0; i < 3; i++) {
            double tilt = 0.35 + i * 0.45;
            double spin = time * (0.030 + i * 0.012) * (i % 2 == 0 ? 1 : -1);
            double yc = 0.6 + i * 0.62;
            double rad = 1.0 + i * 0.12;
            double ftilt = tilt, fspin = spin, fyc = yc, frad = rad;
            DoubleFunction<Vec3> ring = u -> {
                double a = u * Math.PI * 2.0 + fspin;
                double x = Math.cos(a) * frad;
                double z = Math.sin(a) * frad;
                // The vertical wave's amplitude is frad·sin(tilt)·0.45; for i = 0 that is about
                // 0.154, and steeper tilts make it grow.
                double ywave = Math.sin(a + ftilt * 3.0) * frad * Math.sin(ftilt) * 0.45;
                return v(x, fyc + ywave, z);
            };
            curve(ring, 0.100, 0.75f);
            //dark core along the orbit, outside the glow pass
            List<Vec3> filament = new ArrayList<>(segments + 1);
            // The dark core reuses the same ring function at segments+1 even steps, so it traces
            // the glowing orbit.
            for (int k = 0; k <= segments; k++) {
                filament.add(world(ring.apply(k / (double) segments)));
            }
            if (!mesh.glowPass()) {
                mesh.ribbon(filament, 0.040, 0x020406, alpha * 0.90f, false);
            }
        }
        // The plumes spiral inward from radius 1.2 to 0.45 while rising 2.2 and winding 4.2 rad.
        for (int f = 0; f < 3; f++) {
            double phase = f * 2.094 + time * 0.03;
            plume(u -> {
                double a = phase + u * 4.2;
                double radius = 1.2 - u * 0.75;
                return v(Math.cos(a) * radius, 0.05 + u * 2.2, Math.sin(a) * radius);
            }, 0.160, 0.55f);
        }
    }

    /** Neo Bachira: rising motes plus three dark twisting columns. */
    void bachiraFlow() {
        // Motes come first in the style's bright color; the dark columns below are the only other
        // geometry.
        embersUp();
        //dark columns climbing the figure
        for (int c = 0; c < 3; c++) {
            double ph = c * 2.09 + time * 0.020;
            // In the glow pass, the loop adds nothing, so the columns appear only in the other
            // pass.
            if (mesh.glowPass()) {
                continue;
            }
            List<Vec3> col = new ArrayList<>();
            for (int i = 0; i <= segments; i++) {
                double u = i / (double) segments;
                double a = ph + u * 2.0;
                // Each column tapers from radius 0.55 to 0.35 while twisting 2 rad and rising from
                // 0.2 to 2.4.
                double r = 0.55 - u * 0.20;
                col.add(world(v(Math.cos(a) * r, 0.2 + u * 2.2, Math.sin(a) * r - 0.2)));
            }
            mesh.ribbon(col, 0.18, 0x08060A, alpha * 0.35f, true);
        }
    }

    /** Neo Reo: ten spinning shards streaming outward plus four-pointed sparks. */
    void reoMeta() {
        //shards streaming outward, white with mostly purple
        for (int i = 0; i < 10; i++) {
            // Each shard's t loops from 0 to 1, offset by 0.1 per shard. Its radius goes from 0.5
            // to 1.9, and its alpha is sin(t·π), so it fades in and out.
            double t = (time * 0.030 + i * 0.10) % 1.0;
            double ang = i * 2.4;
            double rad = 0.5 + t * 1.4;
            // The height tiers come from i % 4, starting at 0.4, 0.85, 1.3 and 1.75, plus a rise
            // of 0.6 over each cycle.
            Vec3 c = v(Math.cos(ang) * rad, 0.4 + (i % 4) * 0.45 + t * 0.6, Math.sin(ang) * rad);
            double fa = time * 0.15 + i;
            Vec3 r = wdir(v(Math.cos(fa), Math.sin(fa * 0.7) * 0.5, Math.sin(fa))).m_82541_().m_82490_(0.13);
            Vec3 u = new Vec3(0, 0.15, 0);
            Vec3 w = world(c);
            // i = 0, 3, 6 and 9 are white; the other six shards use the second color.
            int fc = i % 3 == 0 ? 0xFFFFFF : 0xC040FF;
            mesh.solid(w.m_82549_(u), w.m_82546_(r).m_82546_(u), w.m_82549_(r).m_82546_(u), w.m_82549_(r).m_82546_(u),
                    fc, alpha * (float) Math.sin(t * Math.PI) * 0.9f);
        }
        //four-pointed sparks flickering around the upper body
        for (int i = 0; i < 4; i++) {
            double life = (time * 0.05 + i * 0.25) % 1.0;
            // The floor term changes whenever a spark's life wraps, so each new life jumps to a
            // new angle instead of repeating the same spot.
            double ang = i * 1.7 + Math.floor(time * 0.05 + i * 0.25) * 2.3;
            Vec3 c = world(v(Math.cos(ang) * 0.45, 1.55 + Math.sin(ang * 3) * 0.3, Math.sin(ang) * 0.45));
            float a = alpha * (float) Math.sin(life * Math.PI);
            for (int spike = 0; spike < 4; spike++) {
                // The four spikes are a quarter turn apart, and their length grows with the
                // spark's alpha from 0.05 up to 0.3 at full alpha.
                mesh.starSpike(c, spike * Math.PI / 2, 0.25 * a + 0.05, 0.035, spike % 2 == 0 ? 0xFFFFFF : 0xD070FF, a);
            }
            mesh.glint(c, 0.08, 0xFFFFFF, a);
        }
    }

    /** Neo Chigiri: two orbiting arcs and rising sparks. */
    void chigiriFlow() {
        //two tilted arcs slowly orbiting the figure
        for (int r = 0; r < 2; r++) {
            double ph = time * 0.09 + r * Math.PI;
            double tilt = 0.35 + r * 0.30;
            double fph = ph, ftilt = tilt;
            // Calls mesh.curve directly with 16 samples and a fixed green, so these arcs ignore
            // both the nearby detail level and the style color.
            mesh.curve(u -> {
                double a = fph + u * 2.2;
                double rad = 1.05;
                double h = 1.0 + Math.sin(a + ftilt) * 0.45;
                return world(v(Math.cos(a) * rad, h, Math.sin(a) * rad));
            }, 16, 0.090, 0x7CFF8A, alpha * 0.85f);
        }
        //rising sparks
        for (int i = 0; i < 10; i++) {
            // Ten sparks on staggered cycles spiral out from radius 0.5 to 0.9 while rising from
            // 0.3 to 2.5.
            double t = (time * 0.04 + i * 0.10) % 1.0;
            double a = i * 2.4;
            mesh.glint(world(v(Math.cos(a) * (0.5 + t * 0.4), 0.3 + t * 2.2, Math.sin(a) * (0.5 + t * 0.4))),
                    0.060, 0xFFB0D0, alpha * (float) Math.sin(t * Math.PI));
        }
    }

    /** Neo Yukimiya: rising warm sparks plus five spinning diamonds orbiting the figure. */
    void yukimiyaFlow() {
        //warm halo particles rising around the figure
        for (int i = 0; i < 12; i++) {
            // Twelve particles are staggered by 0.083 of a cycle, so they are spread almost evenly
            // through their rise.
            double t = (time * 0.035 + i * 0.083) % 1.0;
            double a = i * 2.4;
            mesh.glint(world(v(Math.cos(a) * (0.55 + t * 0.3), 0.2 + t * 2.4, Math.sin(a) * (0.55 + t * 0.3))),
                    0.060, i % 2 == 0 ? 0xFFE070 : 0xFF9A2E, alpha * (float) Math.sin(t * Math.PI));
        }
        for (int i = 0; i < 5; i++) {
            double a = i * Math.PI * 2.0 / 5.0 + time * 0.03;
            // The five diamonds are spaced 72 degrees apart at radius 1.0, each bobbing between
            // heights 0.5 and 1.3 on its own phase.
            double y = 0.9 + Math.sin(time * 0.07 + i) * 0.4;
            Vec3 c = world(v(Math.cos(a) * 1.0, y, Math.sin(a) * 1.0));
            double r = 0.110;
            double spin = time * 0.1 + i;
            // hx is the spinning horizontal half-diagonal of length 0.11, and hy is the vertical
            // half-diagonal of 0.154, which makes the diamonds taller than wide.
            Vec3 hx = wdir(v(Math.cos(spin), 0, Math.sin(spin))).m_82541_().m_82490_(r);
            Vec3 hy = new Vec3(0, r * 1.4, 0);
            // Vertices are passed as top, side, bottom and the opposite side, tracing the diamond
            // around its outline.
            mesh.solid(c.m_82549_(hy), c.m_82549_(hx), c.m_82546_(hy), c.m_82546_(hx),
                    i % 2 == 0 ? 0xFFB030 : 0xFFE890, alpha * 0.85f);
        }
    }

    /** Neo Barou: five flame tongues with dark cores and rising sparks. */
    void barouFlow() {
        for (int b = 0; b < 5; b++) {
            double ph = b * 1.2566 + time * 0.040;
            // Copied into a local because the loop variable b changes and so cannot be captured by
            // the lambda.
            int fb = b;
            DoubleFunction<Vec3> tongue = u -> {
                double a = ph + u * 1.4;
                double rad = 0.50 - u * 0.15;
                // Each tongue's height wobbles between 1.6 and 2.2 on its own phase.
                return v(Math.cos(a) * rad, 0.10 + u * (1.9 + 0.3 * Math.sin(time * 0.13 + fb)), Math.sin(a) * rad);
            };
            plume(tongue, 0.200, 0.8f);
            // plume samples the tongue at the same segments+1 u values, so this dark core follows
            // the plume's exact path.
            if (!mesh.glowPass()) {
                List<Vec3> path = new ArrayList<>();
                for (int i = 0; i <= segments; i++) {
                    path.add(world(tongue.apply(i / (double) segments)));
                }
                mesh.ribbon(path, 0.060, 0x08060A, alpha * 0.75f, true); //dark core, drawn outside the glow pass
            }
        }
        //rising sparks
        for (int i = 0; i < 10; i++) {
            // The sparks widen from radius 0.4 to 1.0 while climbing from 0.3 to 2.6.
            double t = (time * 0.045 + i * 0.10) % 1.0;
            double a = i * 2.4;
            mesh.glint(world(v(Math.cos(a) * (0.4 + t * 0.6), 0.3 + t * 2.3, Math.sin(a) * (0.4 + t * 0.6))),
                    0.050, 0xFFD060, alpha * (float) Math.sin(t * Math.PI));
        }
    }

    /** Slow motes drifting up around the figure. */
    void embersUp() {
        for (int i = 0; i < 12; i++) {
            // Twelve motes are staggered by 0.083 of a cycle, and their whole ring creeps around
            // slowly with time.
            double t = (time * 0.025 + i * 0.083) % 1.0;
            double a = i * 2.4 + time * 0.010;
            double r = 0.65 + t * 0.35;
            Vec3 p = v(Math.cos(a) * r, 0.2 + t * 2.6, Math.sin(a) * r);
            // The size shrinks from 0.06 to 0.036 over the rise, while the alpha peaks halfway
            // through.
            mesh.glint(world(p), 0.060 * (1.0 - t * 0.4), EgoPalette.bright(color),
                    alpha * (float) Math.sin(t * Math.PI));
        }
    }

    /** Igarashi: lantern sparks drifting upward around the figure. */
    void buddha() {
        for (int i = 0; i < 10; i++) {
            // Ten sparks on cycles offset by 0.1 each, drifting out from radius 0.70 to 1.00 as
            // they rise from 0.2 to 2.8.
            double t = (time * 0.025 + i * 0.10) % 1.0;
            double a = i * 2.4 + time * 0.010;
            double r = 0.70 + t * 0.30;
            Vec3 p = v(Math.cos(a) * r, 0.2 + t * 2.6, Math.sin(a) * r);
            mesh.glint(world(p), 0.060, 0xFFD460, alpha * (float) Math.sin(t * Math.PI));
        }
        //five short arcs slowly orbiting at chest height
        for (int i = 0; i < 5; i++) {
            // Five arc centres are spaced 72 degrees apart at radius 1.0 and bob by ±0.2 around
            // chest height 1.0.
            double a = i * Math.PI * 2.0 / 5.0 + time * 0.020;
            double y = 1.0 + Math.sin(time * 0.05 + i) * 0.2;
            double fa = a, fy = y;
            curve(u -> {
                double rad = 1.0;
                double th = u * Math.PI;
                // Adding π/2 to fa gives the tangent direction, so each arc is a 0.25-long segment
                // lying along the circle and lifted by 0.12 at its middle.
                return v(Math.cos(fa) * rad + Math.cos(fa + 1.57) * (u - 0.5) * 0.25, fy + Math.sin(th) * 0.12, Math.sin(fa) * rad + Math.sin(fa + 1.57) * (u - 0.5) * 0.25);
            }, 0.050, 0.8f);
        }
    }

    /** Hiori's snow vision: three low drifts spreading around the feet and a thin wavering
     *  strand at head height. */
    void snowVision() {
        // Three low drifts start 2.09 rad apart, each sweeping 2.5 rad as it spreads from radius
        // 1.0 to 1.5, and stay below 0.3 high.
        for (int i = 0; i < 3; i++) {
            double ph = i * 2.09 + time * 0.01;
            plume(u -> {
                double a = ph + u * 2.5;
                double rad = 1.0 + u * 0.5;
                return v(Math.cos(a) * rad, 0.05 + u * 0.25, Math.sin(a) * rad);
            }, 0.20, 0.35f);
        }
        // The strand rises from 1.6 to 1.85 while leaning forward 0.3 and wavering sideways by
        // ±0.08.
        curve(u -> v(Math.sin(u * 6 + time * 0.10) * 0.08, 1.6 + u * 0.25, 0.35 + u * 0.3), 0.06, 0.4f);
    }

    /** An emblem for the style's motif, bobbing and swaying above and behind the head. */
    void neoEmblem(EgoStyle style) {
        // Motif numbers are opaque ids handed to NeoEmblems.draw, and any unlisted style gets 9.
        int motif = switch (style) {
            case NEL_BACHIRA -> 1;
            case NEL_REO -> 2;
            case NEL_CHIGIRI -> 3;
            case NEL_YUKIMIYA -> 4;
            case NEL_BAROU -> 5;
            case KURONA_U20 -> 6;
            case NEL_IGARASHI -> 7;
            case NEL_HIORI -> 8;
            default -> 9;
        };
        // The emblem swings its facing by up to ±0.5 rad and bobs by ±0.08 around height 2.15,
        // behind the head at z -0.55.
        double yaw = Math.sin(time * 0.03) * 0.5;
        double bob = Math.sin(time * 0.08) * 0.08;
        Vec3 center = world(v(0, 2.15 + bob, -0.55));
        Vec3 right = wdir(v(Math.cos(yaw), 0, Math.sin(yaw))).m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        NeoEmblems.draw(mesh, motif, center, right, up, 0.42, color, alpha * 0.9f);
    }

    /** Neo Nagi: five soul flames licking upward, drifting wisps and a wavering ring at the feet. */
    private void soulFlames() {
        for (int f = 0; f < 5; f++) {
            int ff = f;
            double phase = f * 1.2566 + time * 0.018;
            // Each flame's fade breathes between 0.3 and 0.8 on its own phase.
            float life = (float) (0.55 + 0.25 * Math.sin(time * 0.07 + f * 2.0));
            plume(u -> {
                double a = phase + u * 2.4;
                double rad = (0.62 - 0.22 * u) * (1.0 + 0.12 * Math.sin(time * 0.10 + ff));
                // The radius narrows from 0.62 to 0.40 up the flame, while the top leans 0.25 back
                // and reaches between 2.1 and 2.7.
                return v(Math.cos(a) * rad, 0.05 + u * (2.4 + 0.3 * Math.sin(time * 0.05 + ff)), Math.sin(a) * rad - 0.25 * u);
            }, 0.170, life);
        }
        //drifting ghost wisps
        for (int w = 0; w < 6; w++) {
            // Six wisps loop through t, rising from 1.6 to 3.2; they fade in and out while their
            // width halves.
            double t = (time * 0.020 + w * 0.17) % 1.0;
            double a = w * 1.9 + time * 0.010;
            float fade = (float) Math.sin(t * Math.PI);
            curve(u -> v(Math.cos(a) * (0.4 + u * 0.15),
                    1.6 + t * 1.6 + u * 0.35, Math.sin(a) * (0.4 + u * 0.15) - 0.30),
                    0.050 * (1 - t * 0.5), 0.60f * fade);
        }
        //a wavering ring at foot level
        curve(u -> {
            double a = u * 6.2832 + 0;
            // The ripple term runs 18 rad around the ring, giving just under three waves of ±0.08.
            double rad = 1.15 + 0.08 * Math.sin(u * 18 + time * 0.08);
            return v(Math.cos(a) * rad, 0.06, Math.sin(a) * rad);
        }, 0.120, 0.35f);
    }

    /** Wild Kunigami: flame wisps off both shoulders, four tall flames behind and rising sparks. */
    private void wildFlames() {
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 3; i++) {
                // f takes the values 0, 0.5 and 1, so the three wisps step down each shoulder from
                // height 1.38 to 0.76.
                double f = i / 2.0;
                double ph = time * 0.12 + i * 2.1 + side;
                double bx = side * (0.40 + f * 0.06);
                double by = 1.38 - f * 0.62;
                double bz = 0.02 + f * 0.06;
                plume(u -> v(bx + side * u * 0.18 + Math.sin(u * 7 - ph) * 0.07 * u,
                        by + u * (0.55 + 0.2 * Math.sin(ph)), bz - u * 0.12), 0.15, 0.85f);
            }
        }
        for (int i = 0; i < 4; i++) {
            // Four flames at x -0.3, -0.1, 0.1 and 0.3 rise from 0.95, curling more toward their
            // tips because the sway is scaled by u.
            double x = (i - 1.5) * 0.2;
            double ph = time * 0.15 + i * 1.7;
            plume(u -> v(x + Math.sin(u * 6 - ph) * 0.09 * u, 0.95 + u * (1.5 + 0.25 * Math.sin(ph)),
                    -0.28 - u * 0.25), 0.24, 0.8f);
        }
        for (int i = 0; i < 8; i++) {
            // Eight sparks shrink from 0.08 to 0.05 as they rise from 0.4 to 2.8.
            double t = (time * 0.035 + i * 0.125) % 1.0;
            double a = i * 2.4;
            mesh.glint(world(v(Math.cos(a) * (0.5 + t * 0.3), 0.4 + t * 2.4, Math.sin(a) * (0.5 + t * 0.3) - 0.1)),
                    0.05 + 0.03 * (1.0 - t), 0xFFE9A0, alpha * (float) Math.sin(t * Math.PI));
        }
    }

    /** Lorenzo: a curling trail on each side with a snapping jaw beside the head. */
    private void aceEaters() {
        for (int side : new int[]{-1, 1}) {
            // bob uses side as a phase, so the two trails and jaws drift out of step.
            double bob = Math.sin(time * 0.065 + side) * 0.08;
            double top = 0.2 + bob;
            curve(u -> v(side * (0.42 + 0.45 * Math.sin(u * 3.14)), 0.2 + u * 1.3,
                    -0.35 - 0.20 * Math.sin(u * 6.0 + time * 0.04)), 0.13, 0.55f);
            //jaw floating beside the head
            double jx = side * 0.77;
            // The jaw rides at 1.4 ± 0.08, following that side's bob.
            double jy = top + 1.2;
            jaw(jx, jy, -0.5, 0.43, 0xF5C518);
        }
    }

    /** Animated carnivore jaw: two bands of teeth that actually open and close. */
    private void jaw(double cx, double cy, double cz, double radius, int rgb) {
        // The opening scale swings between 0.33 and 0.57 of the radius.
        double open = 0.45 + 0.12 * Math.sin(time * 0.12);
        for (int upper = 0; upper < 2; upper++) {
            // Pass 0 builds the lower band and pass 1 builds the upper band, mirrored by side.
            int side = upper == 0 ? -1 : 1;
            List<Vec3> band = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                double a = Math.PI * i / 12.0;
                double x = Math.cos(a) * radius;
                // Each band is a half ellipse: with radius 0.43 and open 0.45, its peak sits
                // 0.1935 from cy.
                double y = Math.sin(a) * radius * open * side;
                band.add(world(v(cx + x, cy + y, cz)));
            }
            mesh.ribbon(band, 0.035, rgb, alpha * 0.8f, false);
            //teeth: short pointed ticks along the band's chord
            for (int t = 0; t < 5; t++) {
                // Five teeth per band are spaced 0.32·radius apart, centred on cx.
                double tx = cx + (t - 2) * radius * 0.32;
                double ty = cy + side * radius * open * 0.72;
                // Each tooth is a V with its base at 0.72 of the band height and its tip 0.024
                // from the centre line, so the teeth close as open shrinks.
                stroke(0.019, rgb, 0.8f, v(tx - 0.026, ty, cz), v(tx, cy + side * 0.024, cz), v(tx + 0.026, ty, cz));
            }
        }
    }

    /** Phoenix: five sweeping tapered wing-feathers fanned each side, plus a trailing tail. */
    private void phoenix() {
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 5; i++) {
                // fan runs from 0 to 1 across five feathers, lengthening and raising the outer
                // feathers while narrowing their width from 0.11 to 0.0495.
                double fan = i / 4.0;
                curve(u -> v(side * (0.24 + u * (0.90 + fan * 0.55)),
                        1.27 + Math.sin(u * 2.8) * (0.45 + fan * 0.25) - fan * 0.25,
                        -0.28 - u * 0.55 - Math.sin(time * 0.04) * 0.06), 0.110 * (1.0 - fan * 0.55), 0.65f);
            }
        }
        // Three tail strands at x -0.2, 0 and 0.2 fall from 1.0 to 0.12 while sweeping back and
        // swaying more toward their ends.
        for (int side = -1; side <= 1; side++) {
            int offset = side;
            curve(u -> v(offset * 0.20 + Math.sin(u * 5.0 + time * 0.045) * (0.20 * u),
                    1.00 - u * 0.88, -0.35 - u * 0.65), 0.070, 0.50f);
        }
    }

    /** Nagi: drifting mist wisps around the figure and a faint face ring above the head. */
    private void deathMist() {
        for (int i = 0; i < 4; i++) {
            // Four wisps sit a quarter turn apart, each curving 1 rad while rising from 0.05 to
            // 1.65.
            double a = i * 1.57;
            curve(u -> v(Math.cos(a + u + time * 0.008) * (0.6 + u * 0.12),
                    0.05 + u * 1.6, Math.sin(a + u + time * 0.008) * 0.55), 0.14, 0.30f);
        }
        // The face ring of radius 0.32 bobs by ±0.05 around height 2.1, behind the head.
        double y = 2.1 + Math.sin(time * 0.027) * 0.05;
        double z = -0.48;
        curve(u -> {
            double a = u * 6.28;
            return v(Math.cos(a) * 0.32, y + Math.sin(a) * 0.32, z);
        }, 0.033, 0.6f);
        //eyes
        for (int side : new int[]{-1, 1}) {
            // Each eye's stroke returns to its first point, closing a small loop.
            stroke(0.038, 0xEEE9FF, 0.65f, v(side * 0.07, y + 0.03, z), v(side * 0.18, y + 0.07, z),
                    v(side * 0.17, y - 0.04, z), v(side * 0.07, y + 0.03, z));
        }
        //mouth
        stroke(0.025, 0xEEE9FF, 0.5f, v(-0.16, y - 0.26, z), v(-0.16, y - 0.4, z), v(0.16, y - 0.4, z),
                v(0.16, y - 0.26, z));
    }

    /** Bachira: a whipping tendril, a second curl and a snapping maw. */
    private void monster() {
        //tendril whipping upward, alive with wind
        curve(u -> v(0.46 + Math.sin(u * 5.5 + time * 0.04) * (0.22 + u * 0.28),
                0.15 + u * 1.80, -0.33 - u * 0.12), 0.13, 0.65f);
        // The second curl bows out to the left by up to 0.55 and sweeps back as it rises.
        curve(u -> v(-0.4 - 0.55 * Math.sin(u * 2.6), 0.45 + u * 0.95, -0.25 - u * 0.5), 0.06, 0.55f);
        //snapping maw
        jaw(0.88, 1.83, -0.5, 0.26, color);
        //two short strokes above the maw
        stroke(0.06, color, 0.9f, v(0.74, 2.07, -0.49), v(0.84, 2.06, -0.49));
        // Mirrors the stroke above it across x 0.9, just over the maw at 1.83.
        stroke(0.06, color, 0.9f, v(0.95, 2.05, -0.49), v(1.06, 2.09, -0.49));
    }

    /** Kunigami: seven rising heat columns with shimmering waves. */
    private void embers() {
        for (int i = 0; i < 7; i++) {
            // 7 × 0.897 ≈ 6.28, so the seven columns spread evenly around the body, and the 0.143
            // stagger spreads their cycles evenly too.
            double a = i * 0.897;
            double phase = (time * 0.019 + i * 0.143) % 1.0;
            double phaseOffset = i;
            // As phase grows, a column rises and lengthens while its width drops to 0.4 of its
            // start; its fade peaks at phase 0.5.
            double height = 0.45 + phase * 0.85;
            //residual heat column
            curve(u -> v(Math.cos(a) * (0.44 + u * 0.10) + Math.sin(u * 6 + time * 0.07 + phaseOffset) * 0.055,
                    0.10 + phase * 0.75 + u * height, Math.sin(a) * (0.42 + u * 0.10)),
                    0.070 * (1.0 - phase * 0.6), 0.48f * (float) Math.sin(Math.PI * phase));
        }
    }

    /** Chigiri: three streaks that lengthen with the current speed, plus claw strokes. */
    private void panther() {
        // energy saturates once motion reaches about 0.333. For motion 0.1, energy is 0.3 and tail
        // is 1.27; at saturation, tail is 2.6.
        double energy = Math.min(1.0, motion * 3.0);
        double tail = 0.7 + 1.9 * energy;
        double backZ = -0.15;
        for (int i = 0; i < 3; i++) {
            // Three streaks at x -0.3, 0 and 0.3 and at heights 0.32, 0.55 and 0.78 run back by
            // tail.
            double tx = (i - 1) * 0.30;
            double ty = 0.32 + i * 0.23;
            curve(u -> v(tx + Math.sin(u * 3.8 + time * 0.035) * u * 0.18,
                    ty + Math.sin(u * Math.PI) * 0.25, backZ - u * tail), 0.070, 0.7f);
        }
        for (int side : new int[]{-1, 1}) {
            // A short shoulder stroke on each side, followed by three claw slashes spaced 0.13
            // apart that angle outward and back.
            stroke(0.045, color, 0.8f, v(side * 0.44, 1.55, -0.24), v(side * 0.69, 1.61, -0.28));
            for (int claw = 0; claw < 3; claw++) {
                double cx = side * (0.50 + claw * 0.13);
                stroke(0.033, color, 0.65f, v(cx, 0.62, -0.10), v(cx + side * 0.13, 0.96, -0.27));
            }
        }
    }

    /** Shidou: construct wings like torn paper, a horn stroke above each. */
    private void demonWings() {
        for (int side : new int[]{-1, 1}) {
            // lift does not depend on side, so both wings rise and fall together by ±0.1.
            double lift = Math.sin(time * 0.045) * 0.1;
            //wing outline
            Vec3 base = v(side * 0.26, 1.30, -0.24);
            Vec3 tip = v(side * 1.13, 1.98 + lift, -0.55);
            stroke(0.075, color, 0.8f, base, v(side * 0.57, 1.82 + lift, -0.40),
                    tip, v(side * 0.99, 1.13, -0.64));
            //membrane fill
            List<Vec3> up = new ArrayList<>();
            List<Vec3> down = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                double t = i / 12.0;
                // The upper edge rises with a quarter sine and the lower edge dips with a half
                // sine. The sheet fills the 13 paired samples between them.
                up.add(world(v(side * (0.28 + t * 0.85), 1.30 + Math.sin(t * Math.PI * 0.5) * (0.68 + lift),
                        -0.24 - t * 0.31)));
                down.add(world(v(side * (0.28 + t * 0.71), 1.30 - Math.sin(t * Math.PI) * 0.38 - t * 0.17,
                        -0.24 - t * 0.40)));
            }
            mesh.sheet(up, down, color, alpha * 0.72f);
            //torn-edge struts
            for (int s = 0; s < 3; s++) {
                double sf = s / 2.0;
                // Three struts fan inward from near the wing's trailing tip, each bowing up by
                // 0.14 at its middle.
                curve(u -> v(side * (0.95 - u * (0.62 - sf * 0.16)),
                        1.14 - u * (0.25 + sf * 0.22) + Math.sin(u * Math.PI) * 0.14,
                        -0.64 + u * 0.25), 0.045, 0.6f);
            }
            //horn
            stroke(0.05, color, 0.65f, v(side * 0.30, 1.86, -0.30), v(side * 0.43, 2.13, -0.35),
                    v(side * 0.30, 2.03, -0.37));
        }
    }

    /** Aiku: a serpent spiralling up the body, ending in a head. */
    private void serpent() {
        double slither = time * 0.024;
        //serpent body: a moving spiral tube with some volume
        plume(u -> {
            double a = u * 8.4 + slither;
            return v(Math.cos(a) * 0.73, 0.08 + u * 1.9, Math.sin(a) * 0.55);
        }, 0.230, 0.90f);
        // ha and the height 1.98 match the body path at u = 1, so the head sits exactly on the
        // plume's top end.
        double ha = 8.4 + slither;
        Vec3 head = v(Math.cos(ha) * 0.73, 1.98, Math.sin(ha) * 0.55);
        // The outline's first and last points are the same, which closes the head shape.
        stroke(0.085, color, 0.85f, head.m_82520_(-0.14, 0, 0), head.m_82520_(0, 0.13, 0.09),
                head.m_82520_(0.14, 0, 0), head.m_82520_(0, -0.08, -0.02), head.m_82520_(-0.14, 0, 0));
        for (int side : new int[]{-1, 1}) {
            stroke(0.027, 0xFFE5AF, 0.9f, head.m_82520_(side * 0.07, 0.05, 0.04),
                    head.m_82520_(side * 0.07, 0.075, 0.04));
        }
    }

    /** Reo: a pixel grid on the chest, a curling tail and two diamond eyes. */
    private void chameleon() {
        //pixel grid on the chest
        for (int gx = -2; gx <= 2; gx++) {
            // A 5 × 3 grid of squares, each 0.18 wide and 0.22 tall, on a 0.22 by 0.28 pitch.
            for (int gy = 0; gy < 3; gy++) {
                // Each cell's fade flickers between 0.15 and 0.65, offset by its grid position.
                double a = 0.4 + 0.25 * Math.sin(time * 0.04 + gx + gy);
                double px = gx * 0.22;
                double py = 0.55 + gy * 0.28;
                stroke(0.018, color, (float) a, v(px, py, -0.47), v(px + 0.18, py, -0.47),
                        v(px + 0.18, py + 0.22, -0.47), v(px, py + 0.22, -0.47));
            }
        }
        //chameleon tail curl
        curve(u -> {
            double a = u * 7.7 + time * 0.014;
            // The curl spirals in over 7.7 rad from radius 0.455 down to 0.035.
            double rad = 0.42 * (1 - u) + 0.035;
            return v(0.82 + Math.cos(a) * rad, 0.65 + Math.sin(a) * rad, -0.35);
        }, 0.050, 0.8f);
        //eyes: two diamonds
        for (int side : new int[]{-1, 1}) {
            // Each diamond repeats its first point, so the outline closes.
            stroke(0.023, color, 0.6f, v(side * 0.55, 1.3, -0.35), v(side * 0.7, 1.5, -0.35),
                    v(side * 0.55, 1.7, -0.35), v(side * 0.4, 1.5, -0.35), v(side * 0.55, 1.3, -0.35));
        }
    }

    /** Karasu: feathers drifting upward around the figure. */
    private void crow() {
        // Six feathers spaced about 1.05 rad apart on an ellipse of 0.8 by 0.55, each rising
        // through a band 1.65 tall and wrapping.
        for (int i = 0; i < 6; i++) {
            double a = i * 1.05 + time * 0.008;
            double wx = Math.cos(a) * 0.8;
            double wy = 0.3 + (i * 0.25 + time * 0.005) % 1.65;
            double wz = Math.sin(a) * 0.55;
            //feather: stem plus barbs
            stroke(0.045, 0x53548A, 0.85f, v(wx - 0.08, wy - 0.17, wz), v(wx, wy, wz), v(wx + 0.10, wy + 0.25, wz));
            // The stem uses a fixed color, while the three barbs, 0.10 apart, use the style color.
            for (int barb = 0; barb < 3; barb++) {
                double by = wy + barb * 0.10 - 0.1;
                stroke(0.028, color, 0.5f, v(wx, by, wz), v(wx - 0.12, by + 0.08, wz));
            }
        }
        //arc sweeping across the figure
        curve(u -> v(-0.9 + u * 1.8, 1.42 + Math.sin(u * Math.PI) * 0.58, -0.60), 0.055, 0.55f);
    }

    /** Ness: two rune circles at the feet with rune ticks, and a looping figure-eight. */
    private void sorcery() {
        for (int i = 0; i < 2; i++) {
            // Copied because the loop variable i changes and so cannot be captured by the lambda.
            int ii = i;
            curve(u -> {
                double a = u * 6.28 + time * 0.018;
                return v(Math.cos(a) * (0.73 + ii * 0.18), 0.1 + ii * 0.18, Math.sin(a) * (0.73 + ii * 0.18));
            }, 0.025, 0.8f);
        }
        //rune ticks floating with the rings
        for (int r = 0; r < 5; r++) {
            // The five ticks sit at radius 0.87, between the two circles, and turn at the rings'
            // rate of 0.018, so they keep their place on them.
            double ra = r * 1.256 + time * 0.018;
            Vec3 p = v(Math.cos(ra) * 0.87, 0.21, Math.sin(ra) * 0.87);
            stroke(0.025, color, 0.65f, p.m_82520_(-0.05, 0, -0.06), p.m_82520_(0, 0.12, 0), p.m_82520_(0.05, 0, 0.06));
        }
        //looping figure-eight
        curve(u -> {
            double a = u * 6.28 + time * 0.03;
            // Horizontal sin(a) against vertical sin(2a) draws the figure-eight, which spans 1.4
            // across and 0.64 tall around height 1.0.
            return v(Math.sin(a) * 0.70, 1.0 + Math.sin(a * 2) * 0.32, -0.30 + Math.cos(a) * 0.13);
        }, 0.044, 0.65f);
    }

}
