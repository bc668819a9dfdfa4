/*
 * Builds glow-style geometry as quads written straight into one vertex consumer, with every
 * position made relative to the camera and transformed by the pose. Each shape method turns its
 * inputs into strips or fans and sends them through band and vertex, or straight to vertex. Each
 * shape writes vertices in groups of four. The glowPass flag fixed at construction chooses each
 * shape's band widths and opacities. Solid shapes, and flat rings not marked for inclusion, write
 * nothing in the glow pass.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleFunction;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Geometry emitter over one render layer. Every shape is written as camera-relative quads; the
 * glow pass and the core pass draw the same shapes with different band layouts and opacities.
 */
final class GlowMesh {
    private final VertexConsumer vertices;
    private final Matrix4f pose;
    private final Vec3 camera;
    /**
     * Fixed per instance, so one mesh serves exactly one pass; a caller wanting both passes builds
     * two meshes.
     */
    private final boolean glowPass;

    GlowMesh(VertexConsumer vertices, Matrix4f pose, Vec3 camera, boolean glowPass) {
        this.vertices = vertices;
        this.pose = pose;
        this.camera = camera;
        this.glowPass = glowPass;
    }

    boolean glowPass() {
        return glowPass;
    }

    /** Samples a curve as a screen-facing ribbon with a soft rim and bright core. */
    void curve(DoubleFunction<Vec3> point, int samples, double halfWidth, int color, float alpha) {
        // Holds samples + 1 points so both ends are hit: samples = 4 evaluates the curve at 0,
        // 0.25, 0.5, 0.75 and 1.
        Vec3[] sampled = new Vec3[samples + 1];
        for (int i = 0; i <= samples; i++) {
            sampled[i] = point.apply((double) i / samples);
        }
        ribbon(Arrays.asList(sampled), halfWidth, color, alpha, false);
    }

    /**
     * General screen-facing ribbon through an ordered polyline. The side vector is carried from
     * segment to segment and flipped when needed, so it does not twist between segments. When
     * {@code taper} is true, width and opacity swell from the start and narrow toward the end.
     */
    void ribbon(List<Vec3> points, double halfWidth, int color, float alpha, boolean taper) {
        // Fewer than two points give no segment, and near-invisible ribbons are skipped entirely.
        if (points.size() < 2 || alpha <= 0.001F) {
            return;
        }
        Vec3 previous = points.get(0);
        // The first side has nothing to agree with, so its sign is taken as computed.
        Vec3 side = side(previous, points.get(1), null);
        for (int i = 1; i < points.size(); i++) {
            Vec3 current = points.get(i);
            // The last point has no successor, so a point one segment length beyond it, along the
            // last segment, stands in as the forward point.
            Vec3 forwardPoint = i + 1 < points.size()
                    ? points.get(i + 1) : current.m_82549_(current.m_82546_(previous));
            // The side is taken across two segments, previous to the next point, which averages
            // the bend at the joint; passing the old side keeps its sign consistent.
            Vec3 currentSide = side(previous, forwardPoint, side);
            // Fractions along the polyline; with 5 points, segment i = 2 spans a0 = 0.25 to a1 =
            // 0.5.
            double a0 = (i - 1.0) / (points.size() - 1);
            double a1 = (double) i / (points.size() - 1);
            // Taper envelope: 0.025 at the start, a peak of 0.875 near a = 0.595, and about 0.43
            // at the end, since sin(0.84π) is about 0.48.
            double envelope0 = taper ? Math.sin(Math.PI * a0 * 0.84) * 0.85 + 0.025 : 1.0;
            double envelope1 = taper ? Math.sin(Math.PI * a1 * 0.84) * 0.85 + 0.025 : 1.0;
            double w0 = halfWidth * envelope0;
            double w1 = halfWidth * envelope1;
            // With taper, opacity ramps in over the first quarter: a0 = 0.1 gives 0.4 of alpha,
            // and full alpha from 0.25 on.
            float alpha0 = alpha * (float) (taper ? Math.min(1.0, a0 * 4.0) : 1.0);
            float alpha1 = alpha * (float) (taper ? Math.min(1.0, a1 * 4.0) : 1.0);
            // Glow layout: two halves spanning 1.6 half-widths each side, 0.20 opacity at the
            // center fading to zero at the rim, plus a narrow whitened strip of ±0.1 half-width.
            if (glowPass) {
                band(previous, current, side, currentSide, w0, w1,
                        -1.6, 0.0, color, 0F, alpha0 * 0.20F, 0F, alpha1 * 0.20F);
                band(previous, current, side, currentSide, w0, w1,
                        0.0, 1.6, color, alpha0 * 0.20F, 0F, alpha1 * 0.20F, 0F);
                // A narrow hot wash follows the tube's ridge.
                int hot = EgoPalette.blend(color, 0xFFFFFF, 0.35F);
                band(previous, current, side, currentSide, w0, w1,
                        -0.10, 0.10, hot,
                        alpha0 * 0.30F, alpha0 * 0.30F,
                        alpha1 * 0.30F, alpha1 * 0.30F);
            } else {
                // Core layout: a flat center at 0.72 opacity for ±0.2 half-width, then shoulders
                // fading to zero at ±0.65.
                band(previous, current, side, currentSide, w0, w1,
                        -0.65, -0.20, color, 0F, alpha0 * 0.72F, 0F, alpha1 * 0.72F);
                band(previous, current, side, currentSide, w0, w1,
                        -0.20, 0.20, color, alpha0 * 0.72F, alpha0 * 0.72F,
                        alpha1 * 0.72F, alpha1 * 0.72F);
                band(previous, current, side, currentSide, w0, w1,
                        0.20, 0.65, color, alpha0 * 0.72F, 0F, alpha1 * 0.72F, 0F);
            }
            // Carrying both the point and the side makes each quad start where the previous one
            // ended.
            previous = current;
            side = currentSide;
        }
    }

