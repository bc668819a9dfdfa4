/*
 * Builds and draws the visual effect of a single shot as glow primitives, one burst object per
 * shot. The constructor fixes the geometry once: a unit travel direction and its horizontal
 * perpendicular, a color, a clamped power, a lifetime chosen by style, a seed hashed from the
 * contact point and start tick, and a culling box. Each frame the caller passes the current time
 * to render, which derives the age and dispatches by style to one drawing method. Those methods
 * only emit ribbons, curves, lines, rings, solids and glints into the shared GlowMesh. Several
 * styles re-read the shooter entity every frame, and the king-dash style grows a path list; apart
 * from the ended flag, that list is the only state that changes after construction.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoPalette;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleFunction;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One shot's visual effect: immutable geometric state plus a lifetime window. The {@code render}
 * switch maps each style number to its drawing method. Styles that follow the shooter look the
 * player up by id each frame and interpolate with the partial tick.
 */
final class ShotBurst {

    /** Lifetime of the style-0 charge aura, in ticks. */
    private static final int CHARGE_MAX = 20;

    /**
     * Chooses both the lifetime in the constructor and the drawing method in render. Any value not
     * listed in those switches, such as 3, gets a 32-tick life and the direct-shot drawing.
     */
    final int style;
    /**
     * Entity id that the follow styles look up in the level every frame. If no Player has this id,
     * charge draws nothing for that frame, while the other follow styles fall back to origin and
     * dir.
     */
    final int playerId;
    /**
     * dir is unit length. side is dir turned a quarter turn in the horizontal plane with its
     * vertical part dropped, so it stays flat even when the shot points upward.
     */
    private final Vec3 origin, contact, dir, side;
    /**
     * Zero is treated as unset and replaced with a default tint, so a caller passing 0 still gets
     * a visible color.
     */
    private final int color;
    /**
     * Clamped to 0.6 through 1.6 and used as a size multiplier in most styles. Styles 14, 15, 16
     * and 22 also compare it with 1.2 to choose between a shot variant and a movement variant.
     */
    private final float power;
    /** The raw power value rounded to an int; selects the emblem pattern for the NEO styles. */
    private final int motif;
    /**
     * Start tick in the same time base as the now given to alive and render; age is now minus
     * start, and now may be fractional.
     */
    private final long start;
    /**
     * Lifetime in ticks, fixed at construction; both alive and render stop once age reaches it.
     */
    private final int duration;
    /**
     * Drives rnd and flick, so every random-looking placement is a pure function of the shot's
     * inputs and is the same on each frame and each client.
     */
    private final long seed;
    /**
     * Computed once in the constructor and never updated, so the styles that follow a moving
     * shooter depend on the large fixed box around the origin.
     */
    private final AABB bounds;
    /**
     * Set only by end. Once true, alive reports false even if time remains; render does not read
     * it.
     */
    private boolean ended;
    /** Recent shooter positions for the king-dash trail. */
    private final List<Vec3> dashPath = new ArrayList<>();

    /**
     * Snowflake radius in blocks. It also sizes the style-5 culling box, so the two must change
     * together.
     */
    static final double SNOW_RADIUS = 52.0;

    /**
     * Tile colors for the style-14 puzzle pieces and eye.
     */
    private static final int WHITE = 16054010;
    private static final int BLACK = 657934;
    /**
     * Palette shared by styles 19 to 22; RIN_DEEP and RIN_BLACK appear only in 21 and 22.
     */
    private static final int RIN_TEAL = 1693368;
    private static final int RIN_DEEP = 683632;
    private static final int RIN_BLACK = 132102;
    /**
     * Palette for styles 9, 10 and 11. Most KING_DARK strokes are drawn only when the mesh is not
     * in its glow pass.
     */
    private static final int KING_RED = 14685214;
    private static final int KING_DARK = 655876;

    /**
     * start must use the same clock as the now later passed to alive and render. Example: style 14
     * with a raw power of 1.5 lives 30 ticks and draws the shot variant; with 0.8 it lives 18
     * ticks and draws the run.
     */
    ShotBurst(int style, int playerId, Vec3 origin, Vec3 contact, Vec3 dir, int color, float power, long start) {
        this.style = style;
        this.playerId = playerId;
        this.origin = origin;
        this.contact = contact;
        // A direction whose squared length is below 1e-4 cannot be normalized reliably, so the
        // burst falls back to +Z; otherwise dir is made unit length, which every offset in the
        // drawing methods assumes.
        Vec3 d = dir.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : dir.m_82541_();
        this.dir = d;
        // Example: dir (0, 0, 1) gives side (-1, 0, 0), and dir (1, 0, 0) gives side (0, 0, 1).
        // Only x and z are used, so when dir has a vertical part, side is horizontal but shorter
        // than one.
        this.side = new Vec3(-d.f_82481_, 0.0, d.f_82479_);
        this.color = color != 0 ? color : 0xE8EEF5;
        // motif is taken before clamping. A raw power of 3.4 therefore selects motif 3, while the
        // clamped power field becomes 1.6; one argument carries two meanings.
        this.motif = Math.round(power);
        // Clamping keeps every power-scaled size inside a bounded range: 0.2 becomes 0.6 and 2.0
        // becomes 1.6.
        this.power = Mth.m_14036_(power, 0.6f, 1.6f);
        this.start = start;
        // Each lifetime has to cover the latest timed step in its drawing method, because render
        // stops at duration. For example, the revolver fires at tick 36 and its burst lasts 8
        // ticks, which fits in 48; the two-pistol smoke ends at tick 32, inside 34.
        this.duration = switch (style) {
            case 0 -> CHARGE_MAX;     // charge aura under the foot
            case 1 -> 24;             // general
            case 2 -> 34;             // energy
            case 4 -> 30;             // demon
            case 5 -> 70;             // snowflake
            case 6 -> 24;             // gears
            case 7 -> 40;             // gear-lock
            case 8 -> 160;            // lighthouse
            case 9 -> 26;             // king
            case 10 -> 16;            // king-dash
            case 11 -> 26;            // devour
            case 12 -> 34;            // two Glocks
            case 13 -> 48;            // revolver
            // Here the raw argument is tested, while render tests the clamped field. Because 1.2
            // lies inside the clamp range, both tests always pick the same variant.
            case 14, 15, 16 -> power > 1.2f ? 30 : 18; // shot variant / movement variant
            case 17 -> 25;            // fallen hero
            case 18 -> 22;            // knuckle
            case 19 -> 28;            // annihilation
            case 20 -> 22;            // occlusion
            case 21 -> 160;           // destroyer
            case 22 -> power > 1.2f ? 30 : 16; // no-fear shot / leap
            case 23 -> 24;
            case 24 -> 14;
            case 25 -> 80;
            case 26 -> 40;
            case 27 -> 16;
            default -> 32;
        };
        // Deterministic per-shot randomness from the contact position, identical on every client.
        this.seed = (long) (contact.f_82479_ * 73856093) ^ (long) (contact.f_82481_ * 19349663) ^ start;
        // The default box spans origin to contact, padded by 5.5 horizontally and 4.5 vertically,
        // for the styles whose pieces stay near those two points.
        this.bounds = switch (style) {
            // This is exactly the outer edge of the snowflake's ice fragments, which reach R times
            // 1.10.
            case 5 -> new AABB(origin, origin).m_82377_(SNOW_RADIUS * 1.1, 3.0, SNOW_RADIUS * 1.1); // the snowflake spans the field
            // styles that follow the shooter or reach far from the origin get a large box
            case 7, 8, 10, 12, 13, 14, 15, 16, 20, 21, 22, 24, 25 ->
                    new AABB(origin, origin).m_82377_(40.0, 12.0, 40.0);
            default -> new AABB(origin, contact).m_82377_(5.5, 4.5, 5.5);
        };
    }

    /** Cuts the burst short: it is no longer alive. */
    void end() {
        // Only the flag changes; dashPath and every other field are left as they are.
        this.ended = true;
    }

    boolean alive(double now) {
        // Example: start 100 and duration 24 give true up to now 123.99 and false from 124. A now
        // before start also reports true, although render draws nothing then.
        return !ended && now - start < duration;
    }

    AABB bounds() {
        return bounds;
    }

    // ===================== deterministic noise (same on every client) =====================

    private double rnd(int salt) {
        // A sine-hash: a large multiple of a sine whose fractional part is kept, giving a value in
        // [0, 1) that depends only on seed and salt. Within one method, different salt offsets
        // give independent-looking values for the same index.
        double s = Math.sin((seed + salt * 7919L) * 12.9898 + 78.233) * 43758.5453;
        // Subtracting the floor rather than taking a remainder keeps the result non-negative when
        // s is negative; -0.3 becomes 0.7.
        return s - Math.floor(s);
    }

    /** Re-sampled every {@code hold} ticks: crackle that flickers instead of crawling. */
    private double flick(int salt, double age, int hold) {
        // Example with hold 2: ages 0 to 1.99 share frame 0 and ages 2 to 3.99 share frame 1, so
        // the value jumps every two ticks instead of drifting smoothly.
        long frame = (long) (age / hold);
        // Same hash as rnd with an extra frame term, so within one frame the value is as stable as
        // rnd and changes only when the frame index does.
        double s = Math.sin((seed + salt * 7919L + frame * 104729L) * 12.9898 + 78.233) * 43758.5453;
        return s - Math.floor(s);
    }

    private static double easeOut(double t) {
        // Cubic ease-out with its input clamped to [0, 1]: 0 maps to 0, 0.5 to 0.875, and 1 or
        // more to 1. Callers pass ratios such as age/3.0, so the motion saturates after three
        // ticks.
        return 1.0 - Math.pow(1.0 - Mth.m_14008_(t, 0.0, 1.0), 3.0);
    }

    // ===================== the movements =====================

    /**
     * Draw this burst's primitives. {@code detailed} gates the secondary motion (sparks, bolts).
     * {@code level} is used by the styles that follow the shooter's entity.
     */
    void render(GlowMesh mesh, double now, boolean detailed, Level level, float pt) {
        // now is fractional between ticks, so age advances smoothly and every timed animation
        // interpolates between ticks.
        double age = now - start;
        // Draws nothing before start or at or after expiry, even if the caller did not check
        // alive; every drawing method assumes age lies in [0, duration).
        if (age < 0 || age >= duration) {
            return;
        }
        // For styles 14, 15, 16 and 22 the branch depends on power, matching the lifetimes chosen
        // in the constructor.
        switch (style) {
            case 0 -> charge(mesh, age, level, pt);
            case 1 -> general(mesh, age, detailed);
            case 2 -> energy(mesh, age, detailed);
            case 4 -> demon(mesh, age, detailed);
            case 5 -> snowflake(mesh, age, level, pt);
            case 6 -> gears(mesh, age, detailed);
            case 7 -> gearLock(mesh, age, level, pt);
            case 8 -> lighthouse(mesh, age, level, pt);
            case 9 -> king(mesh, age, detailed);
            case 10 -> kingDash(mesh, age, level, pt);
            case 11 -> devour(mesh, age, detailed);
            case 12 -> glocks(mesh, age, level, pt);
            case 13 -> revolver(mesh, age, level, pt);
            case 14 -> {
                if (power > 1.2f) {
                    demonKingShot(mesh, age, detailed);
                } else {
                    demonKingRun(mesh, age, level, pt);
                }
            }
            case 15 -> {
                if (power > 1.2f) {
                    miracleShot(mesh, age, detailed);
                } else {
                    miracleLift(mesh, age, level, pt);
                }
            }
            case 16 -> {
                if (power > 1.2f) {
                    jokerShot(mesh, age, detailed);
                } else {
                    jokerJump(mesh, age, level, pt);
                }
            }
            case 17 -> fallenHero(mesh, age, detailed);
            case 18 -> knuckle(mesh, age, detailed);
            case 19 -> annihilation(mesh, age, detailed);
            case 20 -> occlusion(mesh, age, level, pt);
            case 21 -> destroyer(mesh, age, level, pt);
            case 22 -> {
                if (power > 1.2f) {
                    noFearShot(mesh, age, detailed);
                } else {
                    noFearLeap(mesh, age);
                }
            }
            case 23 -> neoShot(mesh, age, detailed);
            case 24 -> neoDash(mesh, age, level, pt);
            case 25 -> neoAura(mesh, age, level, pt);
            case 26 -> neoMark(mesh, age);
            case 27 -> neoImpact(mesh, age);
            default -> direct(mesh, age, detailed);
        }
    }

    // --- 0: charge aura at the shooter's kicking foot, following the player.

    private void charge(GlowMesh mesh, double age, Level level, float pt) {
        // Unlike the other follow styles there is no fallback to origin: if the entity is missing
        // or is not a player, this frame draws nothing.
        if (!(level.m_6815_(playerId) instanceof Player player)) {
            return;
        }
        // Interpolates between the previous-tick and current position using the partial tick pt,
        // so the aura tracks the player smoothly between ticks.
        Vec3 feet = new Vec3(Mth.m_14139_(pt, player.f_19854_, player.m_20185_()),
                Mth.m_14139_(pt, player.f_19855_, player.m_20186_()),
                Mth.m_14139_(pt, player.f_19856_, player.m_20189_()));
        // Uses the body rotation, interpolated the short way across the ±180 degree wrap. facing
        // is the horizontal unit vector for that yaw in Minecraft's convention, where yaw 0 faces
        // +Z.
        double yaw = Math.toRadians(Mth.m_14189_(pt, player.f_20884_, player.f_20883_));
        Vec3 facing = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 side = new Vec3(-facing.f_82481_, 0.0, facing.f_82479_);
        // In front of the feet, slightly off to one side, just above the ground.
        Vec3 core = feet.m_82549_(facing.m_82490_(0.38))
                .m_82549_(side.m_82490_(-0.14))
                .m_82520_(0.0, 0.30, 0.0);
        // Fades in over the first three ticks; at age 1.5 it is 0.5.
        float fade = (float) Math.min(1.0, age / 3.0);
        // breathing core + white-hot center
        double breathe = 0.8 + 0.2 * Math.sin(age * 1.9);
        // The halo uses a different alpha in the glow pass and in the normal pass.
        mesh.glint(core, 0.42 * breathe, color, fade * (mesh.glowPass() ? 0.55f : 0.50f));
        mesh.glint(core, 0.16, 0xFFFFFF, fade * 0.80f);
        int licks = 5;
        for (int i = 0; i < licks; i++) {
            // Each filament points in its own flickering direction.
            double a = flick(i, age, 2) * Math.PI * 2;
            double b = flick(i + 40, age, 2) * 1.4 - 0.7;
            Vec3 away = new Vec3(Math.cos(a), b, Math.sin(a)).m_82541_();
            Vec3 p0 = core.m_82549_(away.m_82490_(0.12));
            Vec3 mid = core.m_82549_(away.m_82490_(0.30)).m_82549_(side.m_82490_(flick(i + 9, age, 2) * 0.16 - 0.08));
            Vec3 p1 = core.m_82549_(away.m_82490_(0.50));
            mesh.ribbon(List.of(p0, mid, p1), 0.025, EgoPalette.bright(color), fade * 0.9f, false);
        }
        // Ember motes drifting upward and thinning as they rise.
        for (int i = 0; i < 6; i++) {
            double u = (age * 0.08 + rnd(i + 60)) % 1.0; // 0 -> just spawned, 1 -> dissolved
            // Each mote's orbit turns slowly with age, and its radius shrinks as u grows, so motes
            // draw inward toward the column as they fade.
            double ang = rnd(i + 70) * Math.PI * 2 + age * 0.2;
            Vec3 p = core.m_82520_(Math.cos(ang) * 0.3 * (1.0 - u), u * 0.9, Math.sin(ang) * 0.3 * (1.0 - u));
            mesh.glint(p, 0.06, EgoPalette.bright(color), fade * (float) (1.0 - u));
        }
    }

