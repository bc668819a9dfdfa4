package com.zenrolio.bluelocksoccer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws two pistols beside a player for {@link #DURATION} ticks after {@link #show(int, long)}. They fade in and
 * out, bob slightly, and each fires once at a fixed tick: one with a full muzzle flash and an ejected casing,
 * the other with a small spark.
 */
public class TwoGunLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation WHITE = new ResourceLocation("redkey", "textures/entity/white.png");

    /**
     * Holds the start game time per entity id, shared by all players. An entry is removed only
     * when that player is rendered after DURATION has passed.
     */
    private static final Map<Integer, Long> ACTIVE = new HashMap<>();

    private static final int DURATION = 34;
    private static final double GUN_SCALE = 1.6;

    private static final int SLIDE = 0x3B3E45;       // slide
    private static final int SLIDE_DARK = 0x1E2024;  // serrations and dark frame parts
    private static final int PORT = 0x5B5F66;        // ejection port
    private static final int FRAME = 0x2C2E33;       // frame
    private static final int GRIP = 0x33363C;        // grip
    private static final int STIPPLE = 0x464A51;     // grip stippling
    private static final int PLATE = 0x1A1B1E;       // grip base plate
    private static final int SIGHT = 0x17181A;       // sights and trigger
    private static final int DOT = 0xF2F2F2;         // sight dots
    private static final int HOLE = 0x050505;        // barrel bore
    private static final int BRASS = 0xC9A43A;       // ejected casing
    private static final int BLUE = 0x2E7BFF;        // accent stripe

    public TwoGunLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    public static void show(int entityId, long gameTime) {
        ACTIVE.put(entityId, gameTime);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partial, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        Long start = ACTIVE.get(player.m_19879_());
        Minecraft mc = Minecraft.m_91087_();
        if (start == null || mc.f_91073_ == null) {
            return;
        }
        // Age is in ticks, including the partial tick. A start in the future draws nothing yet.
        double age = mc.f_91073_.m_46467_() + partial - start;
        if (age < 0) {
            return;
        }
        if (age > DURATION) {
            ACTIVE.remove(player.m_19879_());
            return;
        }
        // Fades in over 3 ticks and out over the last 6. At age 1.5 it is 0.5, at age 31 it is 3 /
        // 6 = 0.5, and it is 1 from 3 to 28.
        double scale = Math.min(1.0, age / 3.0) * Math.min(1.0, (DURATION - age) / 6.0);
        if (scale <= 0.01) {
            return;
        }
        VertexConsumer solid = buffers.m_6299_(RenderType.m_110446_(WHITE));
        VertexConsumer glow = buffers.m_6299_(RenderType.m_234338_(WHITE));

        // Up to ±0.6 pixels, with a period of about 18 ticks (2π / 0.35).
        double bob = Math.sin(age * 0.35) * 0.6;
        // One gun on each side, bobbing in opposite directions; the second one fires the real shot later.
        drawGun(pose, solid, glow, light,
                new Vec3(12, -4 + bob, 4), new Vec3(0, -0.14, -1), 12, 1,
                age, 6, 1.2, scale, false);
        // The first gun fires at tick 6 with a kick of 1.2. This one fires at tick 12 with a kick
        // of 2.2.
        drawGun(pose, solid, glow, light,
                new Vec3(-12, 7 - bob, 4), new Vec3(0, 0.04, -1), -8, -1,
                age, 12, 2.2, scale, true);
    }

    /** Draws one gun: builds a basis from the aim direction, cants it around the barrel, then adds the recoil
     *  (quick kick back, linear return) and the shot effects around the firing tick. */
    private void drawGun(PoseStack pose, VertexConsumer solid, VertexConsumer glow, int light,
                         Vec3 rear, Vec3 aim, double cantDeg, int out, double age, int fireAt,
                         double kick, double scale, boolean real) {
        pose.m_85836_();
        Vec3 f = aim.m_82541_();
        Vec3 up = new Vec3(0, -1, 0);
        // Removes the forward part of up, leaving u perpendicular to f. The aim must not be
        // parallel to (0,-1,0), or this normalizes a zero vector.
        Vec3 u = up.m_82546_(f.m_82490_(up.m_82526_(f))).m_82541_();
        Vec3 s = f.m_82537_(u).m_82541_();
        // Points s toward the side given by out (+1 means +x), so the casing and stripe face away
        // from the player.
        if (s.f_82479_ * out < 0) {
            s = s.m_82490_(-1);
        }
        double c = Math.toRadians(cantDeg);
        // Rotates u and s around f by cantDeg. They stay perpendicular unit vectors.
        Vec3 u2 = u.m_82490_(Math.cos(c)).m_82549_(s.m_82490_(Math.sin(c)));
        Vec3 s2 = s.m_82490_(Math.cos(c)).m_82546_(u.m_82490_(Math.sin(c)));
        Gun gun = new Gun(pose.m_85850_().m_252922_(), pose.m_85850_().m_252943_(), solid, glow, light, rear, f, u2, s2, scale);
        double since = age - fireAt;
        // Zero before firing, then rising linearly to kick in 1 tick and back to 0 over 2.5 ticks.
        // With kick 2.2 and since 2.25, this gives 2.2 × 0.5 = 1.1.
        double recoil = since < 0 ? 0 : (since < 1 ? kick * since : Math.max(0, kick * (1 - (since - 1) / 2.5)));
        gun.model(recoil);
        // These lifetimes must match life in flash(), so its fade factor k stays between 0 and 1.
        if (since >= 0 && since < (real ? 2.6 : 1.4)) {
            gun.flash(since, real);
        }
        if (real && since >= 0 && since < 10) {
            // The casing flight is mapped to t from 0 to 1 over 10 ticks.
            gun.casing(since / 10);
        }
        if (!real && since >= 0 && since < 1.5) {
            gun.spark(since);
        }
        pose.m_85849_();
    }

    /** A pistol built from boxes. Coordinates are gun-local: f forward along the barrel, u up, s sideways. */
    private static final class Gun {
        private final Matrix4f m;
        private final Matrix3f n;
        private final VertexConsumer solid;
        private final VertexConsumer glow;
        private final int light;
        private final Vec3 F;
        private final Vec3 U;
        private final Vec3 S;
        private final Vec3 origin;
        private final double scale;
        private final Vec3 pivot;

        Gun(Matrix4f m, Matrix3f n, VertexConsumer solid, VertexConsumer glow, int light,
            Vec3 origin, Vec3 f, Vec3 u, Vec3 s, double scale) {
            this.m = m;
            this.n = n;
            this.solid = solid;
            this.glow = glow;
            this.light = light;
            this.scale = scale;
            this.F = f;
            this.U = u;
            this.S = s;
            // Origin and the axes must be set before pivot, because at() reads them.
            this.origin = origin;
            // Point the whole gun is scaled around.
            this.pivot = at(5.2, 0.5, 0);
        }

        private Vec3 at(double f, double u, double s) {
            return origin.m_82549_(F.m_82490_(f)).m_82549_(U.m_82490_(u)).m_82549_(S.m_82490_(s));
        }

        /** The gun body; the slide and its parts move back by the recoil. */
        void model(double recoil) {
            // Only the slide and its parts shift back by the recoil. The frame and grip stay put.
            double r = -recoil;
            // Slide with six serration ribs on each side.
            box(0.0 + r, 10.5 + r, 0.05, 1.95, -0.65, 0.65, SLIDE);
            for (int i = 0; i < 6; i++) {
                // Ribs are 0.15 wide and spaced 0.36 apart, from 0.35 to 2.30.
                double f0 = 0.35 + i * 0.36 + r;
                box(f0, f0 + 0.15, 0.3, 1.75, 0.62, 0.69, SLIDE_DARK);
                box(f0, f0 + 0.15, 0.3, 1.75, -0.69, -0.62, SLIDE_DARK);
            }
            // Ejection port.
            box(5.8 + r, 8.2 + r, 1.55, 1.98, -0.42, 0.42, PORT);
            // Barrel bore.
            box(10.5 + r, 10.56 + r, 0.65, 1.35, -0.30, 0.30, HOLE);
            // Front sight and the two rear sight posts, each with a dot.
            box(9.55 + r, 10.05 + r, 1.95, 2.38, -0.18, 0.18, SIGHT);
            box(9.5 + r, 9.56 + r, 2.10, 2.26, -0.07, 0.07, DOT);
            box(0.4 + r, 1.30 + r, 1.95, 2.38, -0.58, -0.16, SIGHT);
            box(0.4 + r, 1.30 + r, 1.95, 2.38, 0.16, 0.58, SIGHT);
            box(1.30 + r, 1.36 + r, 2.10, 2.26, -0.45, -0.30, DOT);
            box(1.30 + r, 1.36 + r, 2.10, 2.26, 0.30, 0.45, DOT);
            // Frame, rail, rear of the frame and front of the trigger guard.
            box(3.4, 9.9, -0.75, 0.05, -0.6, 0.6, FRAME);
            box(7.2, 9.4, -0.60, -0.42, -0.63, 0.63, SLIDE_DARK);
            box(-0.35, 3.5, -0.6, 0.05, -0.55, 0.55, FRAME);
            box(6.85, 7.25, -2.15, -0.7, -0.48, 0.48, FRAME);
            // Bottom of the trigger guard.
            box(2.9, 7.25, -2.35, -2.0, -0.48, 0.48, FRAME);
            // Trigger.
            box(5.1, 5.45, -1.2, -0.72, -0.2, 0.2, SIGHT);
            box(5.25, 5.6, -1.75, -1.2, -0.2, 0.2, SIGHT);

            // Grip, raked back by 20 degrees.
            double rake = Math.toRadians(20);
            // g runs down and back along the grip, and p runs across it in the F/U plane. Both are
            // unit vectors because F and U are.
            Vec3 g = F.m_82490_(-Math.sin(rake)).m_82549_(U.m_82490_(-Math.cos(rake)));
            Vec3 p = F.m_82490_(Math.cos(rake)).m_82549_(U.m_82490_(-Math.sin(rake)));
            Vec3 base = at(2.3, -0.4, 0.0);
            // The grip is centred 2.5 along g with half-length 2.5, so it spans 0 to 5 from base.
            // The plate at 5.05 caps the end.
            obox(base.m_82549_(g.m_82490_(2.5)), g.m_82490_(2.50), p.m_82490_(1.50), S.m_82490_(0.62), GRIP);
            // Four stippled bands across the grip.
            for (int i = 0; i < 4; i++) {
                // Band centres are at 1.1, 2.05, 3.0 and 3.95. A side half-width of 0.645 exceeds
                // the grip's 0.62, so the bands stand out.
                Vec3 c = base.m_82549_(g.m_82490_(1.1 + i * 0.95));
                obox(c, g.m_82490_(0.30), p.m_82490_(1.25), S.m_82490_(0.645), STIPPLE);
            }
            obox(base.m_82549_(g.m_82490_(5.05)), g.m_82490_(0.20), p.m_82490_(1.62), S.m_82490_(0.68), PLATE);
            // Glowing accent stripe along one side.
            glowStrip(at(0.6 + r, 0.95, 0.7), at(10.1 + r, 0.95, 0.7), BLUE, 0.85f);
            // Glowing lines along both top edges of the slide.
            glowStrip(at(0.2 + r, 1.93, 0.67), at(10.3 + r, 1.93, 0.67), 0xBFD8FF, 0.5f);
            glowStrip(at(0.2 + r, 1.93, -0.67), at(10.3 + r, 1.93, -0.67), 0xBFD8FF, 0.5f);
        }

        /** Muzzle flash: fading diamonds in two planes along the barrel; the real shot adds a star of six
         *  spikes around the muzzle. */
        void flash(double since, boolean real) {
            double life = real ? 2.6 : 1.4;
            // k falls from 1 to 0 over the lifetime. Length shrinks to 60% while width goes to 0.
            double k = 1 - since / life;
            double len = (real ? 7.0 : 2.8) * (0.6 + 0.4 * k);
            double wid = (real ? 1.6 : 0.8) * k;
            Vec3 mouth = at(10.6, 1.0, 0);
            for (Vec3 side : new Vec3[]{U, S}) {
                diamond(mouth, F, side, len, wid, 0xFFE9A8, (float) (0.9 * k));
                diamond(mouth, F, side, len * 0.55, wid * 0.5, 0xFFFFFF, (float) k);
            }
            if (real) {
                for (int i = 0; i < 6; i++) {
                    // Six spikes 60 degrees apart in the U/S plane.
                    double a = i * Math.PI / 3;
                    Vec3 d = U.m_82490_(Math.cos(a)).m_82549_(S.m_82490_(Math.sin(a)));
                    diamond(mouth, d, F, 2.2 * k, 0.35 * k, 0x9FD0FF, (float) (0.7 * k));
                }
            }
        }

        /** Small spark at the muzzle, fading within 1.5 ticks. */
        void spark(double since) {
            double k = 1 - since / 1.5;
            Vec3 mouth = at(10.6, 1.0, 0);
            diamond(mouth, F, U, 1.8 * k, 0.4 * k, 0x9FD0FF, (float) k);
            diamond(mouth, F, S, 1.8 * k, 0.4 * k, 0x9FD0FF, (float) k);
        }

        /** Casing arcing up and sideways out of the ejection port and tumbling. */
        void casing(double t) {
            // The casing moves 2.5 back and 6.5 out. Height peaks near t = 0.39 at about 3.4, then
            // ends at 0. The spin is 2.5 turns.
            double f = 7.0 - 2.5 * t;
            double u = 2.0 + 7.0 * t - 9.0 * t * t;
            double s = 0.8 + 6.5 * t;
            Vec3 c = at(f, u, s);
            double spin = t * Math.PI * 5;
            Vec3 a = F.m_82490_(Math.cos(spin)).m_82549_(U.m_82490_(Math.sin(spin)));
            Vec3 b = F.m_82490_(-Math.sin(spin)).m_82549_(U.m_82490_(Math.cos(spin)));
            obox(c, a.m_82490_(0.42), b.m_82490_(0.20), S.m_82490_(0.20), BRASS);
        }

        /** Axis-aligned box in gun-local coordinates (f/u/s axes), given by its ranges. */
        private void box(double f0, double f1, double u0, double u1, double s0, double s1, int rgb) {
            Vec3 c = at((f0 + f1) / 2, (u0 + u1) / 2, (s0 + s1) / 2);
            obox(c, F.m_82490_((f1 - f0) / 2), U.m_82490_((u1 - u0) / 2), S.m_82490_((s1 - s0) / 2), rgb);
        }

        /** Oriented box with center c and half-axes a, b and d; each face is shaded by its normal. */
        private void obox(Vec3 c, Vec3 a, Vec3 b, Vec3 d, int rgb) {
            Vec3[] axes = {a, b, d};
            for (int i = 0; i < 3; i++) {
                Vec3 ax = axes[i];
                // p and q are the other two half-axes and span each face. Faces sit at c ± ax.
                Vec3 p = axes[(i + 1) % 3];
                Vec3 q = axes[(i + 2) % 3];
                for (int sign = -1; sign <= 1; sign += 2) {
                    Vec3 fc = c.m_82549_(ax.m_82490_(sign));
                    Vec3 normal = ax.m_82541_().m_82490_(sign);
                    // Light from the gun's up axis: top face brightest, underside darkest, sides slightly varied.
                    float shade = (float) (0.82 + 0.18 * normal.m_82526_(U)) * (float) (0.92 + 0.08 * Math.abs(normal.m_82526_(S)));
                    int col = shadeColor(rgb, shade);
                    Vec3 v0 = fc.m_82546_(p).m_82546_(q);
                    Vec3 v1 = fc.m_82549_(p).m_82546_(q);
                    Vec3 v2 = fc.m_82549_(p).m_82549_(q);
                    Vec3 v3 = fc.m_82546_(p).m_82549_(q);
                    // The opposite face gets reversed vertex order, so each face winds
                    // consistently with its normal.
                    if (sign > 0) {
                        quad(solid, v0, v1, v2, v3, normal, col, 1f, light);
                    } else {
                        quad(solid, v3, v2, v1, v0, normal, col, 1f, light);
                    }
                }
            }
        }

        /** Full-bright strip from a to b, widened along U and drawn from both sides. */
        private void glowStrip(Vec3 a, Vec3 b, int rgb, float alpha) {
            Vec3 w = U.m_82490_(0.07);
            // The same strip is repeated with reversed winding, so it shows from either side.
            quad(glow, a.m_82546_(w), b.m_82546_(w), b.m_82549_(w), a.m_82549_(w), S, rgb, alpha, 0xF000F0);
            quad(glow, a.m_82549_(w), b.m_82549_(w), b.m_82546_(w), a.m_82546_(w), S, rgb, alpha, 0xF000F0);
        }

        /** Flash diamond: tip along dir, width along side, drawn from both sides. */
        private void diamond(Vec3 from, Vec3 dir, Vec3 side, double len, double wid, int rgb, float alpha) {
            // Skips pieces that have faded or shrunk to nothing.
            if (alpha <= 0.01 || len <= 0.01) {
                return;
            }
            Vec3 tip = from.m_82549_(dir.m_82490_(len));
            Vec3 mid = from.m_82549_(dir.m_82490_(len * 0.35));
            Vec3 l = mid.m_82549_(side.m_82490_(wid));
            Vec3 r = mid.m_82546_(side.m_82490_(wid));
            Vec3 normal = dir.m_82537_(side);
            quad(glow, from, l, tip, r, normal, rgb, alpha, 0xF000F0);
            quad(glow, r, tip, l, from, normal.m_82490_(-1), rgb, alpha, 0xF000F0);
        }

        private void quad(VertexConsumer vc, Vec3 v0, Vec3 v1, Vec3 v2, Vec3 v3, Vec3 normal,
                          int rgb, float alpha, int lt) {
            int r = rgb >> 16 & 255;
            int g = rgb >> 8 & 255;
            int b = rgb & 255;
            // Alpha is clamped to 0 to 1 before being mapped to 0 to 255.
            int a = (int) (Math.min(1f, Math.max(0f, alpha)) * 255);
            for (Vec3 v : new Vec3[]{v0, v1, v2, v3}) {
                // Scale around the pivot, then convert from pixels to blocks.
                Vec3 p = pivot.m_82549_(v.m_82546_(pivot).m_82490_(scale * GUN_SCALE));
                vc.m_252986_(m, (float) (p.f_82479_ / 16), (float) (p.f_82480_ / 16), (float) (p.f_82481_ / 16))
                        .m_6122_(r, g, b, a)
                        .m_7421_(0.5f, 0.5f)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(lt)
                        .m_252939_(n, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                        .m_5752_();
            }
        }

        private static int shadeColor(int rgb, float k) {
            // Adding 6 or 7 keeps near-black parts from going fully black. For HOLE, 5 × 0.92 + 6
            // gives 10. Channels cap at 255.
            int r = Math.min(255, (int) ((rgb >> 16 & 255) * k + 6));
            int g = Math.min(255, (int) ((rgb >> 8 & 255) * k + 6));
            int b = Math.min(255, (int) ((rgb & 255) * k + 7));
            return r << 16 | g << 8 | b;
        }
    }
}
