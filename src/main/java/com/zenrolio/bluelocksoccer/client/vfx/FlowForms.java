package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side textured quads drawn around players with an active flow style:
 *
 *   NEL_ISAGI     an eye above the user that opens, blinks and turns its iris toward
 *                 the nearest other player.
 *
 *   NEL_NAGI      a large skeleton rising out of the ground behind the user.
 *
 *   NEL_RIN       a sigil on the ground with a counter-rotating glow ring.
 *
 *   NEL_BACHIRA  a hovering bee with flapping wings.
 *
 *   NEL_REO       a grid on the ground at the user's feet.
 *
 *   NEL_IGARASHI  a Buddha figure standing in the air behind the user.
 *
 *   NEL_HIORI     an ice mandala on the ground with snowflakes drifting down.
 *
 *   wild          six cards orbiting the user, with two swinging chains.
 *
 * Card bursts from impacts are drawn as well. Forms fade in with the flow's age and
 * fade out as it runs out.
 */
@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class FlowForms {

    private FlowForms() {
    }

    /** An impact card burst: position, direction, power and start tick. */
    private record CardBurst(Vec3 at, Vec3 dir, float power, long start) {
    }

    private static final List<CardBurst> BURSTS = new ArrayList<>();
    private static final int BURST_LIFE = 26;

    /** Queues a card burst; beyond eight, the oldest is dropped. */
    static void cardBurst(Vec3 at, Vec3 dir, float power, long now) {
        // The list holds at most eight bursts, and removing index 0 drops the oldest.
        if (BURSTS.size() >= 8) {
            BURSTS.remove(0);
        }
        // A direction too short to give a usable unit vector falls back to +Z.
        BURSTS.add(new CardBurst(at, dir.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : dir.m_82541_(),
            power, now));
    }

    private static ResourceLocation tex(String name) {
        return new ResourceLocation("redkey",
            "textures/flow/" + name + ".png");
    }

    private static final ResourceLocation EYE = tex("eye");
    private static final ResourceLocation IRIS = tex("iris");
    private static final ResourceLocation SKELETON = tex("skeleton");
    private static final ResourceLocation CHAIN = tex("chain");
    private static final ResourceLocation BACK = tex("card_back");
    private static final ResourceLocation SIGIL = tex("rin_sigil");
    private static final ResourceLocation BUDDHA = tex("buddha");
    private static final ResourceLocation GRID = tex("reo_grid");
    private static final ResourceLocation BEE = tex("bee_body");
    private static final ResourceLocation BEE_WING = tex("bee_wing");
    private static final ResourceLocation ICE = tex("ice_mandala");
    private static final ResourceLocation FLAKE = tex("snowflake");
    /** Card faces: hearts, clubs, diamonds, spades. */
    private static final ResourceLocation[] ACES = {
        tex("card_hearts"), tex("card_clubs"), tex("card_diamonds"), tex("card_spades")
    };

    /** Quads sharing one texture and blend mode; each quad is given as centre,
     *  half-right and half-up vectors with UVs and a tint × alpha. */
    private static final class Batch {

        final ResourceLocation texture;
        final boolean additive;
        final boolean cull;
        final List<float[]> quads = new ArrayList<>();

        Batch(ResourceLocation texture, boolean additive, boolean cull) {
            this.texture = texture;
            this.additive = additive;
            this.cull = cull;
        }

        void quad(Vec3 cam, Vec3 c, Vec3 r, Vec3 u, float u0, float v0, float u1, float v1,
                int rgb, float alpha) {
            // Corners are stored relative to the camera because the pose matrix is
            // camera-relative. The order bl, br, tr, tl makes the front face the side that r × u
            // points toward, which matters for batches drawn with culling.
            Vec3 bl = c.m_82546_(r).m_82546_(u).m_82546_(cam);
            Vec3 br = c.m_82549_(r).m_82546_(u).m_82546_(cam);
            Vec3 tr = c.m_82549_(r).m_82549_(u).m_82546_(cam);
            Vec3 tl = c.m_82546_(r).m_82549_(u).m_82546_(cam);
            quads.add(new float[]{
                (float) bl.f_82479_, (float) bl.f_82480_, (float) bl.f_82481_, u0, v1,
                (float) br.f_82479_, (float) br.f_82480_, (float) br.f_82481_, u1, v1,
                (float) tr.f_82479_, (float) tr.f_82480_, (float) tr.f_82481_, u1, v0,
                (float) tl.f_82479_, (float) tl.f_82480_, (float) tl.f_82481_, u0, v0,
                ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f, Mth.m_14036_(alpha, 0f, 1f)
            });
        }

        void draw(Matrix4f pose) {
            if (quads.isEmpty()) {
                return;
            }
            // Texture, blend mode and culling are set per batch, because consecutive batches
            // differ in all three.
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                additive ? GlStateManager.DestFactor.ONE : GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            if (cull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            BufferBuilder b = Tesselator.m_85913_().m_85915_();
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            for (float[] q : quads) {
                for (int k = 0; k < 4; k++) {
                    // Each quad array holds five floats per corner (x, y, z, u, v) for four
                    // corners, followed by the shared RGBA at indices 20 to 23.
                    int o = k * 5;
                    b.m_252986_(pose, q[o], q[o + 1], q[o + 2])
                        .m_7421_(q[o + 3], q[o + 4])
                        .m_85950_(q[20], q[21], q[22], q[23])
                        .m_5752_();
                }
            }
            BufferUploader.m_231202_(b.m_231175_());
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        float partial = event.getPartialTick();
        // World time plus the partial tick gives a smooth tick clock that drives every animation.
        double time = mc.f_91073_.m_46467_() + partial;
        Vec3 left = new Vec3(camera.m_252775_());
        Vec3 up = new Vec3(camera.m_253028_());

        // One batch per texture and blend mode; the additive ones are the glow layers.
        Batch eye = new Batch(EYE, false, false);
        Batch iris = new Batch(IRIS, false, false);
        Batch skeleton = new Batch(SKELETON, true, false);
        Batch sigil = new Batch(SIGIL, false, false);
        Batch sigilGlow = new Batch(SIGIL, true, false);
        Batch grid = new Batch(GRID, true, false);
        Batch bee = new Batch(BEE, false, false);
        Batch beeWing = new Batch(BEE_WING, false, false);
        Batch beeGlow = new Batch(BEE, true, false);
        Batch beeWingGlow = new Batch(BEE_WING, true, false);
        Batch buddha = new Batch(BUDDHA, false, false);
        Batch buddhaGlow = new Batch(BUDDHA, true, false);
        Batch ice = new Batch(ICE, true, false);
        Batch flake = new Batch(FLAKE, true, false);
        Batch chain = new Batch(CHAIN, false, false);
        Batch back = new Batch(BACK, false, true);
        Batch[] aces = new Batch[4];
        for (int i = 0; i < 4; i++) {
            aces[i] = new Batch(ACES[i], false, true);
        }
        // When no form or burst was queued, the render-state changes below are skipped entirely.
        boolean any = false;

        for (Player player : mc.f_91073_.m_6907_()) {
            EgoStyle style = EgoWorldEffects.flowStyle(player.m_20148_());
            if (style == null || !player.m_6084_() || player.m_5833_()) {
                continue;
            }
            switch (style) {
                case NEL_ISAGI, NEL_NAGI, KUNIGAMI_WILD, NEL_RIN, NEL_BACHIRA, NEL_REO,
                     NEL_CHIGIRI, NEL_YUKIMIYA, NEL_BAROU, NEL_IGARASHI, NEL_HIORI -> { /* run on */ }
                default -> {
                    continue;
                }
            }
            // Skip players that are invisible to the local player.
            if (player.m_20177_(mc.f_91074_)) {
                continue;
            }
            double dist = player.m_20182_().m_82554_(cam);
            // The bounding box is inflated by 4 so forms that reach well outside the hitbox are
            // not culled while still on screen.
            if (dist > 64 || !event.getFrustum().m_113029_(player.m_20191_().m_82400_(4))) {
                continue;
            }
            double age = EgoWorldEffects.flowAge(player.m_20148_(), time);
            double leftT = EgoWorldEffects.flowLeft(player.m_20148_(), time);
            // The flow fades in over its first 10 ticks, fades out over its last 14 ticks, and
            // fades with distance from 48 blocks to 64. For example, age 5 at 56 blocks gives 0.5
            // × 0.5 = 0.25.
            float fade = (float) (Math.min(1.0, Math.min(age / 10, leftT / 14))
                * Mth.m_14008_((64 - dist) / 16, 0.0, 1.0));
            if (fade <= 0.01) {
                continue;
            }
            // Dim the camera player's own form in first person so it doesn't block the view.
            if (player == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_()) {
                fade *= 0.25f;
            }
            // Blending the previous and current tick positions by the partial tick lets the forms
            // follow the player smoothly between ticks.
            Vec3 feet = new Vec3(
                Mth.m_14139_(partial, player.f_19854_, player.m_20185_()),
                Mth.m_14139_(partial, player.f_19855_, player.m_20186_()),
                Mth.m_14139_(partial, player.f_19856_, player.m_20189_()));
            double yaw = Math.toRadians(Mth.m_14189_(partial, player.f_20884_, player.f_20883_));
            // Forward comes from the body yaw in Minecraft's convention, where yaw 0 faces +Z.
            // Right is forward turned a quarter turn about the vertical.
            Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
            any = true;

            switch (style) {
                case NEL_ISAGI ->
                    logicalEye(eye, iris, cam, left, up, player, feet, age, fade, mc);
                case NEL_NAGI ->
                    giantSkeleton(skeleton, cam, feet, fwd, right, age, fade);
                case NEL_RIN ->
                    hatredSigil(sigil, sigilGlow, cam, feet, age, fade);
                case NEL_BACHIRA ->
                    giantBee(bee, beeWing, beeGlow, beeWingGlow, cam, feet, fwd, right, age, fade);
                case NEL_REO ->
                    reoGrid(grid, cam, feet, age, fade);
                case NEL_CHIGIRI, NEL_YUKIMIYA, NEL_BAROU -> {
                    // These styles draw no form here.
                }
                case NEL_IGARASHI ->
                    buddha(buddha, buddhaGlow, cam, feet, fwd, right, age, fade);
                case NEL_HIORI ->
                    iceVision(ice, flake, cam, left, up, feet, age, fade);
                // Only KUNIGAMI_WILD reaches this branch, because the filter above passes only the
                // listed styles. A style added to that list without its own case here would be
                // drawn as cards.
                default ->
                    wildCard(aces, back, chain, cam, left, up, feet, fwd, right, age, fade);
            }
        }

        // Card bursts play regardless of any active form.
        BURSTS.removeIf(b -> time - b.start > BURST_LIFE);
        for (CardBurst b : BURSTS) {
            any = true;
            burst(aces, back, cam, b, time - b.start);
        }

        if (!any) {
            return;
        }
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        RenderSystem.enableDepthTest();
        // Depth writes stay off so translucent quads never hide one another. Later batches
        // therefore paint over earlier ones wherever they overlap, whatever their distance, which
        // makes the draw order below the layering order.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172820_);
        // Ground layers are drawn first and the eye last. The finally block restores the shared
        // render state even if a draw throws.
        try {
            sigil.draw(pose);
            sigilGlow.draw(pose);
            ice.draw(pose);
            buddhaGlow.draw(pose);
            buddha.draw(pose);
            grid.draw(pose);
            beeWingGlow.draw(pose);
            beeGlow.draw(pose);
            beeWing.draw(pose);
            bee.draw(pose);
            flake.draw(pose);
            skeleton.draw(pose);
            chain.draw(pose);
            for (Batch b : aces) {
                b.draw(pose);
            }
            back.draw(pose);
            eye.draw(pose);
            iris.draw(pose);
        } finally {
            RenderSystem.depthMask(true);
            // A batch may have left culling disabled, so it is switched back on here.
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /** NEL_ISAGI — an eye above the user: the sclera opens vertically, the iris turns
     *  toward the nearest other player, and the lids blink on a slow cycle. */
    private static void logicalEye(Batch eye, Batch iris, Vec3 cam, Vec3 left, Vec3 up,
            Player owner, Vec3 feet, double age, float fade, Minecraft mc) {
        Vec3 right = left.m_82490_(-1);
        Vec3 c = feet.m_82520_(0, 2.8 + Math.sin(age * 0.09) * 0.08, 0);
        // lids open over the first ticks, then blink on an 80-tick cycle
        double open = Mth.m_14008_((age - 2) / 14, 0.0, 1.0);
        open = open * open * (3 - 2 * open); // smoothstep
        double blinkPhase = (age % 80) / 80.0;
        // The blink takes the last 6% of each 80-tick cycle, about 4.8 ticks. Over that span |cos|
        // runs from 1 to 0 and back to 1, so the lids close and reopen.
        if (blinkPhase > 0.94) {
            open *= Math.abs(Math.cos((blinkPhase - 0.94) / 0.06 * Math.PI));
        }
        // A nearly closed eye draws neither the sclera nor the iris.
        if (open < 0.03) {
            return;
        }
        double w = 0.95;
        double h = 0.475 * open;
        // The V range narrows with `open`, so the texture is cropped rather than squashed. For
        // example, open 0.5 samples V from 0.25 to 0.75.
        eye.quad(cam, c, right.m_82490_(w), up.m_82490_(h),
            0f, (float) (0.5 - 0.5 * open), 1f, (float) (0.5 + 0.5 * open), 0xFFFFFF, fade);
        // iris: toward the nearest other non-spectator within 24 blocks, else a slow sway
        Vec3 look = Vec3.f_82478_;
        // Starting `best` at 24 limits the search to players within 24 blocks.
        double best = 24.0;
        for (Player p : mc.f_91073_.m_6907_()) {
            if (p == owner || p.m_5833_()) {
                continue;
            }
            double d = p.m_20182_().m_82554_(owner.m_20182_());
            if (d < best) {
                best = d;
                look = p.m_20182_().m_82520_(0, 1, 0).m_82546_(c);
            }
        }
        // This compares by reference: any found target replaces `look` with a new vector, so only
        // the untouched constant matches.
        if (look == Vec3.f_82478_) {
            look = right.m_82490_(Math.sin(age * 0.05)).m_82549_(up.m_82490_(-0.3));
        }
        Vec3 dir = look.m_82541_();
        // The iris shifts up to 0.42 sideways, but only 0.08 × open vertically, so it stays inside
        // the lids.
        double ox = Mth.m_14008_(dir.m_82526_(right), -1.0, 1.0) * 0.42;
        double oy = Mth.m_14008_(dir.m_82526_(up), -1.0, 1.0) * 0.08 * open;
        double r = 0.27 * Math.min(1.0, open * 1.6);
        Vec3 ic = c.m_82549_(right.m_82490_(ox)).m_82549_(up.m_82490_(oy))
            .m_82549_(cam.m_82546_(c).m_82541_().m_82490_(0.02));
        double vis = Math.min(1.0, h / r); // iris hides as the lids close over it
        iris.quad(cam, ic, right.m_82490_(r), up.m_82490_(r * vis),
            0f, (float) (0.5 - 0.5 * vis), 1f, (float) (0.5 + 0.5 * vis), 0xFFFFFF, fade);
    }

    /** NEL_NAGI — a large skeleton behind the user: it rises out of the ground, leans
     *  forward and sways gently, flickering over a pale blue glow shade. */
    private static void giantSkeleton(Batch skeleton, Vec3 cam, Vec3 feet, Vec3 fwd,
            Vec3 right, double age, float fade) {
        double rise = Mth.m_14008_(age / 18, 0.0, 1.0);
        // This is a cubic ease-out. For example, rise 0.5 becomes 0.875.
        rise = 1 - Math.pow(1 - rise, 3);
        double h = 2.35;
        double w = 1.18;
        double lean = Math.toRadians(16 + Math.sin(age * 0.07) * 3);
        // The up vector stays unit length and tips toward `fwd`. The skeleton stands behind the
        // user, so it leans over them.
        Vec3 upv = new Vec3(0, Math.cos(lean), 0).m_82549_(fwd.m_82490_(Math.sin(lean)));
        // At rise 0 the base is 0.5 + 4.7 below the feet, so the top of the 2 × 2.35 figure starts
        // about 0.5 under the ground. At rise 1 the base is only 0.5 down.
        Vec3 base = feet.m_82546_(fwd.m_82490_(0.95)).m_82520_(0, -0.5 + (1 - rise) * -h * 2, 0);
        Vec3 c = base.m_82549_(upv.m_82490_(h));
        Vec3 sway = right.m_82490_(Math.sin(age * 0.05) * 0.04);
        // The product of two sines gives an irregular flicker between 0.56 and 1.0.
        float flicker = (float) (0.78 + 0.22 * Math.sin(age * 0.9) * Math.sin(age * 0.37));
        // glow shade first (a touch larger), then the bones
        skeleton.quad(cam, c.m_82549_(sway), right.m_82490_(w * 1.06), upv.m_82490_(h * 1.03),
            0f, 0f, 1f, 1f, 0x5FB8FF, fade * 0.35f * flicker);
        skeleton.quad(cam, c.m_82549_(sway), right.m_82490_(w), upv.m_82490_(h),
            0f, 0f, 1f, 1f, 0xCFEAFF, fade * 0.85f * flicker);
    }

    /** NEL_RIN — a sigil on the ground: the sigil itself plus a slightly larger,
     *  faster counter-rotating glow ring that gently pulses. */
    private static void hatredSigil(Batch sigil, Batch glow, Vec3 cam, Vec3 feet,
            double age, float fade) {
        double open = Mth.m_14008_(age / 14, 0.0, 1.0);
        open = 1 - Math.pow(1 - open, 3);
        double r0 = 1.9 * open;
        if (r0 < 0.05) {
            return;
        }
        double a = age * 0.02;
        // The 0.04 lift keeps the quad off the ground surface.
        Vec3 c = feet.m_82520_(0, 0.04, 0);
        Vec3 r = new Vec3(Math.cos(a), 0, Math.sin(a)).m_82490_(r0);
        Vec3 u = new Vec3(-Math.sin(a), 0, Math.cos(a)).m_82490_(r0);
        sigil.quad(cam, c, r, u, 0f, 0f, 1f, 1f, 0xFFFFFF, fade * 0.95f);
        double b = -age * 0.035;
        double r1 = r0 * (1.12 + 0.03 * Math.sin(age * 0.2));
        Vec3 r2 = new Vec3(Math.cos(b), 0, Math.sin(b)).m_82490_(r1);
        Vec3 u2 = new Vec3(-Math.sin(b), 0, Math.cos(b)).m_82490_(r1);
        // The glow is lifted 0.01 above the sigil so the two ground quads are not coplanar. It
        // turns the opposite way at 0.035 rad/tick against 0.02, with a radius of 1.09 to 1.15
        // times the sigil's.
        glow.quad(cam, c.m_82520_(0, 0.01, 0), r2, u2, 0f, 0f, 1f, 1f, 0x19D6B8, fade * 0.45f);
    }

    /** A standing quad spanned by the body's right vector, its top tilted toward
     *  `fwd` by `leanDeg`. */
    private static void standing(Batch b, Vec3 cam, Vec3 c, Vec3 fwd, Vec3 right,
            double hw, double hh, double leanDeg, int rgb, float a) {
        double lean = Math.toRadians(leanDeg);
        Vec3 upv = new Vec3(0, Math.cos(lean), 0).m_82549_(fwd.m_82490_(Math.sin(lean)));
        b.quad(cam, c, right.m_82490_(hw), upv.m_82490_(hh), 0f, 0f, 1f, 1f, rgb, a);
    }

    /** NEL_BACHIRA — a large bee hovering behind the user, rising in, drifting side to
     *  side and flapping its wings, each part over a flickering glow shade. */
    private static void giantBee(Batch body, Batch wing, Batch bodyGlow, Batch wingGlow,
            Vec3 cam, Vec3 feet, Vec3 fwd, Vec3 right, double age, float fade) {
        double rise = 1 - Math.pow(1 - Mth.m_14008_(age / 16, 0.0, 1.0), 3);
        double hover = Math.sin(age * 0.15) * 0.1;
        double drift = Math.sin(age * 0.05) * 0.15;
        float flicker = (float) (0.8 + 0.2 * Math.sin(age * 0.9) * Math.sin(age * 0.37));
        Vec3 c = feet.m_82546_(fwd.m_82490_(0.95)).m_82549_(right.m_82490_(drift))
            .m_82520_(0, 0.6 + 1.2 * rise + hover, 0);
        double hw = 0.75 * rise;
        double hh = 1.12 * rise;
        // wings: one quad per side rooted above the body centre, flapping fast,
        // each over a glow shade
        Vec3 root = c.m_82520_(0, hh * 0.3, 0).m_82546_(fwd.m_82490_(0.05));
        // The wing angle swings between −0.5 and 0.9 rad above horizontal.
        double flap = Math.sin(age * 2.6) * 0.7 + 0.2;
        for (int side = -1; side <= 1; side += 2) {
            Vec3 out = right.m_82490_(side * Math.cos(flap))
                .m_82549_(new Vec3(0, Math.sin(flap), 0)).m_82541_();
            // The wing's width axis is perpendicular to both the wing direction and body forward.
            Vec3 up = out.m_82537_(fwd).m_82541_();
            double len = 1.25 * rise;
            double wide = 0.56 * rise;
            // U is reversed on the left side, so one texture mirrors into both wings.
            float u0 = side > 0 ? 0f : 1f;
            float u1 = side > 0 ? 1f : 0f;
            wingGlow.quad(cam, root.m_82549_(out.m_82490_(len)), out.m_82490_(len * 1.05),
                up.m_82490_(wide * 1.1), u0, 0f, u1, 1f, 0xFFB040, fade * 0.35f * flicker);
            wing.quad(cam, root.m_82549_(out.m_82490_(len)), out.m_82490_(len),
                up.m_82490_(wide), u0, 0f, u1, 1f, 0xFFE9A0, fade * 0.85f);
        }
        // glow shade first, then the body
        bodyGlow.quad(cam, c, right.m_82490_(-hw * 1.08), new Vec3(0, hh * 1.08, 0),
            0f, 0f, 1f, 1f, 0xFF9020, fade * 0.35f * flicker);
        body.quad(cam, c, right.m_82490_(-hw), new Vec3(0, hh, 0), 0f, 0f, 1f, 1f, 0xFFC850, fade);
    }

    /** NEL_REO — a translucent grid opening on the ground at the user's feet. */
    private static void reoGrid(Batch b, Vec3 cam, Vec3 feet, double age, float fade) {
        double open = 1 - Math.pow(1 - Mth.m_14008_(age / 14, 0.0, 1.0), 3);
        double R = 3.0 * open;
        if (R < 0.05) {
            return;
        }
        float scroll = 0; // no scrolling
        Vec3 c = feet.m_82520_(0, 0.04, 0);
        b.quad(cam, c, new Vec3(R, 0, 0), new Vec3(0, 0, R),
            0f, scroll, 1f, 1 + scroll, 0xFFFFFF, fade * 0.9f);
    }

    /** NEL_IGARASHI — a Buddha figure rising into the air behind the user, over a
     *  flickering gold glow. */
    private static void buddha(Batch b, Batch glow, Vec3 cam, Vec3 feet, Vec3 fwd,
            Vec3 right, double age, float fade) {
        double rise = 1 - Math.pow(1 - Mth.m_14008_(age / 18, 0.0, 1.0), 3);
        float flick = (float) (0.85 + 0.15 * Math.sin(age * 0.6) * Math.sin(age * 0.23));
        Vec3 c = feet.m_82546_(fwd.m_82490_(1.05)).m_82520_(0, 0.6 + 1.5 * rise, 0);
        // glow layer offset slightly along -fwd and a touch wider/taller
        standing(glow, cam, c.m_82546_(fwd.m_82490_(0.03)), fwd, right,
            1.6, 2.0, 6, 0xFFC040, fade * 0.3f * flick);
        standing(b, cam, c, fwd, right, 1.45, 1.81, 6, 0xFFFFFF, fade * 0.95f);
    }

    /** NEL_HIORI — an ice mandala turns slowly on the ground beneath the user, and
     *  snowflakes drift down around them. */
    private static void iceVision(Batch mandala, Batch flake, Vec3 cam, Vec3 left, Vec3 up,
            Vec3 feet, double age, float fade) {
        double open = 1 - Math.pow(1 - Mth.m_14008_(age / 16, 0.0, 1.0), 3);
        double R = 1.9 * open;
        if (R > 0.05) {
            double a = -age * 0.012;
            Vec3 c = feet.m_82520_(0, 0.05, 0);
            mandala.quad(cam, c,
                new Vec3(Math.cos(a), 0, Math.sin(a)).m_82490_(R),
                new Vec3(-Math.sin(a), 0, Math.cos(a)).m_82490_(R),
                0f, 0f, 1f, 1f, 0xFFFFFF, fade * 0.8f);
        }
        Vec3 r = left.m_82490_(-1);
        for (int i = 0; i < 10; i++) {
            // Each flake's phase is offset by 0.1, and one cycle lasts 100 ticks. Over it a flake
            // falls from 3.0 to 0.1 above the feet.
            double t = (age * 0.01 + i * 0.10) % 1.0;
            double ang = i * 2.39 + age * 0.008;
            // Radii are 0.7, 1.15 and 1.6, and sizes 0.09, 0.13 and 0.17, by i % 3.
            double rad = 0.7 + (i % 3) * 0.45;
            Vec3 p = feet.m_82520_(Math.cos(ang) * rad, 3.0 - t * 2.9, Math.sin(ang) * rad);
            double s = 0.09 + (i % 3) * 0.04;
            double spin = age * 0.04 + i;
            // Rotating both axes by `spin` within the camera plane keeps them perpendicular.
            Vec3 rr = r.m_82490_(Math.cos(spin)).m_82549_(up.m_82490_(Math.sin(spin)));
            Vec3 uu = up.m_82490_(Math.cos(spin)).m_82546_(r.m_82490_(Math.sin(spin)));
            flake.quad(cam, p, rr.m_82490_(s), uu.m_82490_(s),
                0f, 0f, 1f, 1f, 0xFFFFFF, fade * (float) Math.sin(t * Math.PI));
        }
    }

    /** Wild style — six spinning cards orbiting the user on a ring that spreads out as
     *  the form opens, with two swinging chains beside them. */
    private static void wildCard(Batch[] aces, Batch back, Batch chain, Vec3 cam, Vec3 left, Vec3 up,
            Vec3 feet, Vec3 fwd, Vec3 right, double age, float fade) {
        int[] suit = {0, 1, 2, 3, 0, 3}; // hearts, clubs, diamonds, spades, hearts, spades
        // the ring spreads out over the first 16 ticks
        double spread = Mth.m_14008_(age / 16, 0.0, 1.0);
        spread = 1 - Math.pow(1 - spread, 3);
        for (int i = 0; i < suit.length; i++) {
            // Cards start 60° apart. Even ones orbit at 0.035 rad/tick and odd ones at 0.028, so
            // the spacing drifts over time.
            double a = i * Math.PI * 2 / suit.length + age * 0.035 * (i % 2 == 0 ? 1 : 0.8);
            double rad = (1.05 + 0.25 * Math.sin(i * 2.3)) * spread;
            // Base heights are 0.35 plus 0, 0.37, 0.74, 1.11, 1.48 and 1.85.
            double y = 0.35 + ((i * 0.37) % 1.9) + Math.sin(age * 0.08 + i) * 0.1;
            Vec3 c = feet.m_82549_(fwd.m_82490_(Math.cos(a) * rad))
                .m_82549_(right.m_82490_(Math.sin(a) * rad)).m_82520_(0, y, 0);
            double spin = age * 0.06 + i * 1.1;
            Vec3 face = new Vec3(Math.cos(spin), 0, Math.sin(spin));
            Vec3 cr = new Vec3(-face.f_82481_, 0, face.f_82479_);
            // each card gets its own fixed tilt within its face plane
            double tilt = Math.sin(i * 1.7) * 0.5;
            // Both axes are rotated by `tilt` within the card plane and stay perpendicular unit
            // vectors.
            Vec3 cu = new Vec3(0, Math.cos(tilt), 0).m_82549_(cr.m_82490_(Math.sin(tilt)));
            cr = cr.m_82490_(Math.cos(tilt)).m_82546_(new Vec3(0, Math.sin(tilt), 0));
            double hw = 0.21;
            double hh = 0.295;
            Vec3 n = cr.m_82537_(cu);
            // The front quad's right vector is chosen so its culled front side faces along `face`.
            // The back quad below uses the negated vector, so exactly one of the two shows from
            // any side.
            Vec3 fr = n.m_82526_(face) >= 0 ? cr : cr.m_82490_(-1);
            aces[suit[i]].quad(cam, c, fr.m_82490_(hw), cu.m_82490_(hh), 0f, 0f, 1f, 1f, 0xFFFFFF, fade);
            back.quad(cam, c, fr.m_82490_(-hw), cu.m_82490_(hh), 0f, 0f, 1f, 1f, 0xFFFFFF, fade);
        }
        // Two chains, one on each side, with different lengths and swing phases.
        chainCurve(chain, cam, left, up,
            feet.m_82549_(right.m_82490_(-1.9)).m_82549_(fwd.m_82490_(-0.9)).m_82520_(0, 4.4, 0),
            feet.m_82549_(right.m_82490_(-0.45)).m_82549_(fwd.m_82490_(-0.05)).m_82520_(0, 1.05, 0),
            age, 0, fade);
        chainCurve(chain, cam, left, up,
            feet.m_82549_(right.m_82490_(2.0)).m_82549_(fwd.m_82490_(-1.2)).m_82520_(0, 3.6, 0),
            feet.m_82549_(right.m_82490_(0.5)).m_82549_(fwd.m_82490_(0.05)).m_82520_(0, 0.8, 0),
            age, 2.1, fade);
    }

    /** A sagging, swinging chain of camera-facing link quads from `from` to `to`. */
    private static void chainCurve(Batch chain, Vec3 cam, Vec3 left, Vec3 up,
            Vec3 from, Vec3 to, double age, double phase, float fade) {
        double len = from.m_82554_(to);
        // There is roughly one link per 0.34 blocks, at least 2. For example, a length of 3.4
        // gives 10 links.
        int links = Math.max(2, (int) Math.round(len / 0.34));
        Vec3 swing = new Vec3(Math.sin(age * 0.06 + phase) * 0.18, 0,
            Math.cos(age * 0.05 + phase) * 0.12);
        Vec3 prev = from;
        for (int k = 1; k <= links; k++) {
            double t = (double) k / links;
            Vec3 p = from.m_165921_(to, t)
                .m_82520_(0, -Math.sin(t * Math.PI) * 0.35, 0)
                .m_82549_(swing.m_82490_(Math.sin(t * Math.PI)));
            Vec3 seg = p.m_82546_(prev);
            Vec3 mid = prev.m_82549_(seg.m_82490_(0.5));
            Vec3 toCam = cam.m_82546_(mid).m_82541_();
            // The link's width runs across both the segment and the view direction. It becomes
            // degenerate when the segment points at the camera, hence the fallback to `left`.
            Vec3 side = seg.m_82537_(toCam);
            if (side.m_82556_() < 1.0e-6) {
                side = left;
            }
            side = side.m_82541_().m_82490_(0.085);
            chain.quad(cam, mid, side, seg.m_82490_(0.5), 0f, 0f, 1f, 1f, 0xFFFFFF, fade);
            prev = p;
        }
    }

    /** Cards thrown from an impact along the hit axis, tumbling under gravity and
     *  fading over BURST_LIFE ticks; powerful hits throw more cards. */
    private static void burst(Batch[] aces, Batch back, Vec3 cam, CardBurst bst, double age) {
        double t = age / BURST_LIFE;
        // Alpha is full until two-thirds of the life, then falls linearly to 0. With a life of 26
        // ticks, that runs from about tick 17.3 to tick 26.
        float fade = (float) Math.min(1.0, (1.0 - t) * 3.0);
        int count = bst.power > 1.2f ? 10 : 6;
        Vec3 side = new Vec3(-bst.dir.f_82481_, 0, bst.dir.f_82479_);
        for (int i = 0; i < count; i++) {
            // Seeding from the start tick and the card index keeps each card's path identical from
            // frame to frame.
            double r1 = rnd(bst.start * 31 + i * 7);
            double r2 = rnd(bst.start * 17 + i * 13);
            double a = (r1 - 0.5) * 2.2;          // spread around the hit axis
            Vec3 v = bst.dir.m_82490_(0.12 + 0.18 * r2 * bst.power)
                .m_82549_(side.m_82490_(a * 0.2)).m_82520_(0, 0.16 + 0.10 * r2, 0);
            // The motion is ballistic, with a drop of 0.012 × age². At age 26 that is about 8.1
            // blocks.
            Vec3 p = bst.at.m_82549_(v.m_82490_(age)).m_82520_(0, -0.012 * age * age, 0);
            double spin = age * (0.35 + 0.3 * r1) + i;
            Vec3 face = new Vec3(Math.cos(spin), Math.sin(spin * 0.7) * 0.4, Math.sin(spin)).m_82541_();
            Vec3 cr = new Vec3(-face.f_82481_, 0, face.f_82479_).m_82541_();
            Vec3 cu = face.m_82537_(cr).m_82541_().m_82490_(-1.0);
            // This keeps cr × cu pointing along `face`, so the culled face and back quads stay on
            // opposite sides as the card tumbles.
            if (cr.m_82537_(cu).m_82526_(face) < 0) {
                cu = cu.m_82490_(-1.0);
            }
            aces[i % 4].quad(cam, p, cr.m_82490_(0.17), cu.m_82490_(0.24), 0f, 0f, 1f, 1f, 0xFFFFFF, fade);
            back.quad(cam, p, cr.m_82490_(-0.17), cu.m_82490_(0.24), 0f, 0f, 1f, 1f, 0xFFFFFF, fade);
        }
    }

    /** Deterministic per-seed value in [0,1) (no shared Random state). */
    private static double rnd(long seed) {
        double x = Math.sin(seed * 12.9898 + 78.233) * 43758.5453;
        // Subtracting the floor leaves the fractional part, which is always in [0,1).
        return x - Math.floor(x);
    }
}
