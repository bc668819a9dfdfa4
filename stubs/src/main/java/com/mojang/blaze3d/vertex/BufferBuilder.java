// Stand-in for the host, not the host: vertex buffer builder (counts vertices, paints nothing).
package com.mojang.blaze3d.vertex;

/**
 * Stores no vertex data, only a count bumped by m_5752_, whereas the real builder keeps every
 * element.
 */
public class BufferBuilder implements VertexConsumer {
    public VertexFormat.Mode mode;
    public int vertices;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.vertices = 0;
    }

    public RenderedBuffer m_231175_() {
        RenderedBuffer done = new RenderedBuffer(mode, vertices);
        this.vertices = 0;
        return done;
    }

    public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public VertexConsumer m_7122_(int u, int v) { return this; }
    public VertexConsumer m_7120_(int u, int v) { return this; }
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    public void m_5752_() { vertices++; }

    public record RenderedBuffer(VertexFormat.Mode mode, int vertices) {}
}
