// Stand-in for the host, not the host: buffer upload (nothing is drawn).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {}
}