    // --- 1: general shot: light column at the contact, shockwave line, ground scorch, rising arcs, sparks.

    private void general(GlowMesh mesh, double age, boolean detailed) {
        // t runs from 0 to just under 1 over the life; fade is its complement and scales the blots
        // and sparks.
        double t = age / duration;
        float fade = (float) (1.0 - t);
        // The scorch center takes contact's x and z but origin's height, so the ground marks stay
        // at the shooter's ground level even when the contact point is raised.
        Vec3 core = new Vec3(contact.f_82479_, origin.f_82480_ + 0.03, contact.f_82481_);
        int lit = EgoPalette.bright(color);

        // (1) light column over the strike point
        if (age < 13) {
            // Example at age 3 with power 1: a is about 0.77 and rise is 1, so height is 3.4 and
            // the column is already full size; after that it only fades until age 13.
            float a = (float) (1.0 - age / 13);
            double rise = easeOut(age / 3.0);
            double height = 3.4 * power * (0.55 + 0.45 * rise);
            // willow is the ribbon width. It starts at 30 percent of its base, reaches full after
            // about 1.05 ticks, and then narrows with a.
            double willow = 0.5 * power * Math.min(1.0, age / 1.5 + 0.3) * (0.55 + 0.45 * a);
            List<Vec3> column = new ArrayList<>(6);
            for (int i = 0; i <= 5; i++) {
                // Six evenly spaced points from just below the core up to height; the ribbon call
                // takes a point list even for a straight column.
                column.add(core.m_82520_(0.0, -0.05 + height * i / 5.0, 0.0));
            }
            mesh.ribbon(column, willow, color, a * 0.9f, true);
            mesh.ribbon(column, willow * 0.35, 0xFFFFFF, a, true); // the core filament
        }

        // (2) shockwave line across the travel direction
        if (age < 6) {
            float a = (float) (1.0 - age / 6);
            Vec3 mid = contact.m_82520_(0.0, 0.35, 0.0);
            // Half-length of the shockwave line, growing from 1.4 to 2.8 times power within two
            // ticks.
            double reach = (1.4 + 1.4 * easeOut(age / 2.0)) * power;
            mesh.line(mid.m_82546_(side.m_82490_(reach)), mid.m_82549_(side.m_82490_(reach)),
                    0.05, 0xFFFFFF, a);
            mesh.glint(mid, 0.9 * power, lit, a * (mesh.glowPass() ? 0.5f : 0.45f));
            mesh.glint(mid, 0.35 * power, 0xFFFFFF, a * 0.80f);
        }

        // (3) dark scorch rings on the ground
        if (age < 16) {
            float a = (float) (1.0 - age / 16);
            // Two dark concentric flat rings just above the core: one scaled by power and one of
            // fixed small size.
            mesh.flatRing(core.m_82520_(0.0, 0.01, 0.0), 0.26 * power, 0.42 * power, 0x0E0E0E, 0.65f * a,
                    0.65f * a, 24, false);
            mesh.flatRing(core.m_82520_(0.0, 0.01, 0.0), 0.10, 0.18, 0x0E0E0E, 0.55f * a, 0.55f * a, 16, false);
        }

        // (4) ground blots spreading outward
        int blots = detailed ? 8 : 4;
        for (int i = 0; i < blots; i++) {
            double ang = rnd(i + 10) * Math.PI * 2;
            // Blots move outward by easeOut(t * 2.2) and reach their final distance once t passes
            // about 0.45, roughly 11 of the 24 ticks.
            double d = (0.25 + 0.9 * rnd(i + 11)) * easeOut(t * 2.2) * power;
            // The small height step per index keeps overlapping flat blots at separate depths.
            Vec3 c = core.m_82520_(Math.cos(ang) * d, 0.005 * i, Math.sin(ang) * d);
            double r = (0.18 + 0.3 * rnd(i + 12)) * power * (0.6 + 0.4 * easeOut(t * 2.0));
            mesh.flatRing(c, 0.0, r, 0x4A2E18, 0.5f * fade, 0.0f, 10, false);
        }

        // (5) arcs rising around the shooter
        int arcs = 5;
        for (int i = 0; i < arcs; i++) {
            // Each arc starts i * 0.6 ticks later and lasts 75 percent of the life. Because the
            // clamped value is tested with strict bounds, arcs are skipped before they begin and
            // after they end. Example i = 2 on a 24-tick life: visible between ages 2.2 and 20.2.
            double t2 = Mth.m_14008_((age - 1.0 - i * 0.6) / (duration * 0.75), 0.0, 1.0);
            if (t2 <= 0.0 || t2 >= 1.0) {
                continue;
            }
            // Arcs are spaced evenly around the shooter, each with its own random twist of up to
            // 0.8 rad.
            double a0 = i * Math.PI * 2 / arcs + rnd(i + 20) * 0.8;
            double reach = (1.0 + 1.1 * easeOut(t2)) * power;
            List<Vec3> arc = new ArrayList<>(10);
            for (int k = 0; k <= 9; k++) {
                double u = k / 9.0;
                double ang = a0 + (u - 0.5) * 0.7;
                // The radius bulges 18 percent at mid-arc through sin(pi * u), while the height
                // rises linearly with u up to 2 times power.
                double r = reach * (0.82 + 0.18 * Math.sin(Math.PI * u));
                arc.add(origin.m_82520_(Math.cos(ang) * r, 0.1 + 1.9 * power * u, Math.sin(ang) * r));
            }
            // Each arc's alpha peaks at 0.5 halfway through its own window.
            float a = (float) (Math.sin(Math.PI * t2) * 0.5);
            mesh.ribbon(arc, 0.1 * power, EgoPalette.blend(color, 0xFFFFFF, 0.7f), a, true);
        }

        // (6) sparks flying out from the contact
        int count = detailed ? 14 : 7;
        for (int i = 0; i < count; i++) {
            double ang = rnd(i + 30) * Math.PI * 2;
            double up = rnd(i + 31) * 1.2;
            // Flight distance grows from 0.3 to 2.0 times power over the life, on headings that do
            // not change; every third spark is white.
            double flight = (0.3 + 1.7 * easeOut(t)) * power;
            Vec3 edge = contact.m_82520_(Math.cos(ang) * flight, 0.2 + up + t * 0.4, Math.sin(ang) * flight);
            float tw = (float) (0.6 + 0.4 * Math.sin(age * 1.3 + i));
            mesh.glint(edge, 0.08, i % 3 == 0 ? 0xFFFFFF : lit, fade * tw);
        }
    }

    // --- 2: energy: footprints behind the shooter, an energy dome at the contact, a sweeping arc,
    // bolts along the shot and an electron cloud.

    private void energy(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        float fade = (float) (1.0 - t);
        // Like the general style, this marker uses contact's x and z at origin's height.
        Vec3 foot = new Vec3(contact.f_82479_, origin.f_82480_ + 0.02, contact.f_82481_);
        int bright = EgoPalette.bright(color);

        // (1) alternating footprints behind the shooter
        int knots = 5;
        for (int k = 0; k < knots; k++) {
            // Footprints step back from the origin along -dir in 0.7 steps, alternating 0.18 to
            // either side, and each one is 14 percent fainter than the one before. Example k = 4:
            // 3.35 behind, alpha factor 0.44.
            Vec3 node = new Vec3(origin.f_82479_, origin.f_82480_ + 0.02, origin.f_82481_)
                    .m_82546_(dir.m_82490_(0.55 + 0.7 * k))
                    .m_82549_(side.m_82490_(k % 2 == 0 ? 0.18 : -0.18));
            float span = fade * (float) (1.0 - k * 0.14);
            mesh.flatRing(node, 0, 0.24, 0x080808, 0.6f * span, 0.45f * span, 6, false);
        }

        // (2) dome of meridians and two latitude rings at the strike point
        if (age < 15) {
            float span = (float) (1.0 - age / 15);
            // Dome radius grows to 1.75 times power over five ticks.
            double grow = 1.75 * power * easeOut(age / 5.0);
            for (int i = 0; i < 6; i++) {
                // Six half-circle meridians 30 degrees apart turn slowly. Each runs from one side
                // of the foot, over the top at 0.85 of the radius, to the opposite side, so
                // together they cover the whole dome.
                double phi = i * Math.PI / 6 + age * 0.06;
                Vec3 half = new Vec3(Math.cos(phi), 0.0, Math.sin(phi));
                mesh.curve(u -> foot.m_82549_(half.m_82490_(Math.cos(u * Math.PI) * grow))
                        .m_82520_(0.0, Math.sin(u * Math.PI) * grow * 0.85, 0.0),
                        detailed ? 18 : 10, 0.06 * power, (i % 2 == 0 ? color : bright), span * 0.80f);
            }
            for (int ring = 1; ring <= 2; ring++) {
                // Latitude rings at one and two thirds of the dome's height. The radius uses
                // cos(asin(ring / 3)) so each ring lies on the same squashed sphere; ring 1 has a
                // radius of about 0.943 times grow.
                double ay = grow * 0.85 * ring / 3.0;
                double rr = grow * Math.cos(Math.asin(ring / 3.0));
                mesh.curve(u -> foot.m_82520_(Math.cos(u * Math.PI * 2) * rr, ay,
                                Math.sin(u * Math.PI * 2) * rr),
                        detailed ? 28 : 14, 0.05 * power, color, span * 0.6f);
            }
            mesh.glint(foot.m_82520_(0.0, 0.55, 0.0), 1.3 * grow + 0.3, color, span * (mesh.glowPass() ? 0.45f : 0.35f));
            mesh.glint(foot.m_82520_(0.0, 0.45, 0.0), 0.5 * power, 0xFFFFFF, span * 0.9f);
        }

        // (3) a single arc sweeping open over the shooter
        if (age > 1 && age < 22) {
            // ca runs from 0 to 1 over ages 1 to 22. sweep reaches full once ca passes about 0.45,
            // and the arc then spans 12 to 168 degrees.
            double ca = (age - 1) / 21;
            double sweep = easeOut(ca * 2.2);
            double major = 2.1 * power;
            Vec3 hub = origin.m_82549_(dir.m_82490_(0.4)).m_82520_(0.0, 0.05, 0.0);
            mesh.curve(u -> {
                        double arc = Math.toRadians(12 + 156 * u * sweep);
                        return hub.m_82549_(side.m_82490_(Math.cos(arc) * major))
                                .m_82520_(0.0, Math.sin(arc) * major, 0.0)
                                .m_82549_(dir.m_82490_(Math.sin(arc) * 0.4));
                    },
                    detailed ? 30 : 16, 0.15 * power, color, (float) (1 - ca) * 0.85f);
        }

        // (4) jittering bolts shooting along the shot direction
        if (age < 11) {
            float a = (float) (1 - age / 11);
            for (int i = 0; i < 4; i++) {
                // Each bolt grows over three ticks to between 3 and 5 times power.
                double flight = (3.0 + 2.0 * rnd(i + 50)) * power * easeOut(age / 3.0);
                List<Vec3> bolt = new ArrayList<>(8);
                for (int k = 0; k <= 7; k++) {
                    double u = k / 7.0;
                    // The first point stays pinned at the contact. Later points jitter, resampled
                    // every two ticks, and fan out by (i - 1.5) * 0.15, so the four bolts spread
                    // from left to right.
                    double j = k == 0 ? 0.0 : (flick(i * 10 + k, age, 2) - 0.5) * 0.5;
                    double jy = k == 0 ? 0.0 : (flick(i * 10 + k + 5, age, 2) - 0.5) * 0.4;
                    bolt.add(contact.m_82520_(0.0, 0.3, 0.0).m_82549_(dir.m_82490_(flight * u))
                            .m_82549_(side.m_82490_(j + (i - 1.5) * 0.15 * u))
                            .m_82520_(0.0, jy + u * 0.5 * (i % 2), 0.0));
                }
                mesh.ribbon(bolt, 0.045, i % 2 == 0 ? bright : 0xFFFFFF, a, false);
            }
        }

        // (5) electron dashes around the shooter
        int electrons = detailed ? 24 : 12;
        for (int i = 0; i < electrons; i++) {
            // Each electron blinks on its own phase: a sine below -0.35 hides it, which is about
            // 39 percent of the time.
            if (Math.sin(age * 1.7 + i * 2.3) < -0.35) {
                continue; // blinking: this one is hidden right now
            }
            double ang = rnd(i + 80) * Math.PI * 2;
            double shell = (0.5 + 2.2 * rnd(i + 81)) * power;
            Vec3 ea = origin.m_82520_(Math.cos(ang) * shell, 0.2 + 2.6 * rnd(i + 82) + t * 0.5, Math.sin(ang) * shell);
            Vec3 dash = new Vec3(rnd(i + 83) - 0.5, rnd(i + 84) - 0.3, rnd(i + 85) - 0.5)
                    .m_82541_().m_82490_(0.08 + 0.10 * rnd(i + 86));
            // Electrons fade in over the first three ticks and then follow fade.
            mesh.line(ea.m_82546_(dash), ea.m_82549_(dash), 0.03,
                    i % 4 == 0 ? 0xFFFFFF : bright,
                    fade * (age < 3 ? (float) (age / 3) : 1f));
        }
    }

    // --- default: direct shot: star burst at the contact, smoke at the feet, rising curtains.

