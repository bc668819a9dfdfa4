/*
 * Sends a side-step direction from a client to the server, where BodyPlay.sideStep applies it to
 * the sending player. The direction travels as one byte, so only values from -128 to 127 come back
 * unchanged.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.gameplay.BodyPlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: a barred defender pressed A (-1) or D (1).
 */
public class BodyPlaySideStepPacket {
    private final int dir;

    public BodyPlaySideStepPacket(int dir) {
        this.dir = dir;
    }

    public static void encode(BodyPlaySideStepPacket msg, FriendlyByteBuf buf) {
        // writeByte keeps only the low 8 bits. Both 1 and -1 round-trip, while 200 would be read
        // back as -56.
        buf.writeByte(msg.dir);
    }

    /**
     * readByte is signed, so -1 comes back as -1.
     */
    public static BodyPlaySideStepPacket decode(FriendlyByteBuf buf) {
        return new BodyPlaySideStepPacket(buf.readByte());
    }

    public static void handle(BodyPlaySideStepPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The sender is looked up inside the queued task, and a null sender skips sideStep.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            BodyPlay.sideStep(sender, msg.dir);
        });
        context.setPacketHandled(true);
    }
}
