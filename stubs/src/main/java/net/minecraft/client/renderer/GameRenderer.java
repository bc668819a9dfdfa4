// Stand-in for the host, not the host: game renderer (shaders are names only; the camera is real).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle");
    private final Camera camera = new Camera();

    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
    public static ShaderInstance m_172820_() { return POSITION_TEX_COLOR; }
    public static ShaderInstance m_172829_() { return PARTICLE; }

    public Camera m_109153_() { return camera; }
}
