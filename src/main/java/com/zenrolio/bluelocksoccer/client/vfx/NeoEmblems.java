package com.zenrolio.bluelocksoccer.client.vfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/* ============================================================================
 *  NEO EMBLEMS — motifs rendered as glow glyphs.
 *
 *  Each motif is a 2D arrangement of primitives on a plane defined by the
 *  (right, up) basis vectors relative to a center point.
 *
 *  Motif indices:
 *   0/other  — rose: spiral bud + two white side strokes
 *   1        — bee: body ring, dark stripes, outward wings, stinger
 *   2        — chameleon: ringed pupil glyph + tail spiral
 *   3        — claws: 3-prong slash
 *   4        — bolt: zig-zag ribbon with white core
 *   5        — mane: ring with 12 outward spokes
 *   6        — fin: arc over a base line + wave below
 *   7        — lotus: 5 fanned petals, base stripe and halo ring
 *   8        — snowflake: 6 branched arms + center glint
 * ========================================================================== */
final class NeoEmblems {

    /**
     * Near-black, used for the bee stripes and odd mane spokes outside the glow pass.
     */
    private static final int DARK = 0x0A0A0C;

    private NeoEmblems() {}

    /* `size` is the radius of the whole emblem, `strength` its alpha.
     * All emblems operate on the (right, up) basis around `center`. */
    static void draw(GlowMesh layer, int emblemIdx, Vec3 center, Vec3 right, Vec3 up,
                     double size, int color, float strength) {
        // Strength at or below 0.01 draws nothing.
        if (strength <= 0.01) return;
        switch (emblemIdx) {
            case 1 -> drawBee(layer, center, right, up, size, color, strength);
            case 2 -> drawChameleon(layer, center, right, up, size, color, strength);
            case 3 -> drawClaws(layer, center, right, up, size, color, strength);
            case 4 -> drawBolt(layer, center, right, up, size, color, strength);
            case 5 -> drawMane(layer, center, right, up, size, color, strength);
            case 6 -> drawFin(layer, center, right, up, size, color, strength);
            case 7 -> drawLotus(layer, center, right, up, size, color, strength);
            case 8 -> drawSnowflake(layer, center, right, up, size, color, strength);
            // Index 0 and every index outside 1 to 8, including negatives, fall back to the rose.
            case 0 -> drawRose(layer, center, right, up, size, color, strength);
            default -> drawRose(layer, center, right, up, size, color, strength);
        }
    }

    // ---------- coordinate helpers ----------

    private static Vec3 P(Vec3 c, Vec3 right, Vec3 up, double x, double y) {
        return c.m_82549_(right.m_82490_(x)).m_82549_(up.m_82490_(y));
    }

    private static void ring(GlowMesh L, Vec3 c, Vec3 r, Vec3 u,
                             double rx, double ry, double thick, int color, float a) {
        // t is scaled by 2π, so t from 0 to 1 closes one loop. rx and ry differ for ellipses such
        // as the bee body, and the segment count stays 24 at any size.
        L.curve(t -> P(c, r, u, Math.cos(t * Math.PI * 2) * rx, Math.sin(t * Math.PI * 2) * ry),
                24, thick, color, a);
    }

    private static void line(GlowMesh L, Vec3 c, Vec3 r, Vec3 u,
                             double x0, double y0, double x1, double y1,
                             double thick, int color, float a) {
        L.line(P(c, r, u, x0, y0), P(c, r, u, x1, y1), thick, color, a);
    }

    // ---------- BEE ----------
    private static void drawBee(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        // Body (large outline ring + dark core stripes)
        ring(L, c, r, u, s * 0.35, s * 0.55, s * 0.08, color, a);
        // Stripes are drawn only when glowPass() is false, so the glow has no dark bands. They sit
        // at y = -0.2s, 0 and 0.2s and span ±0.3s.
        if (!L.glowPass()) {
            for (int i = -1; i <= 1; i++) {
                line(L, c, r, u, -s * 0.3, i * s * 0.2,  s * 0.3, i * s * 0.2,  s * 0.07, DARK, a);
            }
        }
        // Wings: drawn as S-curves that bulge OUTWARD on each side
        for (int side = -1; side <= 1; side += 2) {
            int sd = side;
            L.curve(t -> {
                // along runs from 0.3s out to 0.85s at t = 0.5 and back to 0.3s, so each wing
                // starts and ends inside the body ring's 0.35s x radius.
                double along = sd * (s * 0.3 + Math.sin(t * Math.PI) * s * 0.55);
                // vert swings from 0.2s up to about 0.48s at t = 0.25 and down to about 0.03s at t
                // = 0.75. It ends at 0.3s, because the linear term lifts the end above the start.
                double vert  = s * 0.2 + Math.sin(t * Math.PI * 2) * s * 0.25 + (t * s * 0.1);
                return P(c, r, u, along, vert);
            }, 14, s * 0.05, 0xFFFFFF, a * 0.8f);
        }
        // Stinger below the body
        line(L, c, r, u, 0, -s * 0.55, 0, -s * 0.85, s * 0.06, color, a);
    }

