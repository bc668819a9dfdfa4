/*
 * Carries one key state from a client to the server, where BodyPlay.setHeld records it for the
 * sending player. encode and decode write and read a single boolean, so the two must change
 * together.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.gameplay.BodyPlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: the body-play key was pressed (true) or released (false).
 */
public class BodyPlayInputPacket {
    private final boolean held;

    public BodyPlayInputPacket(boolean held) {
        this.held = held;
    }

    public static void encode(BodyPlayInputPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.held);
    }

    public static BodyPlayInputPacket decode(FriendlyByteBuf buf) {
        return new BodyPlayInputPacket(buf.readBoolean());
    }

    public static void handle(BodyPlayInputPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // BodyPlay is changed inside the queued task rather than directly in handle. A null sender
        // ends the task before BodyPlay is reached, and the packet is still marked handled below.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            BodyPlay.setHeld(sender, msg.held);
        });
        context.setPacketHandled(true);
    }
}
