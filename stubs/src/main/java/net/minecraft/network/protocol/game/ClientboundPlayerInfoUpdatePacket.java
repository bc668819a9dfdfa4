// Stand-in for the host, not the host: Minecraft's tab-list add packet (the players' names and ids).
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(List<String> players) implements Packet<ClientGamePacketListener> {
    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players.stream().map((ServerPlayer p) -> p.m_36316_().getName() + "/" + p.m_20148_()).toList());
    }
}