    // ---------- CHAMELEON ----------
    // Pupil glyph + tail spiral inside a ring.
    private static void drawChameleon(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        ring(L, c, r, u, s * 0.38, s * 0.38, s * 0.07, color, a);
        line(L, c, r, u, 0, -s * 0.3, 0, s * 0.3, s * 0.07, color, a);
        // tail spiral, shrinking radius as it winds
        L.curve(t -> {
            // 3.2π is 1.6 turns. The radius shrinks from 0.75s to 0.20s and is then scaled by 0.6,
            // so the spiral starts at (0.85s, -0.25s) and tightens around (0.40s, -0.25s).
            double ang = t * Math.PI * 3.2;
            double r2  = s * (0.75 - t * 0.55);
            return P(c, r, u, s * 0.40 + Math.cos(ang) * r2 * 0.6,
                              -s * 0.25 + Math.sin(ang) * r2 * 0.6);
        }, 24, s * 0.05, color, a * 0.8f);
    }

    // ---------- FENRIR CLAWS ----------
    // 3 parallel slash strokes; the outer ones are thinner.
    private static void drawClaws(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        for (int i = -1; i <= 1; i++) {
            double off = i * s * 0.32;
            final int idx = i;
            L.curve(t -> {
                // Each stroke runs diagonally from about (-0.6s, 0.7s) to (0.6s, -0.7s). The outer
                // strokes shift ±0.128s sideways and ±0.32s vertically, and every stroke rises by
                // up to 0.12s at mid-stroke.
                double along = -s * 0.6 + t * s * 1.2 + off * 0.4 * 1;
                double vert  =  s * 0.7 - t * s * 1.4 + off * 1.0 + Math.sin(t * Math.PI) * s * 0.12;
                return P(c, r, u, along, vert);
            }, 12, s * (0.10 - Math.abs(idx) * 0.02), color, a);
        }
    }

    // ---------- THUNDER BOLT ----------
    private static void drawBolt(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        // Zig-zag bolt outline drawn as a single ribbon through these points.
        double[][] pts = {
            // top arm
            { 0.10,  0.90 },
            {-0.30,  0.10 },
            // waist
            { 0.15,  0.10 },
            // bottom arm
            {-0.15, -0.90 },
            { 0.40, -0.05 },
            // return toward the top
            {-0.05, -0.05 },
            { 0.35,  0.90 },
        };
        // The points are built once and shared by both ribbons, so the white core follows exactly
        // the same path as the outline.
        java.util.List<Vec3> pts3 = new java.util.ArrayList<>();
        for (double[] q : pts) pts3.add(P(c, r, u, q[0] * s, q[1] * s));
        L.ribbon(pts3, s * 0.09, color, a, false);
        // Core white slab in the middle so the bolt has energy inside the glow.
        L.ribbon(pts3, s * 0.03, 0xFFFFFF, a, false);
    }

    // ---------- MANE ----------
    // Ring with 12 outward spokes; odd spokes are dark outside the glow pass.
    private static void drawMane(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        ring(L, c, r, u, s * 0.42, s * 0.42, s * 0.08, color, a);
        for (int i = 0; i < 12; i++) {
            double ang = i * Math.PI / 6;            // 12 spokes around the full circle
            // Even spokes always use color. Odd spokes turn DARK only outside the glow pass, so
            // the glow shows all 12 in one color.
            int colorSpoke = (i % 2 == 0) ? color : (L.glowPass() ? color : DARK);
            // Spokes start at 0.48s, just outside the 0.42s ring, and end at 0.95s. The outer end
            // is turned 0.2 rad, so every spoke leans the same way.
            line(L, c, r, u,
                 Math.cos(ang) * s * 0.48, Math.sin(ang) * s * 0.48,
                 Math.cos(ang + 0.2) * s * 0.95, Math.sin(ang + 0.2) * s * 0.95,
                 s * 0.08, colorSpoke, a);
        }
    }

