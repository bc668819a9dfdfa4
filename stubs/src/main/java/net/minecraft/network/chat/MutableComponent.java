// Stand-in for the host, not the host: Minecraft's mutable chat component.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(ComponentContents contents) { this.contents = contents; }

    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents); }

    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public Style m_7383_() { return style; }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_6270_(Style style) { this.style = style; return this; }

    /**
     * Returns the plain text, unlike Minecraft, whose toString prints contents, siblings and
     * style.
     */
    @Override public String toString() { return getString(); }
}
