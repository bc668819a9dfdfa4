// Stand-in for the host, not the host: Minecraft's chat style (the mod only copies it from one component to another).
package net.minecraft.network.chat;

public final class Style {
    public static final Style f_131099_ = new Style();

    private Style() {}
}
