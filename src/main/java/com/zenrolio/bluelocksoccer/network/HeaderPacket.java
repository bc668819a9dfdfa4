/*
 * Key signal with no payload. The server answers it by calling BallPossessionManager.tryHeader for
 * the sending player.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: the header key was pressed.
 */
public class HeaderPacket {

    public HeaderPacket() {
    }

    /**
     * No payload; decode reads nothing back.
     */
    public static void encode(HeaderPacket msg, FriendlyByteBuf buf) {
    }

    public static HeaderPacket decode(FriendlyByteBuf buf) {
        return new HeaderPacket();
    }

    public static void handle(HeaderPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // tryHeader runs from the queued task. A null sender skips it, while setPacketHandled
        // still marks the packet handled.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            BallPossessionManager.tryHeader(sender);
        });
        context.setPacketHandled(true);
    }
}