    private void direct(GlowMesh mesh, double age, boolean detailed) {
        // t feeds only the curtain timing below; the other parts use age directly.
        double t = age / duration;
        // (1) star burst just ahead of the contact
        if (age < 8) {
            float a = (float) (1.0 - age / 8);
            // The star is centered 0.9 ahead of the contact along dir and 0.75 up.
            Vec3 edge = contact.m_82549_(dir.m_82490_(0.9)).m_82520_(0.0, 0.75, 0.0);
            double flick = easeOut(age / 2.0);
            int points = detailed ? 18 : 10;
            for (int i = 0; i < points; i++) {
                double ang = i * Math.PI * 2 / points + rnd(i + 5) * 0.3;
                // The product of two rnd values skews spike lengths toward short, with a few long
                // ones.
                double len = (0.7 + 1.9 * rnd(i + 6) * rnd(i + 7)) * power * flick;
                mesh.starSpike(edge, ang, len, 0.13 * power, 0xFFFFFF, a);
            }
            mesh.glint(edge, 0.7 * power * flick, 0xFFFFFF, a * 0.75f);
            mesh.glint(edge, 1.5 * power * flick, color, a * (mesh.glowPass() ? 0.40f : 0.30f));
        }

        // (2) smoke puffs and wisps around the feet
        if (age < 18) {
            float a = (float) (1.0 - age / 18);
            int puffs = detailed ? 18 : 9;
            for (int i = 0; i < puffs; i++) {
                double ang = rnd(i + 20) * Math.PI * 2 + age * 0.03;
                // Puffs drift outward 0.02 and upward 0.015 per tick while slowly circling.
                double reach = (0.3 + 0.45 * rnd(i + 21)) * power + age * 0.020;
                Vec3 puff = origin.m_82520_(Math.cos(ang) * reach, 0.2 + 1.5 * rnd(i + 22) + age * 0.015,
                        Math.sin(ang) * reach);
                int tint = EgoPalette.blend(color, 0xFFFFFF, 0.20f + 0.25f * (float) rnd(i + 23));
                mesh.glint(puff, (0.45 + 0.35 * rnd(i + 24)) * power * (0.8 + 0.4 * easeOut(age / 4.0)),
                        tint, a * (mesh.glowPass() ? 0.15f : 0.42f));
            }
            for (int i = 0; i < 6; i++) {
                double ang = i * Math.PI / 3 + rnd(i + 30);
                List<Vec3> smoke = new ArrayList<>(8);
                for (int k = 0; k <= 7; k++) {
                    double u = k / 7.0;
                    double wander = (0.35 + 0.35 * u) * power;
                    double spin = ang + u * 1.2 + age * 0.1;
                    // Each wisp widens from 0.35 to 0.7 times power as it rises 1.8 times power,
                    // and twists 1.2 rad along its height.
                    smoke.add(origin.m_82520_(Math.cos(spin) * wander, 0.05 + 1.8 * u * power, Math.sin(spin) * wander));
                }
                mesh.plume(smoke, 0.20 * power, color, a * 0.7f);
            }
        }

        // (3) curtains rising in a ring around the shooter, each on its own delayed schedule
        int curtains = detailed ? 10 : 6;
        for (int i = 0; i < curtains; i++) {
            // Each curtain starts after 2 plus up to 3 ticks and spans duration minus 6 ticks.
            // Example on the default 32-tick life with rnd 0.5: visible from age 3.5 to 29.5.
            double ca = (age - 2 - rnd(i + 40) * 3) / (duration - 6);
            if (ca <= 0 || ca >= 1) {
                continue; // this curtain has not started yet, or has finished
            }
            double ang = i * Math.PI * 2 / curtains + rnd(i + 41) * 0.5 + age * 0.07;
            double reach = (1.5 + 0.5 * rnd(i + 42) + 0.6 * easeOut(ca)) * power;
            double drop = (2.6 + 1.0 * rnd(i + 43)) * power;
            List<Vec3> sheet = new ArrayList<>(12);
            for (int k = 0; k <= 11; k++) {
                double u = k / 11.0;
                double a2 = ang + u * 0.9;
                double r = reach * (1.0 - 0.18 * u); // narrows toward the top
                sheet.add(origin.m_82520_(Math.cos(a2) * r, 0.05 + drop * u, Math.sin(a2) * r));
            }
            // Curtains use this fixed color whatever color holds.
            int seam = 16054527;
            // Alpha rises over the first fifth of each curtain's window and then falls linearly,
            // peaking at 0.44 at ca 0.2.
            float a = (float) (Math.min(1.0, ca * 5) * (1.0 - ca) * 0.55);
            mesh.ribbon(sheet, (0.08 + 0.06 * rnd(i + 44)) * power, seam, a, true);
        }
    }

    // --- 4: demon: pink wings behind the chest, dark spirals, a pink spiral, a burst at the
    // contact, sweeping slashes and falling ash.

    private void demon(GlowMesh mesh, double age, boolean detailed) {
        // Colors local to this style; the color field is not used here.
        int ax = 16723610;   // pink
        int deep = 1312271;  // dark
        double t = age / duration;
        float fade = (float) (1.0 - t);
        Vec3 wingBase = origin.m_82520_(0.0, 1.0, 0.0);

        // (1) wings of feathers opening on both sides
        if (age < 20) {
            // Wings fade in over two ticks and are gone by age 20.
            float a = (float) Math.min(1.0, age / 2) * (float) (1.0 - age / 20);
            double opening = easeOut(age / 4.0);
            Vec3 hinge = wingBase.m_82546_(dir.m_82490_(0.25)).m_82520_(0.0, 0.2, 0.0);
            for (int wing = -1; wing <= 1; wing += 2) {
                for (int feather = 0; feather < 5; feather++) {
                    // Outer feathers are shorter and droop more. Each feather's length grows from
                    // half to full as the wings open over four ticks.
                    double grow = (2.2 - feather * 0.20) * power * (0.5 + 0.5 * opening);
                    double droop = 0.5 + feather * 0.28;
                    List<Vec3> vane = new ArrayList<>(8);
                    for (int k = 0; k <= 7; k++) {
                        double u = k / 7.0;
                        double lift = grow * u * (1.0 - feather * 0.08);
                        // Each feather runs sideways (the wing sign picks left or right), rises by
                        // its droop, and bends back by 35 percent of its length along -dir; the
                        // -u*u*0.3 term sags the tip.
                        Vec3 onSpread = hinge.m_82549_(side.m_82490_(wing * lift))
                                .m_82520_(0.0, grow * u * droop * 0.7 - u * u * 0.3, 0.0)
                                .m_82546_(dir.m_82490_(grow * u * 0.35));
                        vane.add(onSpread);
                    }
                    mesh.plume(vane, (0.28 - feather * 0.03) * power, ax, a * (0.9f - feather * 0.10f));
                }
            }
        }

        // (2) three dark spiral arms around the chest
        if (age < 22 && !mesh.glowPass()) {
            float a = (float) Math.min(1.0, age / 2) * (float) (1.0 - age / 22);
            for (int axis = 0; axis < 3; axis++) {
                // Three arms 120 degrees apart rotate by 0.35 rad per tick.
                double ang = axis * Math.PI * 2 / 3 + age * 0.35;
                double len = 0.6 + 1.6 * easeOut(age / 6.0);
                mesh.curve(u -> {
                            double a2 = ang + u * Math.PI * 1.6;
                            double reach = (0.25 + u) * len * power;
                            return wingBase.m_82549_(side.m_82490_(Math.cos(a2) * reach))
                                    .m_82520_(0.0, Math.sin(a2) * reach * 0.8, 0.0)
                                    .m_82549_(dir.m_82490_(0.3 * u));
                        },
                        detailed ? 26 : 14, 0.13 * power, deep, a * 0.75f);
            }
        }

        // (3) a thin pink spiral winding around the chest
        if (age < 16) {
            float a = (float) (1.0 - age / 16);
            double len = 0.6 + 1.4 * easeOut(age / 5.0);
            mesh.curve(u -> {
                        double a2 = age * 0.45 + u * Math.PI * 2.2;
                        double reach = (0.2 + u) * len * power;
                        return wingBase.m_82549_(side.m_82490_(Math.cos(a2) * reach))
                                .m_82520_(0.0, Math.sin(a2) * reach * 0.8, 0.0);
                    },
                    detailed ? 30 : 16, 0.06 * power, ax, a);
        }

        // (4) spike burst just ahead of the contact
        if (age < 7) {
            float a = (float) (1.0 - age / 7);
            Vec3 stem = contact.m_82549_(dir.m_82490_(0.5)).m_82520_(0.0, 0.5, 0.0);
            double grow = easeOut(age / 2.0);
            int feathers = detailed ? 12 : 7;
            for (int p = 0; p < feathers; p++) {
                double ang = p * Math.PI * 2 / feathers + rnd(p + 200) * 0.4;
                double len = (0.5 + 1.4 * rnd(p + 201)) * power * grow;
                mesh.starSpike(stem, ang, len, 0.12 * power, (p % 3 == 0) ? 0xFFFFFF : ax, a);
            }
            mesh.glint(stem, 0.8 * power * grow, ax, a * (mesh.glowPass() ? 0.5f : 0.4f));
        }

        // (5) two slashes sweeping around the chest, staggered
        for (int streak = 0; streak < 2; streak++) {
            // The two slashes start at ages 1 and 3, and each lasts 16 ticks.
            double st = (age - 1 - streak * 2) / 16;
            if (st <= 0 || st >= 1) {
                continue;
            }
            double reach = (1.5 + streak * 0.5) * power;
            double a0 = (streak == 0) ? 0.35 : -0.25;
            double slow = easeOut(st * 2.0);
            mesh.curve(u -> {
                        // Each slash opens from -40 degrees to at most 180 degrees as slow reaches
                        // 1.
                        double ang = Math.toRadians(-40 + 220 * u * slow);
                        return wingBase.m_82549_(dir.m_82490_(Math.cos(ang) * reach * 0.6))
                                .m_82549_(side.m_82490_(Math.sin(ang) * reach))
                                .m_82520_(0.0, Math.sin(ang) * reach * a0, 0.0);
                    },
                    detailed ? 28 : 14, 0.14 * power, ax, (float) (1.0 - st) * 0.85f);
        }

        // (6) dark ash flakes thrown out and falling
        if (!mesh.glowPass()) {
            int trail = detailed ? 26 : 12;
            for (int i = 0; i < trail; i++) {
                double ang = rnd(i + 300) * Math.PI * 2;
                double up = rnd(i + 301) * 1.4 - 0.3;
                double drift = (0.4 + 2.2 * easeOut(t * 1.3)) * power * (0.5 + 0.5 * rnd(i + 302));
                // Height follows up + 0.6t - 0.9t², so the ash rises and then falls, peaking at t
                // = 1/3.
                Vec3 pixel = wingBase.m_82520_(Math.cos(ang) * drift, up + t * 0.6 - t * t * 0.9,
                        Math.sin(ang) * drift);
                double s = 0.05 + 0.05 * rnd(i + 303);
                // Each flake is a short diagonal line in the x-y plane whose width follows its
                // size.
                mesh.line(pixel.m_82520_(-s, -s, 0), pixel.m_82520_(s, s, 0), s * 1.6, deep, fade * 0.9f);
            }
        }
    }

    // --- 5: a huge six-armed snowflake flat on the ground around the shooter.

    private void snowflake(GlowMesh mesh, double age, Level level, float pt) {
        // R is 52 blocks, so this style covers a wide area around the origin. It ignores level and
        // pt and does not follow the shooter.
        double R = SNOW_RADIUS;
        Vec3 hub = origin.m_82520_(0.0, 0.05, 0.0);
        double grow = easeOut(age / 14.0);
        // Alpha ramps in over four ticks and out over the last 18 of the 70-tick life, with a cap
        // of 0.7.
        float a = (float) (Math.min(1.0, age / 4.0) * Math.min(1.0, (duration - age) / 18.0)) * 0.7f;
        int frost = EgoPalette.blend(color, 0xFFFFFF, 0.30f);
        int white = EgoPalette.blend(color, 0xFFFFFF, 0.75f);
        // base turns every angle by 90 degrees, so one arm always points along +Z whatever dir is.
        double base = Math.toRadians(90.0);

        // (1) a pale wash under the whole flake
        mesh.flatRing(hub.m_82520_(0.0, -0.02, 0.0), 0.0, R * 1.05 * grow, 0x040810,
                0.22f * a, 0.05f * a, 48, false);

        // (2) six arms, each made of five parallel jittered lines
        for (int k = 0; k < 6; k++) {
            // Six arms 60 degrees apart; v is each arm's horizontal perpendicular, used to offset
            // the parallel fibers.
            double ang = base + k * Math.PI / 3;
            Vec3 u = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
            Vec3 v = new Vec3(-u.f_82481_, 0.0, u.f_82479_);
            double reachR = R * 0.82 * grow;
            for (int slot = -2; slot <= 2; slot++) {
                List<Vec3> fiber = new ArrayList<>(12);
                for (int s = 0; s <= 11; s++) {
                    double w = s / 11.0;
                    // Five fibers 0.55 apart across the arm, each point jittered by up to ±0.25.
                    // The salt k*97 + slot*13 + s differs for every arm, slot and point, because
                    // the slot and point span of one arm stays below 97.
                    double py = slot * 0.55 + (rnd(k * 97 + slot * 13 + s) - 0.5) * 0.5;
                    fiber.add(hub.m_82549_(u.m_82490_(reachR * w)).m_82549_(v.m_82490_(py)));
                }
                // The center fiber is drawn wider, in the whiter tint and at full alpha.
                for (int s = 1; s < fiber.size(); s++) {
                    mesh.flatLine(fiber.get(s - 1), fiber.get(s),
                            (slot == 0) ? 0.28 : 0.16, (slot == 0) ? white : frost,
                            a * ((slot == 0) ? 1.0f : 0.75f));
                }
            }
            // branches: {position along arm, length, tip cube size}, each as a fraction of R
            double[][] branch = {{0.35, 0.26, 0.085}, {0.62, 0.20, 0.070}};
            for (double[] b : branch) {
                // A branch appears only once grow exceeds its root fraction plus 0.05, then
                // lengthens over the next quarter of grow. Example root 0.35: it starts at grow
                // 0.40 and is full length at grow 0.60.
                if (grow < b[0] + 0.05) {
                    continue;
                }
                // Branch roots sit 14.9 and 26.4 from the center, which is R times 0.82 times 0.35
                // and 0.62.
                Vec3 at = hub.m_82549_(u.m_82490_(R * 0.82 * b[0]));
                for (int flip = -1; flip <= 1; flip += 2) {
                    // Branches leave the arm at plus and minus 60 degrees.
                    double ba = ang + flip * Math.PI / 3;
                    Vec3 bu = new Vec3(Math.cos(ba), 0.0, Math.sin(ba));
                    double blen = R * b[1] * Math.min(1.0, (grow - b[0]) * 4.0);
                    Vec3 tip = at.m_82549_(bu.m_82490_(blen));
                    mesh.flatLine(at, tip, 0.45, frost, a * 0.85f);
                    mesh.flatLine(at, tip, 0.14, white, a * 1.0f);
                    // The cube center is pushed past the branch tip by 0.9 of its radius, so the
                    // hexagon sits just beyond the end of the line.
                    cube(mesh, tip.m_82549_(bu.m_82490_(R * b[2] * 0.90)),
                            R * b[2], ba, frost, a);
                }
            }
            // a cube at the tip of the arm once fully grown
            if (grow > 0.90) {
                // The arm-tip cube fades in as grow goes from 0.9 to 1.0.
                float heart = a * (float) Math.min(1.0, (grow - 0.9) * 10.0);
                cube(mesh, hub.m_82549_(u.m_82490_(R * 0.92)), R * 0.11, ang, frost, heart);
            }
            // ice fragments scattered near the arm's outer end
            if (grow >= 0.85) {
                // 28 fragments per arm once grow reaches 0.85, with angles within ±0.45 rad of the
                // arm and radii from 0.78R to 1.10R.
                int pixels = 28;
                for (int p = 0; p < pixels; p++) {
                    double sa = ang + (rnd(k * 300 + p) - 0.5) * 0.9;
                    double sr = R * (0.78 + 0.32 * rnd(k * 300 + p + 1));
                    Vec3 px = hub.m_82520_(Math.cos(sa) * sr, 0.0, Math.sin(sa) * sr);
                    double sz = 0.35 + 0.9 * rnd(k * 300 + p + 2);
                    double orient = rnd(k * 300 + p + 3) * Math.PI;
                    Vec3 d = new Vec3(Math.cos(orient), 0.0, Math.sin(orient)).m_82490_(sz);
                    mesh.flatLine(px.m_82546_(d), px.m_82549_(d),
                            0.22 + 0.20 * rnd(k * 300 + p + 4),
                            (p % 4 == 0) ? white : frost, a * 0.80f);
                }
            }
        }

        // (3) hexagon at the center
        hexagon(mesh, hub, 2.6, base, white, a);

        // (4) crystals drifting upward across the flake
        int crystals = 40;
        for (int i = 0; i < crystals; i++) {
            // Each crystal loops every 40 ticks, rising 2.5 blocks and fading as it climbs.
            double age2 = (age * 0.025 + rnd(i + 900)) % 1.0;
            double ang = rnd(i + 901) * Math.PI * 2;
            double bloom = R * 0.9 * Math.sqrt(rnd(i + 902)) * grow; // uniform over the disc
            Vec3 wx = hub.m_82520_(Math.cos(ang) * bloom, age2 * 2.5, Math.sin(ang) * bloom);
            mesh.glint(wx, 0.12, white, a * (float) (1.0 - age2));
        }
    }

