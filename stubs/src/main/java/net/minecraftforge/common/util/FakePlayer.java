// Stand-in for the host, not the host: a server player with no client behind it (packets to it are dropped).
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
        this.f_8906_ = new ServerGamePacketListenerImpl(level.m_7654_(), this) {
            @Override
            public void m_9829_(Packet<?> packet) {
            }
        };
    }
}
