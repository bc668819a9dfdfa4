// Stand-in for the host, not the host: buffers by render type (vertices are dropped; the frame's render types are kept).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();
        /** The render types asked for in this frame (the host console clears it each frame). */
        public final List<String> drawn = new ArrayList<>();

        public VertexConsumer m_6299_(RenderType type) {
            if (!drawn.contains("render " + type)) drawn.add("render " + type);
            return builder;
        }

        public void m_109911_() {
            builder.m_231175_();
        }
    }
}
