// Stand-in for the host, not the host: the client's connection to the (in-JVM) server.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