    void line(Vec3 start, Vec3 end, double halfWidth, int color, float alpha) {
        ribbon(List.of(start, end), halfWidth, color, alpha, false);
    }

    /**
     * Ribbon along one horizontal side vector facing the camera. Width and opacity peak midway,
     * and the color deepens toward the start of the polyline.
     */
    void plume(List<Vec3> taper, double baseRadius, int color, float alpha) {
        // At least three points are needed because the side is taken from the middle sample.
        if (taper.size() < 3 || alpha < 0.002F) {
            return;
        }
        Vec3 middle = taper.get(taper.size() / 2);
        Vec3 toCamera = camera.m_82546_(middle);
        // A horizontal vector at right angles to the camera direction, so the plume faces the
        // camera only by turning about the vertical axis.
        Vec3 side = new Vec3(toCamera.f_82481_, 0, -toCamera.f_82479_).m_82541_();
        // With the camera straight above or below the middle point this vector has no length, so a
        // fixed x axis is used.
        if (side.m_82556_() < 0.01) {
            side = new Vec3(1, 0, 0);
        }
        for (int i = 1; i < taper.size(); i++) {
            Vec3 back = taper.get(i - 1);
            Vec3 front = taper.get(i);
            double a0 = (i - 1.0) / (taper.size() - 1);
            double a1 = (double) i / (taper.size() - 1);
            // Radius follows sin^0.65, zero at both ends and full at the middle; the exponent
            // below 1 widens the shoulders, e.g. a = 0.1 gives about 0.47 of baseRadius rather
            // than 0.31.
            double r0 = baseRadius * Math.pow(Math.sin(Math.PI * a0), 0.65);
            double r1 = baseRadius * Math.pow(Math.sin(Math.PI * a1), 0.65);
            float alpha0 = alpha * (float) Math.sin(Math.PI * a0);
            float alpha1 = alpha * (float) Math.sin(Math.PI * a1);
            // The blend factor rises from 0.35 at the start to 1.0 at the end, so the tint shifts
            // along the plume.
            int rgb = EgoPalette.blend(EgoPalette.deep(color), color, (float) (0.35 + 0.65 * a1));
            // The glow pass ignores the graded rgb: a wide halo of ±1.8 radii in the base color
            // and a hairline bright core of ±0.045.
            if (glowPass) {
                band(back, front, side, side, r0, r1,
                        -1.80, 0.0, color,
                        0F, alpha0 * 0.23F,
                        0F, alpha1 * 0.23F);
                band(back, front, side, side, r0, r1,
                        0.0, 1.80, color,
                        alpha0 * 0.23F, 0F,
                        alpha1 * 0.23F, 0F);
                band(back, front, side, side, r0, r1,
                        -0.045, 0.045, EgoPalette.bright(color),
                        alpha0 * 0.55F, alpha0 * 0.55F,
                        alpha1 * 0.55F, alpha1 * 0.55F);
            } else {
                band(back, front, side, side, r0, r1,
                        -1.0, -0.25, rgb, 0F, alpha0 * 0.80F, 0F, alpha1 * 0.80F);
                band(back, front, side, side, r0, r1,
                        -0.25, 0.25, rgb, alpha0 * 0.80F, alpha0 * 0.80F,
                        alpha1 * 0.80F, alpha1 * 0.80F);
                band(back, front, side, side, r0, r1,
                        0.25, 1.0, rgb, alpha0 * 0.80F, 0F, alpha1 * 0.80F, 0F);
            }
        }
    }