    /**
     * Six flat edges joining corners at base plus multiples of 60 degrees, at radius r.
     */
    private static void hexagon(GlowMesh mesh, Vec3 c, double r, double base, int color, float a) {
        for (int i = 0; i < 6; i++) {
            double a0 = base + i * Math.PI / 3;
            double a1 = a0 + Math.PI / 3;
            mesh.flatLine(c.m_82520_(Math.cos(a0) * r, 0.0, Math.sin(a0) * r),
                    c.m_82520_(Math.cos(a1) * r, 0.0, Math.sin(a1) * r), 0.3, color, a);
        }
    }

    /** A flat cube outline: hexagon shell, three braces from the center, and a darker inner hexagon. */
    private static void cube(GlowMesh mesh, Vec3 c, double r, double adir, int color, float a) {
        // Returns early without drawing when alpha is below 0.01.
        if (a < 0.01f) return;
        hexagon(mesh, c, r, adir, color, a);                                          // outer shell
        // Braces run to every other corner, at 0, 120 and 240 degrees from adir.
        for (int s = 0; s < 6; s += 2) {
            double ea = adir + s * Math.PI / 3;
            mesh.flatLine(c, c.m_82520_(Math.cos(ea) * r, 0.0, Math.sin(ea) * r), 0.26, color, a * 0.90f); // braces
        }
        // The inner facet blends the color 25 percent toward black and uses about half the alpha.
        hexagon(mesh, c, r * 0.78, adir, EgoPalette.blend(color, 0x000000, 0.25f), a * 0.55f); // inner facet
    }

    /**
     * A gear outline on the frame (u, v) around center c: toothed rim, inner ring, four spokes and
     * a hub. {@code flat} draws it with ground lines instead of camera-facing ribbons.
     */
    private static void gear(GlowMesh mesh, Vec3 c, Vec3 u, Vec3 v, double R, int teeth,
                             double spin, int color, float a, double w, boolean flat) {
        // Returns early without drawing when alpha is below 0.01.
        if (a < 0.01f) return;
        // The rim is sampled at eight points per tooth.
        int segs = teeth * 8;
        List<Vec3> ring = new ArrayList<>(segs + 1);
        for (int i = 0; i <= segs; i++) {
            double ga = spin + i * Math.PI * 2 / segs;
            // tanh(6 sin(teeth * angle)) is close to a square wave, so the radius switches between
            // about 0.84R and 1.16R with short ramps, giving flat-topped teeth. spin is added to
            // the angle, so the teeth turn.
            double rr = R * (1.0 + 0.16 * Math.tanh(6.0 * Math.sin(teeth * ga))); // tooth silhouette
            ring.add(c.m_82549_(u.m_82490_(Math.cos(ga) * rr)).m_82549_(v.m_82490_(Math.sin(ga) * rr)));
        }
        if (flat) {
            for (int i = 1; i < ring.size(); i++) mesh.flatLine(ring.get(i - 1), ring.get(i), w, color, a);
        } else {
            mesh.ribbon(ring, w, color, a, false);
        }
        // inner ring + hub radius
        double hr = R * 0.62, br = R * 0.20;
        List<Vec3> hub = new ArrayList<>(33);
        // The inner ring is a plain circle, so spin does not enter it.
        for (int i = 0; i <= 32; i++) {
            double ga = i * Math.PI * 2 / 32.0;
            hub.add(c.m_82549_(u.m_82490_(Math.cos(ga) * hr)).m_82549_(v.m_82490_(Math.sin(ga) * hr)));
        }
        if (flat) {
            for (int i = 1; i < hub.size(); i++) mesh.flatLine(hub.get(i - 1), hub.get(i), w * 0.8, color, a * 0.85f);
        } else {
            mesh.ribbon(hub, w * 0.8, color, a * 0.85f, false);
        }
        // Spokes are 90 degrees apart and turn with spin.
        for (int s = 0; s < 4; s++) {   // four spokes
            double ga = spin + s * Math.PI / 2;
            Vec3 dir = u.m_82490_(Math.cos(ga)).m_82549_(v.m_82490_(Math.sin(ga)));
            Vec3 p0 = c.m_82549_(dir.m_82490_(br)), p1 = c.m_82549_(dir.m_82490_(hr));
            if (flat) mesh.flatLine(p0, p1, w * 0.9, color, a * 0.85f);
            else      mesh.line(p0, p1, w * 0.9, color, a * 0.85f);
        }
        // hub
        if (flat) mesh.flatRing(c, 0.0, br, color, a * 0.7f, a * 0.7f, 16, true);
        else      mesh.glint(c, br * 1.4, color, a * 0.6f);
    }

    // --- 6: three turning gears behind the shooter.

    private void gears(GlowMesh mesh, double age, boolean detailed) {
        // The first two gears use color; the third always uses a fixed color.
        double t = age / duration;
        float a = (float) (Math.min(1.0, age / 3.0) * Math.min(1.0, (duration - age) / 8.0));
        double grow = easeOut(age / 5.0);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 back = origin.m_82546_(dir.m_82490_(0.55)).m_82520_(0.0, 1.25, 0.0);
        int gold = color;
        int red = 12855342;
        // The 12-tooth main gear turns +0.12 rad per tick, while the two 8-tooth gears turn the
        // opposite way at 0.2. Their offsets scale with grow, so the cluster expands from the
        // center.
        gear(mesh, back, side, up, 0.95 * grow, 12, age * 0.12, gold, a, 0.07, false);
        gear(mesh, back.m_82549_(side.m_82490_(1.25 * grow)).m_82520_(0.0, 0.55 * grow, 0.0), side, up,
                0.55 * grow, 8, -age * 0.2 + 0.2, gold, a * 0.9f, 0.06, false);
        gear(mesh, back.m_82549_(side.m_82490_(-1.15 * grow)).m_82520_(0.0, -0.35 * grow, 0.0), side, up,
                0.5 * grow, 8, -age * 0.2, red, a * 0.85f, 0.055, false);
        int sparks = detailed ? 14 : 7;
        for (int i = 0; i < sparks; i++) {
            double ang = rnd(i + 700) * Math.PI * 2;
            double d = (0.9 + 1.4 * easeOut(t)) * (0.6 + 0.4 * rnd(i + 701));
            // Sparks drift downward by 0.6 over the life while spreading out.
            Vec3 p = back.m_82549_(side.m_82490_(Math.cos(ang) * d)).m_82520_(0.0, Math.sin(ang) * d - t * 0.6, 0.0);
            mesh.glint(p, 0.07, EgoPalette.bright(gold), a * (float) (1.0 - t));
        }
    }

    // --- 7: gear-lock: flat gears under the shooter's feet, bars and two rotating rings around them.

    private void gearLock(GlowMesh mesh, double age, Level level, float pt) {
        // Falls back to the stored origin when the player is not found.
        Vec3 feet = origin;
        if (level.m_6815_(playerId) instanceof Player p) {
            feet = new Vec3(Mth.m_14139_(pt, p.f_19854_, p.m_20185_()),
                    Mth.m_14139_(pt, p.f_19855_, p.m_20186_()), Mth.m_14139_(pt, p.f_19856_, p.m_20189_()));
        }
        float a = (float) (Math.min(1.0, age / 3.0) * Math.min(1.0, (duration - age) / 8.0));
        double grow = easeOut(age / 5.0);
        Vec3 c = feet.m_82520_(0.0, 0.04, 0.0);
        Vec3 ux = new Vec3(1.0, 0.0, 0.0);
        Vec3 uz = new Vec3(0.0, 0.0, 1.0);
        int gold = color;
        // The gear lies flat on world x and z axes, so its orientation ignores the player's
        // facing.
        gear(mesh, c, ux, uz, 1.25 * grow, 14, age * 0.09, gold, a, 0.12, true);
        for (int s = 0; s < 2; s++) {
            double ang = s * Math.PI + 0.6;
            // Two satellite gears sit at 0.6 rad and 0.6 + pi, 2.05 times grow from the center.
            Vec3 at = c.m_82520_(Math.cos(ang) * 2.05 * grow, 0.0, Math.sin(ang) * 2.05 * grow);
            gear(mesh, at, ux, uz, 0.72 * grow, 8, -age * 0.16, s == 0 ? 12855342 : gold, a * 0.9f, 0.1, true);
        }
        // vertical bars around the shooter
        for (int i = 0; i < 6; i++) {
            double ang = i * Math.PI / 3 + age * 0.05;
            Vec3 b0 = feet.m_82520_(Math.cos(ang) * 0.75, 0.05, Math.sin(ang) * 0.75);
            mesh.line(b0, b0.m_82520_(0.0, 2.1 * grow, 0.0), 0.05, gold, a * 0.8f);
        }
        // two counter-rotating rings
        for (int ring = 0; ring < 2; ring++) {
            double y = 0.7 + ring * 0.8;
            double rot = age * (ring == 0 ? 0.2 : -0.2);
            // Copied because feet is reassigned above, and the lambda can capture only an
            // effectively final variable.
            Vec3 ft = feet;
            // u from 0 to 1 maps to one full circle of radius 0.8, offset by rot so the two rings
            // turn in opposite directions.
            mesh.curve(u -> ft.m_82520_(Math.cos(u * Math.PI * 2 + rot) * 0.8, y,
                    Math.sin(u * Math.PI * 2 + rot) * 0.8), 24, 0.06, gold, a);
        }
    }

    // --- 8: a small lighthouse rising behind the shooter with a turning beam and a ground circle.

    private void lighthouse(GlowMesh mesh, double age, Level level, float pt) {
        // Falls back to origin and dir when the player is not found.
        Vec3 feet = origin;
        Vec3 fwd = dir;
        if (level.m_6815_(playerId) instanceof Player p) {
            feet = new Vec3(Mth.m_14139_(pt, p.f_19854_, p.m_20185_()),
                    Mth.m_14139_(pt, p.f_19855_, p.m_20186_()), Mth.m_14139_(pt, p.f_19856_, p.m_20189_()));
            double yaw = Math.toRadians(Mth.m_14189_(pt, p.f_20884_, p.f_20883_));
            fwd = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        // Fades in over 6 ticks and out over the last 10 of the 160-tick life.
        float a = (float) (Math.min(1.0, age / 6.0) * Math.min(1.0, (duration - age) / 10.0));
        double rise = easeOut(age / 8.0);
        Vec3 right = new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_);
        // rises out of the ground behind and to the side of the shooter
        Vec3 base = feet.m_82546_(fwd.m_82490_(1.1)).m_82549_(right.m_82490_(0.9))
                .m_82520_(0.0, -2.9 * (1.0 - rise), 0.0);
        // Colors local to this style; color is not used.
        int sky = 12577279;
        int white = 16055295;
        int deep = 7125222;
        double h = 2.6;
        double r0 = 0.5;
        double r1 = 0.32;
        int sides = 10;
        // tapering tower in alternating bands
        for (int band = 0; band < 4; band++) {
            // Four bands, each a quarter of h, with the radius tapering linearly from r0 at the
            // bottom to r1 at the top.
            double y0 = h * band / 4.0;
            double y1 = h * (band + 1) / 4.0;
            double ra = r0 + (r1 - r0) * band / 4.0;
            double rb = r0 + (r1 - r0) * (band + 1) / 4.0;
            int col = band % 2 == 0 ? sky : white;
            for (int s = 0; s < sides; s++) {
                double a0 = s * Math.PI * 2 / sides;
                double a1 = (s + 1) * Math.PI * 2 / sides;
                // shade ranges from 0.5 to 1.0 by each facet's mid angle, giving shading fixed to
                // world x.
                float shade = (float) (0.75 + 0.25 * Math.cos((a0 + a1) / 2.0));
                mesh.solid(base.m_82520_(Math.cos(a0) * ra, y0, Math.sin(a0) * ra),
                        base.m_82520_(Math.cos(a1) * ra, y0, Math.sin(a1) * ra),
                        base.m_82520_(Math.cos(a1) * rb, y1, Math.sin(a1) * rb),
                        base.m_82520_(Math.cos(a0) * rb, y1, Math.sin(a0) * rb), EgoPalette.blend(deep, col, shade),
                        a * 0.95f);
            }
        }
        // gallery and lantern posts
        Vec3 top = base.m_82520_(0.0, h, 0.0);
        // Flat gallery disc at the top of the tower, slightly wider than r1.
        mesh.flatRing(top, 0.0, r1 + 0.18, deep, a * 0.9f, a * 0.9f, 16, false);
        double lh = 0.45;
        for (int s = 0; s < 8; s++) {
            double a0 = s * Math.PI / 4;
            mesh.line(top.m_82520_(Math.cos(a0) * r1 * 0.9, 0.0, Math.sin(a0) * r1 * 0.9),
                    top.m_82520_(Math.cos(a0) * r1 * 0.9, lh, Math.sin(a0) * r1 * 0.9), 0.03, deep, a);
        }
        Vec3 lamp = top.m_82520_(0.0, lh * 0.5, 0.0);
        float pulse = (float) (0.85 + 0.15 * Math.sin(age * 0.4));
        mesh.glint(lamp, 0.55 * pulse, 15268607, a);
        mesh.glint(lamp, 1.1, sky, a * 0.45f);
        // conical roof
        Vec3 roof = top.m_82520_(0.0, lh, 0.0);
        for (int s = 0; s < sides; s++) {
            double a0 = s * Math.PI * 2 / sides;
            double a1 = (s + 1) * Math.PI * 2 / sides;
            // Each roof facet passes the apex twice, so it is drawn as a triangle.
            mesh.solid(roof.m_82520_(Math.cos(a0) * (r1 + 0.08), 0.0, Math.sin(a0) * (r1 + 0.08)),
                    roof.m_82520_(Math.cos(a1) * (r1 + 0.08), 0.0, Math.sin(a1) * (r1 + 0.08)),
                    roof.m_82520_(0.0, 0.38, 0.0), roof.m_82520_(0.0, 0.38, 0.0), deep, a);
        }
        // two opposite beams turning around the lamp
        double beam = age * 0.09;
        for (int s = 0; s < 2; s++) {
            double ang = beam + s * Math.PI;
            Vec3 d = new Vec3(Math.cos(ang), -0.04, Math.sin(ang));
            // Each beam runs from the lamp out to 9 blocks with a slight downward tilt of -0.04.
            mesh.ribbon(List.of(lamp, lamp.m_82549_(d.m_82490_(4.0)), lamp.m_82549_(d.m_82490_(9.0))), 0.7, sky,
                    a * 0.45f, true);
        }
        // ground circle around the shooter
        double hr = 2.5;
        Vec3 g = feet.m_82520_(0.0, 0.05, 0.0);
        // A thin outline at radius 2.5, followed by a faint filled disc of the same radius.
        mesh.flatRing(g, hr - 0.06, hr + 0.06, sky, a * 0.8f, a * 0.8f, 48, true);
        mesh.flatRing(g, 0.0, hr, sky, a * 0.1f, a * 0.16f, 48, true);
    }

