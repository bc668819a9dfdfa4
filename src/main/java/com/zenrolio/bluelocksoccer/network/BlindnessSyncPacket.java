/*
 * Pushes a single float fraction from the server to the client's BlindnessOverlay. handle queues
 * the update on the main thread and runs ClientOnly.apply only on the client dist; apply ignores
 * the packet while Minecraft.m_91087_().f_91074_ is null.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.BlindnessOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class BlindnessSyncPacket {
    private final float fraction;

    public BlindnessSyncPacket(float fraction) {
        this.fraction = fraction;
    }

    public static void encode(BlindnessSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.fraction);
    }

    public static BlindnessSyncPacket decode(FriendlyByteBuf buf) {
        return new BlindnessSyncPacket(buf.readFloat());
    }

    public static void handle(BlindnessSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(BlindnessSyncPacket msg) {
            // With f_91074_ null the overlay keeps its previous fraction; the incoming value is
            // not stored for later.
            if (Minecraft.m_91087_().f_91074_ == null) return;
            BlindnessOverlay.setFraction(msg.fraction);
        }
    }
}
