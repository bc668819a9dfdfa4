// Stand-in for the host, not the host: Minecraft's component contents (what a component says, before its siblings).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text these contents show. */
    String text();
}