    /** The shooter's interpolated feet, facing and right vectors; falls back to the stored origin and direction. */
    private Vec3[] follow(Level level, float pt) {
        // Index 0 is the feet, 1 the forward unit vector and 2 the right vector, built with the
        // same quarter turn as side.
        Vec3 feet = origin;
        Vec3 fwd = dir;
        if (level.m_6815_(playerId) instanceof Player p) {
            feet = new Vec3(Mth.m_14139_(pt, p.f_19854_, p.m_20185_()),
                    Mth.m_14139_(pt, p.f_19855_, p.m_20186_()), Mth.m_14139_(pt, p.f_19856_, p.m_20189_()));
            double yaw = Math.toRadians(Mth.m_14189_(pt, p.f_20884_, p.f_20883_));
            fwd = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        return new Vec3[]{feet, fwd, new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_)};
    }

    // --- 12: two pistols: a feint flash, then a muzzle flash, tracer and smoke from both hands.

    private void glocks(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        Vec3 fwd = f[1];
        Vec3 right = f[2];
        // Timeline in ticks: feint flash at 6 for 4 ticks, shot at 12, then muzzle flash for 5,
        // tracer for 7 and smoke for 20, so the last piece ends at 32, inside the 34-tick life.
        int fake = 6;
        int shot = 12;
        double sf = age - fake;
        if (sf >= 0.0 && sf < 4.0) {
            float a = (float) (1.0 - sf / 4.0);
            // The feint flash is at the left hand (negative right), 1.85 up; the muzzle is on the
            // right, 1.0 up.
            Vec3 c = feet.m_82549_(fwd.m_82490_(0.85)).m_82549_(right.m_82490_(-0.75)).m_82520_(0.0, 1.85, 0.0);
            mesh.glint(c, 0.5 * a + 0.2, 3046399, a);
            for (int i = 0; i < 6; i++) {
                mesh.starSpike(c, i * Math.PI / 3 + 0.3, 0.45 * a + 0.15, 0.05, 10473727, a);
            }
        }
        double ss = age - shot;
        if (ss >= 0.0) {
            Vec3 muzzle = feet.m_82549_(fwd.m_82490_(0.85)).m_82549_(right.m_82490_(0.75)).m_82520_(0.0, 1.0, 0.0);
            if (ss < 5.0) {
                float a = (float) (1.0 - ss / 5.0);
                mesh.glint(muzzle, 1.1 * a + 0.3, 16771496, a);
                mesh.glint(muzzle, 0.5, 0xFFFFFF, a);
                for (int i = 0; i < 10; i++) {
                    // Spike lengths use rnd salts 0 to 9 and shrink with a.
                    mesh.starSpike(muzzle, i * Math.PI / 5, (0.9 + 0.6 * rnd(i)) * a + 0.2, 0.07, 16765562, a);
                }
                List<Vec3> ring = new ArrayList<>();
                double r = 0.3 + ss * 0.25;
                for (int k = 0; k <= 24; k++) {
                    double t = k / 24.0 * Math.PI * 2;
                    ring.add(muzzle.m_82549_(right.m_82490_(Math.cos(t) * r)).m_82520_(0.0, Math.sin(t) * r, 0.0)
                            .m_82549_(fwd.m_82490_(ss * 0.15)));
                }
                mesh.ribbon(ring, 0.06, 10473727, a * 0.9f, false);
            }
            if (ss < 7.0) {
                float a = (float) (1.0 - ss / 7.0);
                // The tracer grows 9 blocks per tick from 8 and is capped at 28, reached about 2.2
                // ticks after the shot. It follows the stored dir rather than the current facing.
                double reach = Math.min(28.0, 8.0 + ss * 9.0);
                Vec3 end = muzzle.m_82549_(dir.m_82490_(reach));
                mesh.line(muzzle, end, 0.07, 0xFFFFFF, a);
                mesh.line(muzzle, end, 0.2, 3046399, a * 0.6f);
            }
            if (ss < 20.0) {
                // Smoke fades in over two ticks, then fades out by 20, with a peak below 0.55.
                float a = (float) (Math.min(1.0, ss / 2.0) * (1.0 - ss / 20.0) * 0.55);
                for (int hand = -1; hand <= 1; hand += 2) {
                    // hand -1 is the left hand at 1.95, hand +1 the muzzle side at 1.1. Both smoke
                    // columns wave sideways and grow taller and wider with ss.
                    Vec3 base = feet.m_82549_(fwd.m_82490_(0.85)).m_82549_(right.m_82490_(0.75 * hand))
                            .m_82520_(0.0, hand < 0 ? 1.95 : 1.1, 0.0);
                    List<Vec3> puff = new ArrayList<>();
                    for (int k = 0; k <= 6; k++) {
                        double t = k / 6.0;
                        puff.add(base.m_82549_(right.m_82490_(Math.sin(t * 5.0 + ss * 0.3 + hand) * 0.12))
                                .m_82520_(0.0, t * (0.4 + ss * 0.06), 0.0));
                    }
                    mesh.ribbon(puff, 0.12 + ss * 0.01, 7237750, a, true);
                }
            }
        }
    }

    // --- 14 (movement): spinning black and white puzzle tiles trailing the runner.

    private void demonKingRun(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        Vec3 fwd = f[1];
        Vec3 right = f[2];
        // Only fades out, over the last six ticks, with no fade-in.
        float a = (float) Math.min(1.0, (duration - age) / 6.0);
        for (int i = 0; i < 9; i++) {
            // age % 3.0 makes the tiles creep back 0.15 over each three ticks and then snap
            // forward.
            double back = 0.5 + i * 0.38 + age % 3.0 * 0.05;
            Vec3 p = feet.m_82546_(fwd.m_82490_(back)).m_82549_(right.m_82490_((rnd(i) - 0.5) * 1.1))
                    .m_82520_(0.0, 0.35 + rnd(i + 20) * 1.5, 0.0);
            double spin = age * 0.35 + i;
            Vec3 r = fwd.m_82490_(Math.cos(spin)).m_82549_(right.m_82490_(Math.sin(spin)));
            // Each later tile is 10 percent fainter; tile 8 is at 20 percent of a.
            float fi = a * (float) (1.0 - i / 10.0);
            mesh.puzzleTile(p, r, new Vec3(0.0, 1.0, 0.0), 0.14, i % 2 == 0 ? WHITE : BLACK, fi);
        }
        // A flat streak from 3.2 behind the feet up to the feet.
        mesh.flatLine(feet.m_82546_(fwd.m_82490_(3.2)).m_82520_(0.0, 0.04, 0.0), feet.m_82520_(0.0, 0.04, 0.0), 0.12,
                WHITE, a * 0.55f);
    }

    // --- 14 (shot): an eye opening above the contact, puzzle tiles flying out, beam and ground ring.