    /** Camera-facing disc fading to its rim; the glow pass adds a vertical streak through it. */
    void glint(Vec3 center, double size, int color, float alpha) {
        if (alpha < 0.002F) {
            return;
        }
        // Camera-facing basis: right is horizontal unless the camera is straight above or below,
        // where the fallback x axis is used; up completes the frame.
        Vec3 normal = camera.m_82546_(center).m_82541_();
        Vec3 right = normal.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        if (right.m_82556_() < 0.01) {
            right = new Vec3(1, 0, 0);
        }
        Vec3 up = right.m_82537_(normal).m_82541_();
        int rgb = glowPass ? EgoPalette.bright(color) : color;
        // Twelve 30° wedges; each quad repeats the center vertex, so it draws a triangle opaque at
        // the center and clear at the rim.
        for (int spoke = 0; spoke < 12; spoke++) {
            double a0 = spoke * Math.PI / 6.0;
            double a1 = (spoke + 1) * Math.PI / 6.0;
            vertex(center, rgb, alpha * (glowPass ? 0.80F : 0.70F));
            vertex(center.m_82549_(right.m_82490_(Math.cos(a0) * size)).m_82549_(up.m_82490_(Math.sin(a0) * size)), rgb, 0F);
            vertex(center.m_82549_(right.m_82490_(Math.cos(a1) * size)).m_82549_(up.m_82490_(Math.sin(a1) * size)), rgb, 0F);
            vertex(center, rgb, alpha * (glowPass ? 0.80F : 0.70F));
        }
        // The streak runs along the screen-space up axis for 1.3 × size in total.
        if (glowPass) {
            line(center.m_82546_(up.m_82490_(size * 0.65)),
                    center.m_82549_(up.m_82490_(size * 0.65)), size * 0.035, rgb, alpha * 0.70F);
        }
    }

    /**
     * Ruled sheet between two matching edges, brightest along its center seam and fading out
     * toward both edges and both ends.
     */
    void sheet(List<Vec3> nearEdge, List<Vec3> farEdge, int color, float alpha) {
        if (nearEdge.size() != farEdge.size() || nearEdge.size() < 2) {
            return;
        }
        // The glow pass gives the sheet only a faint haze; the core pass carries most of its
        // opacity.
        float face = alpha * (glowPass ? 0.12F : 0.65F);
        for (int i = 1; i < nearEdge.size(); i++) {
            // Opacity along the sheet follows a sine that is zero at the first and last edge
            // pairs.
            float va = face * (float) Math.sin(Math.PI * (i - 1) / (nearEdge.size() - 1));
            float vb = face * (float) Math.sin(Math.PI * i / (nearEdge.size() - 1));
            Vec3 seam0 = nearEdge.get(i - 1).m_165921_(farEdge.get(i - 1), 0.50);
            Vec3 seam1 = nearEdge.get(i).m_165921_(farEdge.get(i), 0.50);
            // Two quads per segment, near edge to seam and seam to far edge; both edges have zero
            // alpha, so the sheet fades toward each side.
            vertex(nearEdge.get(i - 1), color, 0F);
            vertex(nearEdge.get(i), color, 0F);
            vertex(seam1, color, vb);
            vertex(seam0, color, va);
            vertex(seam0, color, va);
            vertex(seam1, color, vb);
            vertex(farEdge.get(i), color, 0F);
            vertex(farEdge.get(i - 1), color, 0F);
        }
    }

