// Stand-in for the host, not the host: Minecraft's packet; the stand-in's vanilla packets are records of their fields, logged when sent.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
