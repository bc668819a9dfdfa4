// Stand-in for the host, not the host: Minecraft's packet listener (the side that handles packets).
package net.minecraft.network;

public interface PacketListener {
}
