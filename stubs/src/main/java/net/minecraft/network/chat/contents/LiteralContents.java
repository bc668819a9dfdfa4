// Stand-in for the host, not the host: Minecraft's literal text contents (kept as typed, § codes included).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String f_237368_) implements ComponentContents {
    @Override public String text() { return f_237368_; }
}
