// Stand-in for the host, not the host: Minecraft's translatable contents (a language key; no language table on the server, so it shows its key).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String m_237508_) implements ComponentContents {
    @Override public String text() { return m_237508_; }
}
