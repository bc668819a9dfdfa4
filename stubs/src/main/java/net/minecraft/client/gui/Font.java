// Stand-in for the host, not the host: font metrics (every character 6 wide, 9 high).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    /** Text drawn in the world (name tags, labels) since the host last cleared it. */
    public static final List<String> WORLD_TEXT = new ArrayList<>();

    public final int f_92710_ = 9;

    /** Width in GUI pixels: 6 per character; "§x" formatting codes take no room. */
    public int m_92895_(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else n++;
        }
        return n * 6;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        WORLD_TEXT.add(text);
        return (int) x + m_92895_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
