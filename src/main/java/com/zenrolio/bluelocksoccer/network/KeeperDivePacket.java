/*
 * Sends a goalkeeper dive side from client to server, where handle calls
 * GoalkeeperActions.onDiveKey for the sending player on the server thread.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.gameplay.GoalkeeperActions;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; Server dive direction.
 *  side is clamped to -1, 0 or +1
 */
public record KeeperDivePacket(int side) {
    public static void encode(KeeperDivePacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.side);
    }

    public static KeeperDivePacket decode(FriendlyByteBuf buf) {
        // readByte is signed, and the clamping happens here, not in the constructor: 5 arrives as
        // 1, and 200, read back as -56, arrives as -1.
        int s = buf.readByte();
        if (s < -1) s = -1;
        if (s > 1) s = 1;
        return new KeeperDivePacket(s);
    }

    public static void handle(KeeperDivePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // A missing sender drops the packet without effect.
            if (sp != null) {
                GoalkeeperActions.onDiveKey(sp, pkt.side);
            }
        });
        c.setPacketHandled(true);
    }
}
