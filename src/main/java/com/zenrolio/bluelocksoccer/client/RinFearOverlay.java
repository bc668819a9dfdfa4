package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.client.vfx.EgoWorldEffects;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Matrix4f;

/** A visceral, animated danger warning for the {@link EgoStyle#RIN} style: a dark red vignette drawn in flat
 *  color quads (no texture needed) that pulses like a heartbeat and fractures from the edges and corners like
 *  breaking ice as the nearest flow source closes in. Fades in and out smoothly. */
public class RinFearOverlay implements IGuiOverlay {

    /**
     * Beyond this distance intensity() returns 0.
     */
    public static final double RANGE = 14.0;
    /** Distance at which the warning reaches full strength; it ramps in from {@link #RANGE}. */
    public static final double FULL = 2.0;

    /**
     * Smoothed strength carried from frame to frame. It is reset to 0 when there is no local
     * player or level, so the warning doesn't reappear at full strength.
     */
    private static float shown = 0f;

    /** Side-effect-free warning strength in [0, 1] (the pulse is layered on top at render time); 0 when nothing is
     *  in range. CLIENT ONLY — reads the local player and nearby client entities. */
    public static float intensity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0f;
        double d = EgoWorldEffects.nearestFlow(mc.f_91074_, EgoStyle.RIN, RANGE);
        // A negative distance means no source was found within RANGE.
        if (d < 0.0) return 0f;
        // The ramp is linear: d = 14 gives 0, d = 8 gives 1 − 6/12 = 0.5, and anything at or under
        // 2 clamps to 1.
        return (float) Mth.m_14008_(1.0 - (d - FULL) / (RANGE - FULL), 0.0, 1.0);
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            shown = 0f;
            return;
        }
        // Each render call closes 12% of the remaining gap, so the fade is counted in frames, not
        // ticks. Going from 0 toward 1: 0.12, then 0.2256, and so on.
        shown = Mth.m_14179_(0.12f, shown, intensity());
        // Below 0.01 nothing is drawn, so a fully faded overlay costs no GL state changes.
        if (shown < 0.01f) return;

        float time = mc.f_91073_.m_46467_() + partialTick;
        // Heartbeat: two quick sharp thumps then a rest. Harder/faster as the threat closes.
        float rate = 0.12f + 0.18f * shown;
        // Clipping sin at 0 and raising it to the 12th power leaves narrow spikes. The second
        // term, 0.6 rad later and at 0.6 weight, is the softer second thump. The rate runs from
        // 0.12 to 0.30, a period of about 52 down to 21 ticks.
        float beat = (float) Math.pow(Math.max(0, Math.sin(time * rate)), 12)
                + 0.6f * (float) Math.pow(Math.max(0, Math.sin(time * rate - 0.6f)), 12);
        // k can exceed shown, up to about 1.25× shown. quad() clamps every alpha to [0, 1].
        float k = shown * (0.85f + 0.25f * beat); // overall opacity

        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off because the winding of the crack quads depends on the segment direction,
        // so culling would drop some of them.
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        // Tint, borders and cracks all go into this one QUADS batch. quad() must always add
        // exactly 4 vertices.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int red = 0x8A0000;

        // 1) Whole-screen dark red tint (heavier as the threat nears).
        quad(buf, m, 0, 0, w, 0, w, h, 0, h, red,
                0.18f * k, 0.18f * k, 0.18f * k, 0.18f * k);

        // 2) Dark red borders fading from the screen edges toward the center.
        float depth = Math.min(w, h) * (0.25f + 0.30f * k);
        // Each border is a trapezoid with alpha a on the screen edge and 0 on its inner edge.
        // Adjacent borders meet on the corner diagonals.
        float a = 0.75f * k;
        // top
        quad(buf, m, 0, 0, w, 0, w - depth, depth, depth, depth, 0x600000, a, a, 0, 0);
        // bottom
        quad(buf, m, 0, h, depth, h - depth, w - depth, h - depth, w, h, 0x600000, a, 0, 0, a);
        // left
        quad(buf, m, 0, 0, depth, depth, depth, h - depth, 0, h, 0x600000, a, 0, 0, a);
        // right
        quad(buf, m, w, 0, w, h, w - depth, h - depth, w - depth, depth, 0x600000, a, a, 0, 0);

        // 3) Ice-crack fractures running from the edges and corners toward the center; they grow with the threat
        //    (gated + scaled by `grow`).
        float grow = Mth.m_14036_((shown - 0.15f) / 0.85f, 0f, 1f);
        // Cracks start at shown 0.15 and reach full length at 1. For example, shown 0.575 gives
        // grow 0.5.
        if (grow > 0f) {
            // {startX, startY} anchors on the 4 corners + 4 edges; each crack heads from its emitter toward the
            // screen center.
            float[][] emitters = {
                    {0, 0}, {w, 0}, {0, h}, {w, h},   // the four corners
                    {w * 0.5f, 0}, {w * 0.5f, h},     // top / bottom edges
                    {0, h * 0.45f}, {w, h * 0.55f},   // left / right edges
            };
            // The first four emitters must stay the corners, because e < 4 selects the longer
            // length.
            for (int e = 0; e < emitters.length; e++) {
                float sx = emitters[e][0], sy = emitters[e][1];
                float dx = (w / 2f - sx), dy = (h / 2f - sy);
                // Every emitter lies on the screen border, so len > 0 whenever w and h are
                // positive.
                float len = Mth.m_14116_(dx * dx + dy * dy);
                dx /= len; dy /= len;
                // Corner cracks run longer than edge cracks.
                float len2 = len * (e < 4 ? (0.55f) : (0.32f)) * grow;
                // A fixed seed per emitter keeps each crack's shape stable across frames; only its
                // length grows.
                crack(buf, m, sx, sy, dx, dy, len2, (long) e * 977L, 0, k);
            }
        }

        // One upload draws the whole overlay. The state changes are then reversed for the rest of
        // the HUD.
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Draws one shattering crack from ({@code x0},{@code y0}) heading along ({@code dx},{@code dy}) for {@code length},
     *  as a jagged poly-line with a hot core, then spawns a few short forked branches (recursive, capped). */
    private static void crack(BufferBuilder buf, Matrix4f m, float x0, float y0, float dx, float dy, float length,
                              long seed, int depth, float k) {
        // Depth 0 gives 7 segments, depth 1 gives 5, depth 2 gives 3. Forks only happen below
        // depth 2, so segs never drops to 0.
        int segs = 7 - depth * 2;           // fewer segments deeper down
        float step = length / segs;
        float x = x0, y = y0;
        for (int i = 0; i < segs; i++) {
            // Jitter the heading by a seeded angle so the crack zig-zags like real ice.
            float jig = (rnd(seed + i) - 0.5f) * 1.1f;
            float cs = Mth.m_14089_(jig), sn = Mth.m_14031_(jig);
            float ndx = dx * cs - dy * sn, ndy = dx * sn + dy * cs;
            float nx = x + ndx * step, ny = y + ndy * step;
            // At depth 0 the width goes from 2.6 down to 2.6 × (1 − 6/7 × 0.6) ≈ 1.26 at the last
            // segment.
            float width = (2.6f - depth) * (1f - (float) i / segs * 0.6f); // tapers; thinner when deeper
            line(buf, m, x, y, nx, ny, width + 1.2f, 0x0A0000, 0.85f * k);   // dark body
            // Drawn after the body so the core sits on top. It is never thinner than 0.5.
            line(buf, m, x, y, nx, ny, Math.max(0.5f, width * 0.35f), 0xFF3030, 0.7f * k); // bright hot core
            // Spawn a fork off this segment occasionally, as long as we haven't over-branched.
            if (depth < 2 && rnd(seed + i * 31L + 7) < 0.38f) {
                float ang = (rnd(seed + i * 17L) < 0.5f ? -1f : 1f) * (0.5f + 0.5f * rnd(seed + i * 5L));
                float ca = Mth.m_14089_(ang), sa = Mth.m_14031_(ang);
                float fdx = ndx * ca - ndy * sa, fdy = ndx * sa + ndy * ca;
                // The derived seed gives each fork its own shape while staying the same from frame
                // to frame.
                crack(buf, m, nx, ny, fdx, fdy, length * 0.45f, seed * 31L + i + 1, depth + 1, k);
            }
            x = nx; y = ny;
        }
    }

    /** Cheap deterministic pseudo-random in [0,1) from a seed (for stable-per-frame crack geometry — no flicker). */
    private static float rnd(long seed) {
        // Sin-based hash: the same seed always gives the same value. Subtracting floor keeps the
        // result in [0, 1).
        double v = Math.sin(seed * 12.9898 + 78.233) * 43758.5453;
        return (float) (v - Math.floor(v));
    }

    /** Draws a thick line as a quad along the segment (x0,y0)->(x1,y1) with width {@code w}, color {@code rgb}, alpha. */
    private static void line(BufferBuilder buf, Matrix4f m, float x0, float y0, float x1, float y1, float w, int rgb, float a) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = Mth.m_14116_(dx * dx + dy * dy);
        // Skipped before dividing by len, which would blow up near zero.
        if (len < 0.001) return;
        float px = -dy / len * (w / 2f), py = dx / len * (w / 2f); // perpendicular half-width
        quad(buf, m, x0 + px, y0 + py, x1 + px, y1 + py, x1 - px, y1 - py, x0 - px, y0 - py, rgb, a, a, a, a);
    }

    /** Emits one flat-colored quad {@code (x0,y0) (x1,y1) (x2,y2) (x3,y3)} with a per-vertex alpha. */
    private static void quad(BufferBuilder buf, Matrix4f m,
                             float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
                             int rgb, float a0, float a1, float a2, float a3) {
        // 0xRRGGBB is unpacked into 0–255 channels. Each alpha is clamped to [0, 1], then scaled
        // to 0–255.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        buf.m_252986_(m, x0, y0, 0).m_6122_(r, g, b, (int) (Mth.m_14036_(a0, 0f, 1f) * 255)).m_5752_();
        buf.m_252986_(m, x1, y1, 0).m_6122_(r, g, b, (int) (Mth.m_14036_(a1, 0f, 1f) * 255)).m_5752_();
        buf.m_252986_(m, x2, y2, 0).m_6122_(r, g, b, (int) (Mth.m_14036_(a2, 0f, 1f) * 255)).m_5752_();
        buf.m_252986_(m, x3, y3, 0).m_6122_(r, g, b, (int) (Mth.m_14036_(a3, 0f, 1f) * 255)).m_5752_();
    }
}