    private void demonKingShot(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.3, 0.0);
        float a = (float) Math.min(1.0, (duration - age) / 8.0);
        // open rises from 0 to 1 over four ticks, then closes over fourteen and reaches 0 at age
        // 18; below 0.02 the eye is not drawn.
        double open = age < 4.0 ? age / 4.0 : Math.max(0.0, 1.0 - (age - 4.0) / 14.0);
        if (open > 0.02) {
            // W is the half-width and H the upper lid's height. The lower lid uses a different
            // exponent and 75 percent of H.
            double W = 1.6 * power;
            double H = 0.55 * power * open;
            Vec3 eyeC = c.m_82549_(dir.m_82490_(0.4)).m_82520_(0.0, 1.1, 0.0);
            // upper and lower lids
            mesh.curve(u -> {
                double x = -1.0 + 2.0 * u;
                return eyeC.m_82549_(side.m_82490_(x * W)).m_82520_(0.0, Math.pow(1.0 - x * x, 0.75) * H, 0.0);
            }, detailed ? 26 : 14, 0.09, WHITE, a);
            mesh.curve(u -> {
                double x = -1.0 + 2.0 * u;
                return eyeC.m_82549_(side.m_82490_(x * W)).m_82520_(0.0, -Math.pow(1.0 - x * x, 0.9) * H * 0.75, 0.0);
            }, detailed ? 26 : 14, 0.09, WHITE, a);
            // iris rings
            for (int k = 0; k < 3; k++) {
                // Three iris rings, each 0.13 smaller than the last; the middle one is BLACK.
                // squash flattens them while the eye is only partly open.
                double r = (0.45 - k * 0.13) * power * Math.min(1.0, open * 1.5);
                double squash = Math.min(1.0, open * 1.2);
                mesh.curve(u -> eyeC.m_82549_(side.m_82490_(Math.cos(u * Math.PI * 2) * r))
                        .m_82520_(0.0, Math.sin(u * Math.PI * 2) * r * squash, 0.0), detailed ? 24 : 12,
                        0.05, k == 1 ? BLACK : 10471679, a);
            }
        }
        for (int i = 0; i < (detailed ? 14 : 7); i++) {
            // Tiles scatter 2.5 to 6.5 along dir and spread sideways and upward as easeOut(t)
            // grows.
            double sp = easeOut(t) * (2.5 + rnd(i) * 4.0);
            Vec3 p = c.m_82549_(dir.m_82490_(sp)).m_82549_(side.m_82490_((rnd(i + 5) - 0.5) * 2.6 * easeOut(t)))
                    .m_82520_(0.0, (rnd(i + 9) - 0.3) * 1.8 * easeOut(t), 0.0);
            double spin = age * 0.4 + i;
            mesh.puzzleTile(p, dir.m_82490_(Math.cos(spin)).m_82549_(side.m_82490_(Math.sin(spin))),
                    new Vec3(0.0, 1.0, 0.0), 0.15, i % 2 == 0 ? WHITE : BLACK, (float) (1.0 - t));
        }
        if (age < 10.0) {
            float f = (float) (1.0 - age / 10.0);
            // The beam grows 4 per tick from 6 and is capped at 26 from age 5.
            Vec3 end = c.m_82549_(dir.m_82490_(Math.min(26.0, 6.0 + age * 4.0)));
            mesh.line(c, end, 0.32, WHITE, f * 0.7f);
            if (!mesh.glowPass()) {
                mesh.line(c, end, 0.1, BLACK, f);
            }
        }
        if (age > 1.0 && age < 16.0) {
            double rt = (age - 1.0) / 15.0;
            // The ring's radius grows to 3.2 over ages 1 to 16, at origin's height beneath the
            // contact.
            mesh.flatRing(new Vec3(c.f_82479_, origin.f_82480_ + 0.05, c.f_82481_), 3.2 * rt - 0.1, 3.2 * rt + 0.1,
                    WHITE, (float) (1.0 - rt), (float) (1.0 - rt), 40, true);
        }
    }

    // --- 15 (movement): an arc drawn over the shooter as the ball is lifted.

    private void miracleLift(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        Vec3 fwd = f[1];
        float a = (float) Math.min(1.0, (duration - age) / 6.0);
        // drawn grows over six ticks and scales u, so the arc is traced from behind the feet
        // forward. The height peaks 2.6 above the feet at w of about 0.59.
        double drawn = Math.min(1.0, age / 6.0);
        DoubleFunction<Vec3> arc = u -> {
            double w = u * drawn;
            return feet.m_82549_(fwd.m_82490_(-0.45 + 1.4 * w))
                    .m_82520_(0.0, 0.2 + Math.sin(w * Math.PI * 0.85) * 2.4, 0.0);
        };
        mesh.curve(arc, 18, 0.16, 10148095, a * 0.9f);
        mesh.curve(arc, 18, 0.05, 0xFFFFFF, a);
        if (age > 5.0 && age < 15.0) {
            double rt = (age - 5.0) / 10.0;
            // A ring at the feet's x and z but origin's height, expanding to 1.6 between ages 5
            // and 15.
            mesh.flatRing(new Vec3(feet.f_82479_, origin.f_82480_ + 0.05, feet.f_82481_), 1.6 * rt - 0.08,
                    1.6 * rt + 0.08, 10148095, (float) (1.0 - rt), (float) (1.0 - rt), 32, true);
        }
    }

    // --- 15 (shot): three twisting strands along the shot and a grinning face over the contact.

    private void miracleShot(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.2, 0.0);
        float a = (float) Math.min(1.0, (duration - age) / 10.0);
        // Strand length grows 3 per tick from 4 and is capped at 22 from age 6.
        double reach = Math.min(22.0, 4.0 + age * 3.0);
        for (int s = 0; s < 3; s++) {
            // Three strands 120 degrees apart twist 0.9 rad per block along dir, and their radius
            // shrinks to 40 percent at the far end.
            double ph = s * Math.PI * 2 / 3 + age * 0.5;
            mesh.curve(u -> {
                double d = u * reach;
                double ang = ph + d * 0.9;
                double r = 0.35 * (1.0 - u * 0.6);
                return c.m_82549_(dir.m_82490_(d)).m_82549_(side.m_82490_(Math.cos(ang) * r))
                        .m_82520_(0.0, Math.sin(ang) * r, 0.0);
            }, detailed ? 30 : 16, 0.07, s == 0 ? 0xFFFFFF : 10148095, a * (float) (1.0 - t * 0.5));
        }
        if (age < 14.0) {
            float f = (float) (Math.min(1.0, age / 3.0) * (1.0 - age / 14.0));
            // Face radius is 0.75 times power, centered 0.3 behind the contact and 1 up.
            double R = 0.75 * power;
            Vec3 k = c.m_82546_(dir.m_82490_(0.3)).m_82520_(0.0, 1.0, 0.0);
            // head outline
            mesh.curve(u -> k.m_82549_(side.m_82490_(Math.cos(u * Math.PI * 2) * R))
                    .m_82520_(0.0, Math.sin(u * Math.PI * 2) * R * 1.05 + 0.1, 0.0), 28, 0.07, 13627391, f);
            // eyes
            for (int e = -1; e <= 1; e += 2) {
                // Copied for the lambda, which needs an effectively final value.
                int ee = e;
                mesh.curve(u -> k.m_82549_(side.m_82490_(ee * R * 0.38 + Math.cos(u * Math.PI * 2) * R * 0.2))
                        .m_82520_(0.0, Math.sin(u * Math.PI * 2) * R * 0.18, 0.0), 16, 0.06, 13627391, f);
            }
            // teeth
            for (int tooth = -3; tooth <= 3; tooth++) {
                // Seven teeth spaced 0.14R apart below the face center.
                Vec3 base = k.m_82549_(side.m_82490_(tooth * R * 0.14)).m_82520_(0.0, -R * 0.7, 0.0);
                mesh.line(base, base.m_82520_(0.0, -R * 0.22, 0.0), 0.05, 13627391, f);
            }
        }
        if (age < 6.0) {
            mesh.glint(c, (1.2 - age * 0.15) * power, 15267583, (float) (1.0 - age / 6.0));
        }
    }

    // --- 23: NEO shot: flash, emblem over the contact, beam and ground ring.

    private void neoShot(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.3, 0.0);
        float a = (float) Math.min(1.0, (duration - age) / 8.0);
        if (age < 5.0) {
            float fl = (float) (1.0 - age / 5.0);
            mesh.glint(c, 1.0 * fl + 0.25, EgoPalette.bright(color), fl);
            for (int i = 0; i < 8; i++) {
                mesh.starSpike(c, i * Math.PI / 4 + rnd(i), (1.1 + rnd(i + 2) * 0.6) * fl + 0.2, 0.07,
                        color, fl);
            }
        }
        // The emblem scale grows from 0.45 to 1 over six ticks.
        double grow = 0.45 + easeOut(Math.min(1.0, age / 6.0)) * 0.55;
        // motif selects the pattern passed to NeoEmblems.draw, with side and world up as its axes.
        // The emblem drifts forward 0.6 along dir over the life.
        NeoEmblems.draw(mesh, motif, c.m_82520_(0.0, 1.1, 0.0).m_82549_(dir.m_82490_(0.4 + t * 0.6)), side,
                new Vec3(0.0, 1.0, 0.0), 0.75 * grow, color, a * (float) (1.0 - t * 0.6));
        // The beam grows 3.6 per tick from 5 and is capped at 24.
        Vec3 end = c.m_82549_(dir.m_82490_(Math.min(24.0, 5.0 + age * 3.6)));
        mesh.line(c, end, 0.26, color, a * 0.65f);
        mesh.line(c, end, 0.06, 0xFFFFFF, a);
        if (age > 1.0 && age < 15.0) {
            double rt = (age - 1.0) / 14.0;
            mesh.flatRing(new Vec3(c.f_82479_, origin.f_82480_ + 0.05, c.f_82481_), 2.6 * rt - 0.1, 2.6 * rt + 0.1,
                    color, (float) (1.0 - rt), (float) (1.0 - rt), 32, true);
        }
    }

    // --- 24: NEO dash: emblem trailing the shooter and speed lines.

    private void neoDash(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        Vec3 fwd = f[1];
        Vec3 right = f[2];
        float a = (float) (Math.min(1.0, age / 2.0) * Math.min(1.0, (duration - age) / 5.0));
        // The emblem trails behind the feet and drifts a further 0.08 back per tick.
        NeoEmblems.draw(mesh, motif, feet.m_82546_(fwd.m_82490_(1.2 + age * 0.08)).m_82520_(0.0, 1.2, 0.0), right,
                new Vec3(0.0, 1.0, 0.0), 0.5, color, a * 0.85f);
        for (int i = 0; i < 5; i++) {
            Vec3 b = feet.m_82549_(right.m_82490_((rnd(i) - 0.5) * 0.9)).m_82520_(0.0, 0.2 + rnd(i + 9) * 1.5, 0.0);
            // Five speed lines behind the feet at fixed random heights and side offsets,
            // alternating color and white.
            mesh.line(b.m_82546_(fwd.m_82490_(0.3)), b.m_82546_(fwd.m_82490_(1.6 + rnd(i + 4))), 0.05,
                    i % 2 == 0 ? color : 0xFFFFFF, a * 0.8f);
        }
    }

    // --- 25: NEO aura: spiralling plumes around the shooter and an emblem behind them.

    private void neoAura(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        Vec3 fwd = f[1];
        Vec3 right = f[2];
        // Fades in over 5 ticks and out over the last 10 of the 80-tick life.
        float a = (float) (Math.min(1.0, age / 5.0) * Math.min(1.0, (duration - age) / 10.0));
        for (int n = 0; n < 4; n++) {
            // Four plumes 90 degrees apart, each twisting 1.6 rad while rising 2 blocks and
            // leaning back 0.4.
            double ph = n * Math.PI / 2 + age * 0.25;
            List<Vec3> pts = new ArrayList<>();
            for (int k = 0; k <= 10; k++) {
                double u = k / 10.0;
                double ang = ph + u * 1.6;
                double r = 0.55 - u * 0.1;
                pts.add(feet.m_82520_(Math.cos(ang) * r, 0.05 + u * 2.0, Math.sin(ang) * r)
                        .m_82546_(fwd.m_82490_(u * 0.4)));
            }
            mesh.plume(pts, 0.14, color, a * 0.7f);
        }
        NeoEmblems.draw(mesh, motif, feet.m_82520_(0.0, 1.3, 0.0).m_82546_(fwd.m_82490_(0.45)), right,
                new Vec3(0.0, 1.0, 0.0), 0.38, color, a);
    }

    // --- 26: NEO mark: a slowly turning emblem lying on the ground with a pulsing ring.

    private void neoMark(GlowMesh mesh, double age) {
        // Fades in over 4 ticks and out over the last 8; power has no effect here.
        float a = (float) (Math.min(1.0, age / 4.0) * Math.min(1.0, (duration - age) / 8.0));
        Vec3 c = new Vec3(contact.f_82479_, contact.f_82480_ + 0.06, contact.f_82481_);
        double spin = age * 0.05;
        // r and u are dir and side rotated by spin. When dir is horizontal they are perpendicular
        // ground axes, so the emblem lies flat and turns 0.05 rad per tick.
        Vec3 r = dir.m_82490_(Math.cos(spin)).m_82549_(side.m_82490_(Math.sin(spin)));
        Vec3 u = side.m_82490_(Math.cos(spin)).m_82546_(dir.m_82490_(Math.sin(spin)));
        NeoEmblems.draw(mesh, motif, c, r, u, 0.85, color, a);
        // The ring pulses ±12 percent with a period of about 12.6 ticks.
        double pulse = 1.0 + 0.12 * Math.sin(age * 0.5);
        mesh.flatRing(c, 1.05 * pulse, 1.18 * pulse, color, a, a * 0.3f, 32, true);
    }

    // --- 27: NEO impact: a flash of spikes and a rising emblem.

    private void neoImpact(GlowMesh mesh, double age) {
        double t = age / duration;
        float a = (float) (1.0 - t);
        Vec3 c = contact;
        // The flash shrinks from 0.9 to 0.4 as t approaches 1.
        mesh.glint(c, 0.9 - t * 0.5, EgoPalette.bright(color), a);
        for (int i = 0; i < 10; i++) {
            // The same rnd(i) sets both the angle offset and the length, so longer spikes are also
            // turned further.
            mesh.starSpike(c, i * Math.PI / 5 + rnd(i), (0.6 + rnd(i) * 0.5) * (0.4 + easeOut(t)), 0.06,
                    i % 2 == 0 ? color : 0xFFFFFF, a);
        }
        // The emblem rises 0.6 and grows from 0.35 to 0.7 over the life.
        NeoEmblems.draw(mesh, motif, c.m_82520_(0.0, 0.3 + t * 0.6, 0.0), side, new Vec3(0.0, 1.0, 0.0),
                0.35 + easeOut(t) * 0.35, color, a);
    }

    // --- 19: annihilation: flash, two curving strands along the shot, ground ring.

    private void annihilation(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.25, 0.0);
        float a = (float) Math.min(1.0, (duration - age) / 8.0);
        if (age < 5.0) {
            float fl = (float) (1.0 - age / 5.0);
            mesh.glint(c, 1.1 * fl + 0.25, 10479871, fl);
            for (int i = 0; i < 7; i++) {
                mesh.starSpike(c, i * Math.PI * 2 / 7 + rnd(i), (1.0 + rnd(i + 3) * 0.8) * fl + 0.2, 0.06,
                        6277375, fl);
            }
        }
        // Strand length grows 3 per tick from 4 and is capped at 20.
        double reach = Math.min(20.0, 4.0 + age * 3.0);
        for (int k = 0; k < 2; k++) {
            // Copied for the lambda, which needs an effectively final value.
            int kk = k;
            mesh.curve(u -> {
                double d = u * reach;
                // Both strands bend the same way along side, peaking mid-length at 1.6 and 1.9,
                // and rise to 1.4 at u = 0.625.
                double bend = Math.sin(u * Math.PI) * (1.6 + kk * 0.3);
                return c.m_82549_(dir.m_82490_(d)).m_82549_(side.m_82490_(bend))
                        .m_82520_(0.0, Math.sin(u * Math.PI * 0.8) * 1.4, 0.0);
            }, detailed ? 26 : 14, kk == 0 ? 0.2 : 0.06, kk == 0 ? RIN_TEAL : 0xFFFFFF, a * (float) (1.0 - t * 0.4));
        }
        if (age > 1.0 && age < 14.0) {
            double rt = (age - 1.0) / 13.0;
            mesh.flatRing(new Vec3(c.f_82479_, origin.f_82480_ + 0.05, c.f_82481_), 2.4 * rt - 0.1, 2.4 * rt + 0.1,
                    6277375, (float) (1.0 - rt), (float) (1.0 - rt), 32, true);
        }
    }

    // --- 20: occlusion: afterimage figures trailing behind the shooter and sparks at the feet.

    private void occlusion(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        Vec3 fwd = f[1];
        Vec3 right = f[2];
        for (int k = 1; k <= 4; k++) {
            double back = k * 0.55;
            // sway alternates between ±0.45 every three ticks, and neighboring figures take
            // opposite sides, so the afterimages zigzag.
            double sway = ((int) (age / 3.0) + k) % 2 == 0 ? 0.45 : -0.45;
            Vec3 g = feet.m_82546_(fwd.m_82490_(back)).m_82549_(right.m_82490_(sway));
            // Figure alpha falls with distance behind (factor 0.64 for k = 1, 0.16 for k = 4) and
            // fades over the last six ticks.
            float ga = (float) ((1.0 - k / 5.0) * Math.min(1.0, (duration - age) / 6.0) * 0.8);
            // legs
            mesh.line(g.m_82549_(right.m_82490_(0.12)), g.m_82549_(right.m_82490_(0.12)).m_82520_(0.0, 0.75, 0.0), 0.2,
                    RIN_TEAL, ga);
            mesh.line(g.m_82549_(right.m_82490_(-0.12)), g.m_82549_(right.m_82490_(-0.12)).m_82520_(0.0, 0.75, 0.0),
                    0.2, RIN_TEAL, ga);
            // torso
            mesh.line(g.m_82520_(0.0, 0.75, 0.0), g.m_82520_(0.0, 1.45, 0.0), 0.42, RIN_TEAL, ga * 0.8f);
            // arms
            mesh.line(g.m_82549_(right.m_82490_(0.33)).m_82520_(0.0, 1.4, 0.0),
                    g.m_82549_(right.m_82490_(0.4)).m_82520_(0.0, 0.78, 0.0), 0.15, RIN_TEAL, ga);
            mesh.line(g.m_82549_(right.m_82490_(-0.33)).m_82520_(0.0, 1.4, 0.0),
                    g.m_82549_(right.m_82490_(-0.4)).m_82520_(0.0, 0.78, 0.0), 0.15, RIN_TEAL, ga);
            // head
            mesh.glint(g.m_82520_(0.0, 1.72, 0.0), 0.26, RIN_TEAL, ga);
        }
        // Sparks stop four ticks before the end.
        if (age < duration - 4) {
            for (int i = 0; i < 6; i++) {
                // The cast applies to age before the multiplication, so the salt changes once per
                // whole tick and the spark angles reshuffle each tick.
                double ang = rnd(i + (int) age * 7) * Math.PI * 2;
                Vec3 p = feet.m_82520_(Math.cos(ang) * 0.5, 0.05 + rnd(i + 30) * 0.3, Math.sin(ang) * 0.5);
                mesh.line(p, p.m_82520_(Math.cos(ang) * 0.25, 0.3, Math.sin(ang) * 0.25), 0.05, 10479871, 0.7f);
            }
        }
    }

    // --- 21: destroyer: twisting plumes rising around the shooter and a ground ring.

    private void destroyer(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        // Fades in over 6 ticks and out over the last 12 of the 160-tick life.
        float a = (float) (Math.min(1.0, age / 6.0) * Math.min(1.0, (duration - age) / 12.0));
        for (int n = 0; n < 5; n++) {
            // 1.2566 is about 2 pi / 5, so the five plumes are evenly spaced; they turn 0.09 rad
            // per tick.
            double ph = n * 1.2566 + age * 0.09;
            List<Vec3> pts = new ArrayList<>();
            for (int k = 0; k <= 12; k++) {
                double u = k / 12.0;
                double ang = ph + u * 2.2;
                double r = 0.55 - u * 0.2;
                // Plume height sways between 1.9 and 2.3, each plume on its own phase.
                pts.add(feet.m_82520_(Math.cos(ang) * r, 0.05 + u * (2.1 + 0.2 * Math.sin(age * 0.2 + n)),
                        Math.sin(ang) * r));
            }
            // Dark cores over the plumes are drawn only outside the glow pass.
            mesh.plume(pts, 0.18, n % 2 == 0 ? RIN_TEAL : RIN_DEEP, a * 0.7f);
            if (!mesh.glowPass()) {
                mesh.ribbon(pts, 0.04, RIN_BLACK, a * 0.6f, true);
            }
        }
        if (age < 14.0) {
            double rt = age / 14.0;
            // This ring uses the feet's own height, where most other rings use origin's.
            mesh.flatRing(new Vec3(feet.f_82479_, feet.f_82480_ + 0.05, feet.f_82481_), 2.2 * rt - 0.1, 2.2 * rt + 0.1,
                    RIN_TEAL, (float) (1.0 - rt), (float) (1.0 - rt), 32, true);
        }
    }

    // --- 22 (movement): an arc over the contact drawn as the shooter leaps.

    private void noFearLeap(GlowMesh mesh, double age) {
        // Anchored to contact and dir; this variant does not follow the player.
        Vec3 v = contact;
        float a = (float) Math.min(1.0, (duration - age) / 6.0);
        // drawn grows over five ticks. The full arc runs from 1.6 behind to 1.6 ahead of the
        // contact and rises from 1.2 to 2.8 at its middle.
        double drawn = Math.min(1.0, age / 5.0);
        DoubleFunction<Vec3> arc = u -> {
            double w = u * drawn;
            return v.m_82549_(dir.m_82490_(-1.6 + 3.2 * w))
                    .m_82520_(0.0, 1.2 + Math.sin(w * Math.PI) * 1.6, 0.0);
        };
        // Three layered passes over the same arc; the black middle layer is skipped in the glow
        // pass.
        mesh.curve(arc, 20, 0.34, RIN_TEAL, a * 0.8f);
        if (!mesh.glowPass()) {
            mesh.curve(arc, 20, 0.14, RIN_BLACK, a);
        }
        mesh.curve(arc, 20, 0.04, 0xFFFFFF, a);
    }

    // --- 22 (shot): flash, layered beam, spikes spiralling out and a ground ring.

    private void noFearShot(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.3, 0.0);
        float a = (float) Math.min(1.0, (duration - age) / 9.0);
        if (age < 6.0) {
            float fl = (float) (1.0 - age / 6.0);
            mesh.glint(c, 1.6 * fl + 0.3, 12582898, fl);
            for (int i = 0; i < 12; i++) {
                mesh.starSpike(c, i * Math.PI / 6, (1.4 + rnd(i) * 0.8) * fl + 0.2, 0.08,
                        i % 2 == 0 ? RIN_TEAL : 0xFFFFFF, fl);
            }
        }
        // The beam grows 4.2 per tick from 6 and is capped at 28.
        Vec3 end = c.m_82549_(dir.m_82490_(Math.min(28.0, 6.0 + age * 4.2)));
        mesh.line(c, end, 0.4, RIN_TEAL, a * 0.7f);
        if (!mesh.glowPass()) {
            mesh.line(c, end, 0.14, RIN_BLACK, a);
        }
        mesh.line(c, end, 0.05, 0xFFFFFF, a);
        for (int i = 0; i < (detailed ? 10 : 6); i++) {
            // Spikes spread on a cone: sp along dir and 0.6 times sp outward in the side and up
            // plane, while the pattern turns 0.1 rad per tick.
            double ang = i * Math.PI * 2 / (detailed ? 10 : 6) + age * 0.1;
            double sp = easeOut(t) * (1.5 + rnd(i) * 2.5);
            Vec3 p = c.m_82549_(dir.m_82490_(sp)).m_82549_(side.m_82490_(Math.cos(ang) * sp * 0.6))
                    .m_82520_(0.0, Math.sin(ang) * sp * 0.6, 0.0);
            mesh.starSpike(p, ang, 0.5, 0.1, i % 2 == 0 ? RIN_TEAL : RIN_DEEP, (float) (1.0 - t));
        }
        if (age > 1.0 && age < 18.0) {
            double rt = (age - 1.0) / 17.0;
            mesh.flatRing(new Vec3(c.f_82479_, origin.f_82480_ + 0.05, c.f_82481_), 3.4 * rt - 0.14, 3.4 * rt + 0.14,
                    RIN_TEAL, (float) (1.0 - rt), (float) (1.0 - rt), 40, true);
        }
    }

    // --- 17: fallen hero: flame plumes around the contact, a ground ring and rising sparks.

    private void fallenHero(GlowMesh mesh, double age, boolean detailed) {
        // Fades in over three ticks and out over the last six; color is not used here.
        float a = (float) (Math.min(1.0, age / 3.0) * Math.min(1.0, (duration - age) / 6.0));
        Vec3 c = contact;
        int n = detailed ? 8 : 5;
        for (int i = 0; i < n; i++) {
            double ang = i * Math.PI * 2 / n + age * 0.08;
            // Flame height sways between 1.55 and 2.25, each plume on its own phase.
            double h = 1.9 + 0.35 * Math.sin(age * 0.5 + i);
            List<Vec3> pts = new ArrayList<>();
            for (int k = 0; k <= 10; k++) {
                double u = k / 10.0;
                double r = 0.85 - u * 0.3;
                pts.add(c.m_82520_(Math.cos(ang + u * 0.8) * r, u * h, Math.sin(ang + u * 0.8) * r));
            }
            mesh.plume(pts, 0.2, i % 2 == 0 ? 16738842 : 16761390, a * 0.85f);
        }
        mesh.flatRing(new Vec3(c.f_82479_, c.f_82480_ + 0.05, c.f_82481_), 0.75, 1.0, 16738842, a, a * 0.4f, 32, true);
        for (int i = 0; i < 6; i++) {
            // Each spark loops about every 16.7 ticks with a staggered phase, and its alpha sin(pi
            // t) peaks mid-rise.
            double t = (age * 0.06 + i * 0.17) % 1.0;
            double ang = i * 2.1;
            mesh.glint(c.m_82520_(Math.cos(ang) * 0.8, 0.2 + t * 2.2, Math.sin(ang) * 0.8), 0.06, 16771488,
                    a * (float) Math.sin(t * Math.PI));
        }
    }

    // --- 18: knuckle: flash and three jagged rings travelling along the shot.

    private void knuckle(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.25, 0.0);
        float a = (float) Math.min(1.0, (duration - age) / 8.0);
        if (age < 4.0) {
            float fl = (float) (1.0 - age / 4.0);
            mesh.glint(c, 0.9 * fl + 0.2, 16773568, fl);
            for (int i = 0; i < 4; i++) {
                mesh.starSpike(c, i * Math.PI / 2 + 0.78, 0.9 * fl + 0.2, 0.08, 16761390, fl);
            }
        }
        for (int w = 0; w < 3; w++) {
            // Rings start 1.2, 2.8 and 4.4 ahead of the contact and drift forward 0.35 per tick.
            double d0 = 1.2 + w * 1.6 + age * 0.35;
            double r = 0.35 + w * 0.12;
            List<Vec3> zig = new ArrayList<>();
            for (int k = 0; k <= (detailed ? 16 : 10); k++) {
                double u = (double) k / (detailed ? 16 : 10);
                double ang = u * Math.PI * 2;
                // Odd points sit at 70 percent radius to make the jagged edge. The point count is
                // even, so the last point matches the first and the ring closes.
                double jag = k % 2 == 0 ? 1.0 : 0.7;
                zig.add(c.m_82549_(dir.m_82490_(d0)).m_82549_(side.m_82490_(Math.cos(ang) * r * jag))
                        .m_82520_(0.0, Math.sin(ang) * r * jag, 0.0));
            }
            // Each successive ring is 20 percent fainter, and all of them fade with t.
            mesh.ribbon(zig, 0.045, w == 1 ? 16742938 : 16761390, a * (float) (1.0 - t) * (1.0f - w * 0.2f), false);
        }
    }

    // --- 16 (movement): three plumes spiralling up the shooter and a ground ring.

    private void jokerJump(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        float a = (float) Math.min(1.0, (duration - age) / 6.0);
        for (int s = 0; s < 3; s++) {
            // Three plumes turn 0.45 rad per tick, each spiralling 5 rad while rising 2.4 and
            // narrowing from 0.7 to 0.45.
            double ph = s * Math.PI * 2 / 3 + age * 0.45;
            List<Vec3> pts = new ArrayList<>();
            for (int k = 0; k <= 16; k++) {
                double u = k / 16.0;
                double ang = ph + u * 5.0;
                double r = 0.7 - u * 0.25;
                pts.add(feet.m_82520_(Math.cos(ang) * r, u * 2.4, Math.sin(ang) * r));
            }
            mesh.plume(pts, 0.22, 16761390, a * 0.8f);
        }
        if (age < 12.0) {
            double rt = age / 12.0;
            // A ring at origin's height beneath the feet, expanding to 2.0 over 12 ticks.
            mesh.flatRing(new Vec3(feet.f_82479_, origin.f_82480_ + 0.05, feet.f_82481_), 2.0 * rt - 0.1,
                    2.0 * rt + 0.1, 16747034, (float) (1.0 - rt), (float) (1.0 - rt), 32, true);
        }
    }

    // --- 16 (shot): a fan of wavy plumes along the shot, beam, flash and ground ring.

    private void jokerShot(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.25, 0.0);
        float a = (float) Math.min(1.0, (duration - age) / 9.0);
        // The beam grows 4.5 per tick from 5 and is capped at 30.
        double reach = Math.min(30.0, 5.0 + age * 4.5);
        int plumes = detailed ? 7 : 4;
        for (int i = 0; i < plumes; i++) {
            // Dividing by one less than the plume count spreads the plumes evenly from -0.45 to
            // 0.45 rad.
            double ang = (i / (plumes - 1.0) - 0.5) * 0.9;
            // The tilt lies between -0.2 and 0.3 and is scaled by 0.2 before normalizing, so
            // plumes lean only slightly up or down.
            double lift = (rnd(i) - 0.4) * 0.5;
            Vec3 d = dir.m_82490_(Math.cos(ang)).m_82549_(side.m_82490_(Math.sin(ang))).m_82520_(0.0, lift * 0.2, 0.0)
                    .m_82541_();
            List<Vec3> pts = new ArrayList<>();
            for (int k = 0; k <= 12; k++) {
                double u = k / 12.0;
                // Each plume reaches 35 to 55 percent of the beam length and waves vertically by
                // 0.15.
                pts.add(c.m_82549_(d.m_82490_(u * reach * (0.35 + 0.2 * rnd(i + 3))))
                        .m_82520_(0.0, Math.sin(u * 6.0 + age * 0.6 + i) * 0.15, 0.0));
            }
            mesh.plume(pts, 0.3 * (1.0 - t * 0.5), i % 2 == 0 ? 16761390 : 16742938, a * 0.8f);
        }
        Vec3 end = c.m_82549_(dir.m_82490_(reach));
        mesh.line(c, end, 0.22, 16769930, a * 0.8f);
        mesh.line(c, end, 0.07, 0xFFFFFF, a);
        if (age < 6.0) {
            float fl = (float) (1.0 - age / 6.0);
            mesh.glint(c, 1.4 * power * fl + 0.3, 16771488, fl);
            for (int i = 0; i < 8; i++) {
                mesh.starSpike(c, i * Math.PI / 4 + 0.2, (1.2 + rnd(i) * 0.6) * fl + 0.2, 0.09, 16761390,
                        fl);
            }
        }
        if (age > 1.0 && age < 18.0) {
            double rt = (age - 1.0) / 17.0;
            mesh.flatRing(new Vec3(c.f_82479_, origin.f_82480_ + 0.05, c.f_82481_), 3.6 * rt - 0.12, 3.6 * rt + 0.12,
                    16761390, (float) (1.0 - rt), (float) (1.0 - rt), 40, true);
        }
    }

    // --- 13: revolver: a cylinder beside the shooter that turns one chamber every 6 ticks,
    // then spins and bursts at the shot.

    private void revolver(GlowMesh mesh, double age, Level level, float pt) {
        Vec3[] f = follow(level, pt);
        Vec3 feet = f[0];
        Vec3 fwd = f[1];
        Vec3 right = f[2];
        // The cylinder spins and bursts from tick 36; the burst lasts 8 ticks inside the 48-tick
        // life.
        int shot = 36;
        float a = (float) (Math.min(1.0, age / 4.0) * Math.min(1.0, (duration - age) / 6.0));
        // Skips all drawing while alpha is tiny, at the very start and end.
        if (a <= 0.01) {
            return;
        }
        Vec3 center = feet.m_82546_(fwd.m_82490_(0.55)).m_82549_(right.m_82490_(-0.95)).m_82520_(0.0, 2.05, 0.0);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // One chamber locks every six ticks, up to five.
        int fired = (int) Math.min(5.0, Math.floor(age / 6.0));
        double into = Math.min(1.0, (age - fired * 6) / 2.0);
        // Example at age 14: fired is 2 and into is 1, so turns is 4 pi / 5. In the two ticks
        // after each lock the cylinder eases through one fifth of a turn. Below age 6 fired is 0,
        // which would give a negative turn, so turns is forced to 0.
        double turns = (fired - 1 + easeOut(into)) * (Math.PI * 2.0 / 5.0);
        if (age < 6.0) {
            turns = 0.0;
        }
        if (age >= shot) {
            // After the shot the cylinder spins an extra 0.9 rad per tick.
            turns += (age - shot) * 0.9;
        }
        double R = 0.6;
        double half = 0.22;
        int sides = 20;
        int body = 3817288;
        int cap = 5001820;
        int dark = 723982;
        int flute = 2566962;
        // Front and back faces sit 0.22 on either side of the center along fwd, so the cylinder's
        // axis follows the facing.
        Vec3 front = center.m_82549_(fwd.m_82490_(half));
        Vec3 back = center.m_82546_(fwd.m_82490_(half));
        // cylinder wall with flutes
        for (int s = 0; s < sides; s++) {
            double a0 = s * Math.PI * 2 / sides + turns;
            double a1 = (s + 1) * Math.PI * 2 / sides + turns;
            Vec3 d0 = right.m_82490_(Math.cos(a0)).m_82549_(up.m_82490_(Math.sin(a0)));
            Vec3 d1 = right.m_82490_(Math.cos(a1)).m_82549_(up.m_82490_(Math.sin(a1)));
            // Every fourth facet, starting at index 2, is recessed to 90 percent radius as a
            // flute.
            boolean isFlute = s % 4 == 2;
            double rr = isFlute ? R * 0.9 : R;
            // turns is subtracted so the shading stays fixed while the cylinder rotates.
            float shade = (float) (0.7 + 0.3 * Math.sin((a0 + a1) / 2.0 - turns + 1.2));
            mesh.solid(front.m_82549_(d0.m_82490_(rr)), front.m_82549_(d1.m_82490_(rr)), back.m_82549_(d1.m_82490_(rr)),
                    back.m_82549_(d0.m_82490_(rr)), EgoPalette.blend(1053205, isFlute ? flute : body, shade), a);
        }
        // front and back caps
        for (int s = 0; s < sides; s++) {
            double a0 = s * Math.PI * 2 / sides + turns;
            double a1 = (s + 1) * Math.PI * 2 / sides + turns;
            Vec3 d0 = right.m_82490_(Math.cos(a0)).m_82549_(up.m_82490_(Math.sin(a0)));
            Vec3 d1 = right.m_82490_(Math.cos(a1)).m_82549_(up.m_82490_(Math.sin(a1)));
            // Caps are fans of quads that pass through the center twice; the back cap lists its
            // corners in the reverse order.
            mesh.solid(front, front, front.m_82549_(d1.m_82490_(R)), front.m_82549_(d0.m_82490_(R)), cap, a);
            mesh.solid(back, back, back.m_82549_(d0.m_82490_(R)), back.m_82549_(d1.m_82490_(R)),
                    EgoPalette.blend(0, cap, 0.7f), a);
        }
        // five chambers on the front face; fired ones glow
        Vec3 face = front.m_82549_(fwd.m_82490_(0.012));
        for (int c = 0; c < 5; c++) {
            // Chambers are 72 degrees apart, starting straight up, and rotate with turns.
            double ang = Math.PI / 2 + c * Math.PI * 2 / 5 + turns;
            Vec3 cc = face.m_82549_(right.m_82490_(Math.cos(ang) * R * 0.58))
                    .m_82549_(up.m_82490_(Math.sin(ang) * R * 0.58));
            double hr = R * 0.2;
            for (int s = 0; s < 12; s++) {
                double b0 = s * Math.PI / 6;
                double b1 = (s + 1) * Math.PI / 6;
                mesh.solid(cc, cc,
                        cc.m_82549_(right.m_82490_(Math.cos(b1) * hr)).m_82549_(up.m_82490_(Math.sin(b1) * hr)),
                        cc.m_82549_(right.m_82490_(Math.cos(b0) * hr)).m_82549_(up.m_82490_(Math.sin(b0) * hr)), dark,
                        a);
            }
            // A chamber glows when its index is below fired, and all five glow after the shot.
            // Example at age 14: chambers 0 and 1 glow.
            boolean spent = c < fired || age >= shot;
            if (spent) {
                mesh.glint(cc.m_82549_(fwd.m_82490_(0.02)), 0.14, 15135487, a);
            }
        }
        mesh.glint(face.m_82549_(fwd.m_82490_(0.01)), 0.06, 12108495, a * 0.8f);
        List<Vec3> rim = new ArrayList<>();
        for (int s = 0; s <= 32; s++) {
            double t = s * Math.PI * 2 / 32.0;
            rim.add(front.m_82549_(right.m_82490_(Math.cos(t) * (R + 0.02)))
                    .m_82549_(up.m_82490_(Math.sin(t) * (R + 0.02))));
        }
        mesh.ribbon(rim, 0.035, 15135487, a * 0.9f, false);
        // a spark at the top chamber each time it locks
        double since = age - fired * 6;
        // The spark shows for three ticks after each lock at ages 6, 12, and so on, and never
        // after the shot.
        if (fired >= 1 && age < shot && since < 3.0) {
            float k = (float) (1.0 - since / 3.0);
            Vec3 top = face.m_82549_(up.m_82490_(R * 0.58));
            mesh.glint(top, 0.3 * k + 0.1, 0xFFFFFF, a * k);
            for (int i = 0; i < 5; i++) {
                mesh.starSpike(top, i * Math.PI * 2 / 5 + 0.4, 0.35 * k, 0.04, 15135487, a * k);
            }
        }
        // burst and expanding ring at the shot
        double ss = age - shot;
        if (ss >= 0.0 && ss < 8.0) {
            float k = (float) (1.0 - ss / 8.0);
            mesh.glint(center, 1.4 * k + 0.4, 0xFFFFFF, a * k);
            mesh.glint(center, 2.2 * k, 15135487, a * k * 0.6f);
            List<Vec3> ring = new ArrayList<>();
            // The burst ring expands 0.35 per tick from the cylinder's radius.
            double rr = R + ss * 0.35;
            for (int s = 0; s <= 32; s++) {
                double t = s * Math.PI * 2 / 32.0;
                ring.add(center.m_82549_(right.m_82490_(Math.cos(t) * rr)).m_82549_(up.m_82490_(Math.sin(t) * rr)));
            }
            mesh.ribbon(ring, 0.08, 15135487, a * k, false);
        }
    }

    // --- 9: king: dark spikes from the chest, a red burst, ground cracks, dust and debris.

    private void king(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        float fade = (float) (1.0 - t);
        Vec3 chest = origin.m_82520_(0.0, 0.9, 0.0);
        double pop = easeOut(age / 3.0);
        int spikes = detailed ? 14 : 8;
        if (age < 16.0) {
            float f = (float) Math.min(1.0, age / 1.5) * (float) (1.0 - age / 16.0);
            for (int i = 0; i < spikes; i++) {
                // Pitch spans about -0.39 to 0.72 rad, so most spikes point upward.
                double yaw = rnd(i + 900) * Math.PI * 2;
                double pitch = (rnd(i + 901) - 0.35) * 1.1;
                Vec3 d = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
                double len = (1.6 + 2.4 * rnd(i + 902)) * power * pop;
                Vec3 tip = chest.m_82549_(d.m_82490_(len));
                Vec3 mid = chest.m_82549_(d.m_82490_(len * 0.45)).m_82520_(0.0, 0.1, 0.0);
                // In the glow pass the thick dark spike is replaced by a thin red one along the
                // same path.
                if (!mesh.glowPass()) {
                    mesh.ribbon(List.of(chest.m_82549_(d.m_82490_(0.3)), mid, tip), 0.2 * power, KING_DARK, f * 0.95f,
                            true);
                } else {
                    mesh.ribbon(List.of(chest.m_82549_(d.m_82490_(0.3)), mid, tip), 0.07 * power, KING_RED, f * 0.9f,
                            true);
                }
            }
        }
        if (age < 7.0) {
            float f = (float) (1.0 - age / 7.0);
            for (int i = 0; i < 10; i++) {
                double ang = i * Math.PI / 5 + rnd(i + 950) * 0.4;
                mesh.starSpike(chest, ang, (0.6 + 1.2 * rnd(i + 951)) * power * pop, 0.14 * power,
                        i % 3 == 0 ? 0xFFFFFF : KING_RED, f);
            }
            mesh.glint(chest, 1.2 * power * pop, KING_RED, f * (mesh.glowPass() ? 0.6f : 0.45f));
        }
        Vec3 ground = origin.m_82520_(0.0, 0.04, 0.0);
        if (age < 22.0) {
            float f = (float) (1.0 - age / 22.0);
            // branching cracks on the ground
            for (int b = 0; b < (detailed ? 7 : 4); b++) {
                double ang = rnd(b + 960) * Math.PI * 2;
                Vec3 p = ground;
                for (int k = 1; k <= 5; k++) {
                    // Each crack has five segments that turn randomly, resampled every three
                    // ticks, and the segment length grows with easeOut(age / 4).
                    double a2 = ang + (flick(b * 10 + k, age, 3) - 0.5) * 0.9;
                    Vec3 n = p.m_82520_(Math.cos(a2) * 0.45 * power * easeOut(age / 4.0), 0.0,
                            Math.sin(a2) * 0.45 * power * easeOut(age / 4.0));
                    mesh.flatLine(p, n, 0.07, KING_RED, f);
                    p = n;
                }
            }
            if (!mesh.glowPass()) {
                mesh.flatRing(ground, 0.0, 1.6 * power * easeOut(age / 5.0), KING_DARK, 0.5f * f, 0.0f, 32, false);
            }
        }
        if (!mesh.glowPass()) {
            // dust puffs
            int puffs = detailed ? 10 : 5;
            for (int i = 0; i < puffs; i++) {
                double a = rnd(i + 980) * Math.PI * 2;
                double r = (0.4 + 1.6 * easeOut(t)) * power;
                mesh.glint(origin.m_82520_(Math.cos(a) * r, 0.2 + t * 0.8, Math.sin(a) * r), (0.45 + 0.5 * t) * power,
                        1707020, fade * 0.5f);
            }
            // debris thrown up and falling back
            for (int i = 0; i < (detailed ? 12 : 6); i++) {
                double a = rnd(i + 990) * Math.PI * 2;
                double out = (0.3 + 1.4 * easeOut(t * 1.4)) * power;
                // The height is a parabola that peaks near age 5.6 and returns to 0 near age 11.1,
                // after which max keeps the debris on the ground.
                double y = Math.max(0.0, (0.25 * age - 0.0225 * age * age) * power);
                Vec3 c = origin.m_82520_(Math.cos(a) * out, 0.05 + y, Math.sin(a) * out);
                double s = 0.05 + 0.04 * rnd(i + 991);
                mesh.line(c.m_82520_(-s, -s, 0.0), c.m_82520_(s, s, 0.0), s * 1.6, i % 2 == 0 ? 4880938 : 4861464, fade);
            }
        }
    }

    // --- 10: king dash: ribbons along the shooter's recent path and dark shards around the head of it.

    private void kingDash(GlowMesh mesh, double age, Level level, float pt) {
        if (level.m_6815_(playerId) instanceof Player p) {
            Vec3 feet = new Vec3(Mth.m_14139_(pt, p.f_19854_, p.m_20185_()),
                    Mth.m_14139_(pt, p.f_19855_, p.m_20186_()), Mth.m_14139_(pt, p.f_19856_, p.m_20189_()));
            // record a new point only once the shooter has moved a little
            if (dashPath.isEmpty() || dashPath.get(dashPath.size() - 1).m_82557_(feet) > 0.01) {
                // This runs on every render call, so the path is sampled at the frame rate rather
                // than per tick. The threshold is a squared distance, so a move of more than 0.1
                // blocks adds a point.
                dashPath.add(feet);
            }
            // Keeps at most 14 points, dropping the oldest first.
            if (dashPath.size() > 14) {
                dashPath.remove(0);
            }
        }
        // A ribbon needs at least two points. If the player is never found the path stays empty
        // and nothing is drawn.
        if (dashPath.size() < 2) {
            return;
        }
        // Fades out over the last six of the 16 ticks.
        float f = (float) Math.min(1.0, (duration - age) / 6.0);
        for (int s = 0; s < 3; s++) {
            // Three ribbons at heights 0.35, 0.8 and 1.25; the middle one is thicker and full
            // KING_RED.
            double y = 0.35 + s * 0.45;
            List<Vec3> line = new ArrayList<>(dashPath.size());
            for (Vec3 v : dashPath) {
                line.add(v.m_82520_(0.0, y, 0.0));
            }
            mesh.ribbon(line, s == 1 ? 0.32 : 0.18, s == 1 ? KING_RED : EgoPalette.blend(KING_RED, 0xFFFFFF, 0.3f),
                    f * 0.85f, true);
        }
        if (!mesh.glowPass()) {
            Vec3 last = dashPath.get(dashPath.size() - 1);
            for (int i = 0; i < 8; i++) {
                double a = rnd(i + 1100) * Math.PI * 2;
                double r = 0.5 + 0.7 * rnd(i + 1101);
                // Shards scatter around the newest path point, shifted 0.6 back along the stored
                // dir.
                Vec3 c = last.m_82520_(Math.cos(a) * r, 0.3 + 1.4 * rnd(i + 1102), Math.sin(a) * r)
                        .m_82546_(dir.m_82490_(0.6));
                Vec3 d = new Vec3(rnd(i + 1103) - 0.5, rnd(i + 1104) - 0.2, rnd(i + 1105) - 0.5).m_82541_()
                        .m_82490_(0.22);
                mesh.line(c.m_82546_(d), c.m_82549_(d), 0.1, KING_DARK, f * 0.9f);
            }
        }
    }

    // --- 11: devour: two toothed jaws closing over the contact, a ground ring and dark shards.

    private void devour(GlowMesh mesh, double age, boolean detailed) {
        double t = age / duration;
        Vec3 c = contact.m_82520_(0.0, 0.3, 0.0);
        // The jaws close over six ticks.
        double close = easeOut(Math.min(1.0, age / 6.0));
        float f = (float) Math.min(1.0, (duration - age) / 8.0);
        for (int jaw = -1; jaw <= 1; jaw += 2) {
            // open shrinks from 1.22 to 0.12, and each jaw is offset by 0.6 times it, so a small
            // gap always remains.
            double open = (1.0 - close) * 1.1 + 0.12;
            for (int k = 0; k < 2; k++) {
                double R = (1.5 - k * 0.25) * power;
                int col = k == 0 ? KING_DARK : KING_RED;
                // The dark outer jaw is skipped in the glow pass; the red inner jaw is drawn in
                // both passes.
                if (!mesh.glowPass() || col != KING_DARK) {
                    double fo = open;
                    int jw = jaw;
                    mesh.curve(u -> {
                        // Each jaw arc spans 27 to 153 degrees, flipped vertically by the jaw
                        // sign.
                        double a1 = Math.PI * (0.15 + 0.7 * u);
                        return c.m_82549_(side.m_82490_(Math.cos(a1) * R))
                                .m_82520_(0.0, jw * (Math.sin(a1) * R * 0.55 + fo * 0.6), 0.0);
                    }, detailed ? 22 : 12, (k == 0 ? 0.26 : 0.1) * power, col, f);
                    for (int tooth = 0; tooth < 5; tooth++) {
                        // Five teeth spaced from 45 to 135 degrees, each pointing toward the
                        // opposite jaw.
                        double a = Math.PI * (0.25 + 0.5 * tooth / 4.0);
                        Vec3 base = c.m_82549_(side.m_82490_(Math.cos(a) * R))
                                .m_82520_(0.0, jaw * (Math.sin(a) * R * 0.55 + fo * 0.6), 0.0);
                        mesh.line(base, base.m_82520_(0.0, -jaw * 0.35 * power, 0.0), 0.09 * power, col, f);
                    }
                }
            }
        }
        // The ring expands between ages 5 and 18 to 2.6 times power.
        if (age > 5.0 && age < 18.0) {
            double rt = (age - 5.0) / 13.0;
            mesh.flatRing(new Vec3(c.f_82479_, origin.f_82480_ + 0.05, c.f_82481_), 2.6 * rt * power - 0.12,
                    2.6 * rt * power + 0.12, KING_RED, (float) (1.0 - rt), (float) (1.0 - rt), 40, true);
        }
        if (!mesh.glowPass()) {
            for (int i = 0; i < (detailed ? 16 : 8); i++) {
                double a = rnd(i + 1200) * Math.PI * 2;
                double r = (0.3 + 2.0 * easeOut(t)) * power;
                Vec3 p = c.m_82520_(Math.cos(a) * r, (rnd(i + 1201) - 0.3) * 1.2 + t * 0.4, Math.sin(a) * r);
                mesh.line(p.m_82520_(-0.07, -0.07, 0.0), p.m_82520_(0.07, 0.07, 0.0), 0.11, KING_DARK, (float) (1.0 - t));
            }
        }
    }
}
