// Stand-in for the host, not the host: GUI drawing; nothing is painted, text and textures are recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/** One per frame and pass: {@link #drawn} lists the text, textures, fills and clips drawn, at screen positions. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    public final List<String> drawn = new ArrayList<>();

    /**
     * The buffer source is ignored here, unlike the game, which draws into it; everything drawn is
     * only recorded as text in drawn.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
    }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }

    private String at(float x, float y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
        return Math.round(p.x()) + "," + Math.round(p.y());
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text \"" + text + "\" " + at(x, y) + String.format(" #%06X", color & 0xFFFFFF));
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        boolean missing = net.minecraft.server.packs.resources.ClasspathResourceManager.ASSETS.m_213713_(texture).isEmpty();
        drawn.add("blit " + texture + " " + at(x, y) + " " + width + "x" + height + (missing ? " (missing texture)" : ""));
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        drawn.add("item " + stack + " " + at(x, y));
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) m_280488_(font, lines.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFF);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // The corners are not reordered, so an x2 below x1 records a negative width, while the
        // game fills the same rectangle either way.
        drawn.add("fill " + at(x1, y1) + " " + (x2 - x1) + "x" + (y2 - y1) + String.format(" #%08X", color));
    }
    public void m_280637_(int x, int y, int width, int height, int color) {}
    /** Scissor: recorded, since a bar's fill shows only as the width of its clip. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        drawn.add("clip " + x1 + "," + y1 + " " + (x2 - x1) + "x" + (y2 - y1));
    }
    public void m_280618_() {}
}