    // ---------- SEAGOD'S FIN ----------
    // Fin arc over a base line, with a wave line beneath.
    private static void drawFin(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        L.curve(t -> {
            double along = -s * 0.45 + t * s * 0.9;
            // arc that ramps up over the first 60% and then follows the sine back down
            double arc   = Math.sin(t * Math.PI);
            // Both ends sit on the base line at -0.20s because sin is zero there. The peak is near
            // t = 0.6 at about 0.67s, and the 0.6 power widens the hump.
            double vert  = -s * 0.20 + Math.pow(arc, 0.6) * s * 0.9
                           * (t < 0.6 ? (t / 0.6) : 1.0);
            return P(c, r, u, along, vert);
        }, 16, s * 0.08, color, a);
        // base line of the fin
        line(L, c, r, u, -s * 0.45, -s * 0.20, s * 0.45, -s * 0.20, s * 0.07, color, a);
        // wave line below the fin
        L.curve(t -> P(c, r, u, -s * 0.9 + t * s * 1.8,
                       -s * 0.35 + Math.sin(t * Math.PI * 4) * s * 0.08),
                24, s * 0.05, 0xBFE4FF, a * 0.8f);
    }

    // ---------- LOTUS ----------
    // 5 fanned petals above a base stripe, inside a halo ring.
    private static void drawLotus(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        // outer halo ring around the flower
        ring(L, c, r, u, s * 0.9, s * 0.9, s * 0.04, color, a * 0.6f);
        // 5 petals fanned out from the base
        for (int i = -2; i <= 2; i++) {
            // Petals are 0.45 rad apart and span ±0.9 rad around straight up.
            double dir = i * 0.45;
            L.curve(t -> {
                double bulge = Math.sin(t * Math.PI) * s * 0.20;
                double rise  = t * s * 0.75;
                // Every petal bows toward +right by up to 0.20s times cos(dir) at mid-length. Its
                // tip lands 0.75s from the base point (0, -0.35s), for example (0, 0.40s) for the
                // middle petal.
                return P(c, r, u,
                        Math.sin(dir) * rise + Math.cos(dir) * bulge * (t < 0.5 ? 1 : -1) * 0.0 + Math.cos(dir) * bulge,
                        -s * 0.35 + Math.cos(dir) * rise);
            }, 14, s * 0.06, color, a);
        }
        // base stripe
        line(L, c, r, u, -s * 0.55, -s * 0.4, s * 0.55, -s * 0.4, s * 0.06, color, a);
    }

    // ---------- SNOWFLAKE ----------
    // 6-fold star with branching arms.
    private static void drawSnowflake(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        for (int i = 0; i < 6; i++) {
            double ang = i * Math.PI / 3.0;
            double cx  = Math.cos(ang), cy = Math.sin(ang);
            // Arms are s long and 60° apart. Branches leave at 45% and 72% of the arm, turned ±0.7
            // rad, and each is 0.22s long.
            line(L, c, r, u, 0, 0, cx * s, cy * s, s * 0.06, color, a);
            // two branches at 45% and 72% along the arm
            for (double t : new double[] { 0.45, 0.72 }) {
                double bx = cx * s * t, by = cy * s * t;
                for (int side = -1; side <= 1; side += 2) {
                    double ang2 = ang + side * 0.7;
                    line(L, c, r, u, bx, by,
                         bx + Math.cos(ang2) * s * 0.22, by + Math.sin(ang2) * s * 0.22,
                         s * 0.045, color, a);
                }
            }
        }
        // bright center glint
        L.glint(c, s * 0.18, 0xFFFFFF, a * 0.8f);
    }

    // ---------- ROSE ----------
    // Spiral bud with two white strokes sweeping down to the sides.
    private static void drawRose(GlowMesh L, Vec3 c, Vec3 r, Vec3 u, double s, int color, float a) {
        // center bud — spiral
        L.curve(t -> {
            // 5π is 2.5 turns. The radius grows from 0.1s to 0.55s, and y is squashed by 0.85.
            double ang = t * Math.PI * 5;
            double rr  = s * 0.1 + t * s * 0.45;
            return P(c, r, u, Math.cos(ang) * rr, Math.sin(ang) * rr * 0.85);
        }, 30, s * 0.06, color, a);

        // side strokes, to the LEFT and RIGHT of center
        for (int side = -1; side <= 1; side += 2) {
            final int sd = side;
            L.curve(t -> {
                // Each stroke runs sideways from 0.5s to 1.0s and downward from -0.3s to -0.5s,
                // dipping to -0.7s at t = 0.5.
                double along = sd * (s * 0.5 + t * s * 0.5);
                double vert  = -s * 0.3 - Math.sin(t * Math.PI) * s * 0.3
                               - t * s * 0.2;
                return P(c, r, u, along, vert);
            }, 14, s * 0.03, 0xFFFFFF, a * 0.7f);
        }
    }
}
