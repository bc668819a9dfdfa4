/*
 * Switches PredatorEyeOverlay on or off on the client from a single boolean. That flag is the
 * whole payload. handle queues the change for the receiving thread, limits it to the client
 * distribution and marks the packet handled before the queued work runs.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.PredatorEyeOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PredatorEyeSyncPacket {

    private final boolean active;

    public PredatorEyeSyncPacket(boolean active) {
        this.active = active;
    }

    public static void encode(PredatorEyeSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
    }

    public static PredatorEyeSyncPacket decode(FriendlyByteBuf buf) {
        return new PredatorEyeSyncPacket(buf.readBoolean());
    }

    public static void handle(PredatorEyeSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientOnly.apply(msg)
        ));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {

        static void apply(PredatorEyeSyncPacket msg) {
            // A packet that arrives while f_91074_ is null is dropped, so the overlay keeps its
            // previous state.
            if (Minecraft.m_91087_().f_91074_ == null) {
                return;
            }

            PredatorEyeOverlay.setActive(msg.active);
        }
    }
}