    /** Flat horizontal ring with separate inner and outer opacity. */
    void flatRing(Vec3 center, double inner, double outer, int color,
                  float innerAlpha, float outerAlpha, int sides, boolean includeInCore) {
        // In the glow pass the ring is drawn only when includeInCore is set, at 35% of its
        // opacity.
        if (glowPass && !includeInCore) {
            return;
        }
        float scale = glowPass ? 0.35F : 1F;
        for (int i = 0; i < sides; i++) {
            // Each side spans 2π / sides, e.g. 24 sides give 15° each; zero or negative sides
            // write nothing.
            double a0 = i * Math.PI * 2 / sides;
            double a1 = (i + 1) * Math.PI * 2 / sides;
            Vec3 in0 = center.m_82520_(Math.cos(a0) * inner, 0, Math.sin(a0) * inner);
            Vec3 in1 = center.m_82520_(Math.cos(a1) * inner, 0, Math.sin(a1) * inner);
            Vec3 out1 = center.m_82520_(Math.cos(a1) * outer, 0, Math.sin(a1) * outer);
            Vec3 out0 = center.m_82520_(Math.cos(a0) * outer, 0, Math.sin(a0) * outer);
            vertex(in0, color, innerAlpha * scale);
            vertex(out0, color, outerAlpha * scale);
            vertex(out1, color, outerAlpha * scale);
            vertex(in1, color, innerAlpha * scale);
        }
    }

    /** One flat quad, drawn only in the core pass. */
    void solid(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
        // Solid quads are core-only and skip near-invisible alpha.
        if (glowPass || alpha < 0.002F) {
            return;
        }
        vertex(a, color, alpha);
        vertex(b, color, alpha);
        vertex(c, color, alpha);
        vertex(d, color, alpha);
    }

    /**
     * Thick horizontal line. Its side vector lies in the ground plane, so it does not roll when
     * the camera moves.
     */
    void flatLine(Vec3 start, Vec3 end, double halfWidth, int color, float alpha) {
        if (alpha < 0.002F) {
            return;
        }
        Vec3 delta = end.m_82546_(start);
        // The perpendicular in the ground plane: a line along +x gives a side along +z. A vertical
        // or zero-length line has no such perpendicular and is skipped.
        Vec3 side = new Vec3(-delta.f_82481_, 0, delta.f_82479_);
        if (side.m_82556_() < 1.0e-8) {
            return;
        }
        side = side.m_82541_();
        float seam = glowPass ? 0.45F : 0.80F;
        // A flat center strip of ±0.35 half-widths between shoulders that fade to zero at ±1.8;
        // only the glow pass brightens the center.
        band(start, end, side, side, halfWidth, halfWidth, -1.8, -0.35, color, 0F, alpha * seam, 0F, alpha * seam);
        band(start, end, side, side, halfWidth, halfWidth, -0.35, 0.35,
                glowPass ? EgoPalette.bright(color) : color, alpha * seam, alpha * seam,
                alpha * seam, alpha * seam);
        band(start, end, side, side, halfWidth, halfWidth, 0.35, 1.8, color, alpha * seam, 0F, alpha * seam, 0F);
    }

