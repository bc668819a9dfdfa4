// Stand-in for the host, not the host: buffers by render type (vertices are dropped).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();

        public VertexConsumer m_6299_(RenderType type) {
            return builder;
        }

        public void m_109911_() {
            builder.m_231175_();
        }
    }
}
