/*
 * Immediate-mode HUD drawing helpers. Each one unpacks an ARGB int into float channels, builds one
 * vertex batch in the current GuiGraphics pose with the position-colour shader, and uploads it at
 * once. quad is the base primitive. line turns a segment into a quad along its normal, and outline
 * calls line once per edge, so one outline makes four draws. circle and ring build their own fan
 * or strip the same way. fitted and scissor use the GuiGraphics pose stack and clipping instead of
 * vertex buffers.
 */
package com.zenrolio.bluelocksoccer.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * Primitivas de desenho pro HUD: quadrilateros, contorno, linha, circulo,
 * anel, texto ajustado e scissor.
 *
 * Desenham com posicao+cor, sem textura, blend ligado, na matriz atual do
 * GuiGraphics. Toda cor e' ARGB.
 */
public final class HudDraw
{
    /**
     * No instances; every member is static.
     */
    private HudDraw()
    {
    }

    /** Quadrilatero preenchido com os 4 primeiros pontos de xs/ys (coordenadas da GUI). */
    public static void quad(GuiGraphics g, float[] xs, float[] ys, int argb)
    {
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        // The unsigned shift keeps alpha within 0..255 even when the high bit is set: 0x80FF0000
        // gives a = 128/255, about 0.5, and r = 1.
        float a = (argb >>> 24) / 255.0F;
        float r = ((argb >> 16) & 0xFF) / 255.0F;
        float gr = ((argb >> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Only the first four entries are read; shorter arrays throw and longer ones are ignored.
        for (int i = 0; i < 4; i++)
        {
            buffer.m_252986_(pose, xs[i], ys[i], 0.0F).m_85950_(r, gr, b, a).m_5752_();
        }
        // Each call uploads and draws its own batch at once. Afterwards it leaves culling on and
        // blending off, whatever the state was before.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Contorno do quadrilatero (mesma ordem dos pontos de quad), largura em px. */
    public static void outline(GuiGraphics g, float[] xs, float[] ys, float width, int argb)
    {
        for (int i = 0; i < 4; i++)
        {
            // Wraps 3 back to 0, so the last edge closes the shape.
            int j = (i + 1) % 4;
            line(g, xs[i], ys[i], xs[j], ys[j], width, argb);
        }
    }

    /** Segmento grosso via quad ao longo da normal. */
    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int argb)
    {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Skips near-zero segments, which would otherwise divide by a length close to zero when
        // normalising.
        if (len < 0.01F)
        {
            return;
        }
        // The unit normal (-dy, dx)/len is scaled to half the width. From (0,0) to (10,0) with
        // width 2 this gives (0,1), so the quad spans y = -1 to 1.
        float nx = (-dy / len) * (width / 2.0F);
        float ny = (dx / len) * (width / 2.0F);
        quad(g, new float[]{x1 - nx, x1 + nx, x2 + nx, x2 - nx},
             new float[]{y1 - ny, y1 + ny, y2 + ny, y2 - ny}, argb);
    }

    /** Circulo preenchido (leque de triangulos, 40 segmentos). */
    public static void circle(GuiGraphics g, float cx, float cy, float radius, int argb)
    {
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        float a = (argb >>> 24) / 255.0F;
        float r = ((argb >> 16) & 0xFF) / 255.0F;
        float gr = ((argb >> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        // The first vertex is the fan's centre. The loop then adds 41 rim points, and the last
        // one, at 2π, repeats the first so the fan closes.
        buffer.m_252986_(pose, cx, cy, 0.0F).m_85950_(r, gr, b, a).m_5752_();
        int steps = 40;
        for (int i = 0; i <= steps; i++)
        {
            double ang = Math.PI * 2 * i / steps;
            buffer.m_252986_(pose, cx + (float) Math.cos(ang) * radius, cy + (float) Math.sin(ang) * radius, 0.0F)
                    .m_85950_(r, gr, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Anel (strip entre as bordas interna e externa, 48 segmentos). */
    public static void ring(GuiGraphics g, float cx, float cy, float radius, float width, int argb)
    {
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        float a = (argb >>> 24) / 255.0F;
        float r = ((argb >> 16) & 0xFF) / 255.0F;
        float gr = ((argb >> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        int steps = 48;
        // Each step adds an inner and an outer vertex, 49 pairs in all. radius is the middle of
        // the band, so radius 10 with width 4 covers 8 to 12.
        for (int i = 0; i <= steps; i++)
        {
            double ang = Math.PI * 2 * i / steps;
            float cos = (float) Math.cos(ang);
            float sin = (float) Math.sin(ang);
            buffer.m_252986_(pose, cx + cos * (radius - width / 2), cy + sin * (radius - width / 2), 0.0F)
                    .m_85950_(r, gr, b, a).m_5752_();
            buffer.m_252986_(pose, cx + cos * (radius + width / 2), cy + sin * (radius + width / 2), 0.0F)
                    .m_85950_(r, gr, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** Texto centrado em (cx, cy), escalado pra caber em maxWidth, no maximo maxScale. */
    public static void fitted(GuiGraphics g, String text, float cx, float cy, float maxWidth, float maxScale, int color)
    {
        Font font = Minecraft.m_91087_().f_91062_;
        int width = font.m_92895_(text);
        // Empty text would make maxWidth / width divide by zero, so nothing is drawn.
        if (width == 0)
        {
            return;
        }
        // Text 100 wide with maxWidth 50 and maxScale 1 gets a scale of 0.5; narrow text never
        // grows past maxScale.
        float scale = Math.min(maxScale, maxWidth / width);
        // Translates then scales inside a push/pop pair, so the drawing origin is (cx, cy) and the
        // caller's pose is unchanged afterwards.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        // Drawn with its left edge at -width/2 (integer division) and 4 units above the origin, so
        // the scaled text sits around (cx, cy).
        g.m_280056_(font, text, -width / 2, -4, color, true);
        g.m_280168_().m_85849_();
    }

    /** Ativa o scissor com as bordas arredondadas pra fora. */
    public static void scissor(GuiGraphics g, float x0, float y0, float x1, float y1)
    {
        // Floor on the start and ceil on the end, so the clip never cuts into the fractional
        // rectangle: 10.4..20.2 becomes 10..21.
        g.m_280588_((int) Math.floor(x0), (int) Math.floor(y0), (int) Math.ceil(x1), (int) Math.ceil(y1));
    }
}