    /** Short camera-facing shared-origin star spike; independent spikes create the star body. */
    void starSpike(Vec3 center, double angle, double length, double baseHalf, int color, float alpha) {
        if (alpha < 0.002F) {
            return;
        }
        Vec3 normal = camera.m_82546_(center).m_82541_();
        Vec3 right = normal.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        if (right.m_82556_() < 0.01) {
            right = new Vec3(1, 0, 0);
        }
        Vec3 up = right.m_82537_(normal).m_82541_();
        // Rotating by angle in the right/up plane: angle 0 points the spike along right with its
        // base across up.
        Vec3 spike = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
        Vec3 base = right.m_82490_(-Math.sin(angle)).m_82549_(up.m_82490_(Math.cos(angle)));
        Vec3 tip = center.m_82549_(spike.m_82490_(length));
        float a = alpha * (glowPass ? 0.70F : 1.0F);
        // A quad with the tip written twice, drawing a triangle opaque at its base and at a
        // quarter of that opacity at the tip.
        vertex(center.m_82549_(base.m_82490_(baseHalf)), color, a);
        vertex(tip, color, a * 0.25F);
        vertex(tip, color, a * 0.25F);
        vertex(center.m_82546_(base.m_82490_(baseHalf)), color, a);
    }

    /**
     * Puzzle-piece outline in the plane spanned by {@code right} and {@code up}, with a notch on
     * one side and a tab on top.
     */
    void puzzleTile(Vec3 center, Vec3 right, Vec3 up, double scale, int color, float alpha) {
        // Corners in units of scale, closed by repeating the first corner. The right edge has a
        // notch from x = 1 in to 0.45 between y = ±0.25, and the tab rises from y = 1 to 1.5
        // between x = ±0.25.
        double[][] outline = {
                {-1, -1}, {1, -1}, {1, -0.25}, {0.45, -0.25}, {0.45, 0.25},
                {1, 0.25}, {1, 1}, {0.25, 1}, {0.25, 1.5}, {-0.25, 1.5},
                {-0.25, 1}, {-1, 1}, {-1, -1}
        };
        ArrayList<Vec3> points = new ArrayList<>(outline.length);
        for (double[] local : outline) {
            points.add(center.m_82549_(right.m_82490_(local[0] * scale)).m_82549_(up.m_82490_(local[1] * scale)));
        }
        // The outline half-width stays fixed at 0.022, however large scale is.
        ribbon(points, 0.022, color, alpha, false);
    }

    /**
     * Gives a unit side at right angles to both the segment and the view direction, so the strip
     * lies flat toward the camera.
     */
    private Vec3 side(Vec3 start, Vec3 end, Vec3 carried) {
        Vec3 tangent = end.m_82546_(start).m_82541_();
        Vec3 side = tangent.m_82537_(camera.m_82546_(start)).m_82541_();
        // When the segment points at the camera this product has no length, so a world axis is
        // used; x replaces y when the segment is nearly vertical, where y would be parallel.
        if (side.m_82556_() < 0.01) {
            side = tangent.m_82537_(Math.abs(tangent.f_82480_) > 0.90 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        }
        // Flips the side if it opposes the carried one, so joints never cross over.
        if (carried != null && side.m_82526_(carried) < 0) {
            side = side.m_82490_(-1);
        }
        return side;
    }

    /**
     * One quad across a strip from left to right, offsets measured in radii along each end's own
     * side vector. Separate sides and radii per end let consecutive quads meet at their joints.
     */
    private void band(Vec3 a, Vec3 b, Vec3 sideA, Vec3 sideB, double radiusA, double radiusB,
                      double left, double right, int color,
                      float alphaLeftA, float alphaRightA, float alphaLeftB, float alphaRightB) {
        vertex(a.m_82549_(sideA.m_82490_(radiusA * left)), color, alphaLeftA);
        vertex(b.m_82549_(sideB.m_82490_(radiusB * left)), color, alphaLeftB);
        vertex(b.m_82549_(sideB.m_82490_(radiusB * right)), color, alphaRightB);
        vertex(a.m_82549_(sideA.m_82490_(radiusA * right)), color, alphaRightA);
    }

    /**
     * The color is read as 0xRRGGBB; alpha is scaled, truncated and clamped, so 0.5 gives 127 and
     * 1.2 gives 255.
     */
    private void vertex(Vec3 point, int color, float alpha) {
        vertices.m_252986_(pose,
                        (float) (point.f_82479_ - camera.f_82479_),
                        (float) (point.f_82480_ - camera.f_82480_),
                        (float) (point.f_82481_ - camera.f_82481_))
                .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, Math.min(255, Math.max(0, (int) (alpha * 255))))
                .m_5752_();
    }
}
