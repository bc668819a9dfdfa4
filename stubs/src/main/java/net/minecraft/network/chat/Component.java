// Stand-in for the host, not the host: Minecraft's chat component (contents, then sibling components).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents m_214077_();
    List<Component> m_7360_();
    Style m_7383_();

    /** The text of the contents and then of every sibling, § codes kept as written. */
    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) out.append(sibling.getString());
        return out.toString();
    }

    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key)); }
    static MutableComponent m_237119_() { return m_237113_(""); }
}
