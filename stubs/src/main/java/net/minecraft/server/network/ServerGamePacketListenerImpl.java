// Stand-in for the host, not the host: the server side of a player's connection (packets sent are printed).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.f_9743_ = player; }

    public void m_9829_(Packet<?> packet) { Host.line("[packet " + f_9743_.m_36316_().getName() + "] " + packet); }
}
