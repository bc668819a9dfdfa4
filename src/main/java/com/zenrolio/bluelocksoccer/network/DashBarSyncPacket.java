/*
 * Sends a dash bar's current and max values as two floats from the server to DashBarOverlay.setBar
 * on the client, current first in both encode and decode. handle queues ClientOnly.apply on the
 * main thread for the client dist only, and apply drops the values while
 * Minecraft.m_91087_().f_91074_ is null.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.DashBarOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class DashBarSyncPacket {
    private final float current;
    private final float max;

    public DashBarSyncPacket(float current, float max) {
        this.current = current;
        this.max = max;
    }

    public static void encode(DashBarSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.current);
        // No check ties current to max; a max of zero, or a current above max, reaches setBar
        // unchanged.
        buf.writeFloat(msg.max);
    }

    public static DashBarSyncPacket decode(FriendlyByteBuf buf) {
        return new DashBarSyncPacket(buf.readFloat(), buf.readFloat());
    }

    public static void handle(DashBarSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(DashBarSyncPacket msg) {
            if (Minecraft.m_91087_().f_91074_ == null) return;
            DashBarOverlay.setBar(msg.current, msg.max);
        }
    }
}
