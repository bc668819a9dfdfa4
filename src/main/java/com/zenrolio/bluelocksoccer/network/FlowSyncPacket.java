/*
 * Carries a flow reading (current, max and an active flag) from server to client and hands it to
 * FlowHudOverlay.setFlow. encode and decode move the three fields in one fixed order. handle
 * queues the update onto the main thread and runs it only on the client distribution. The update
 * is skipped while Minecraft.m_91087_().f_91074_ is null.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.FlowHudOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: sync flow value to HUD. */
public class FlowSyncPacket {

    private final float current;
    private final float max;
    private final boolean active;

    public FlowSyncPacket(float current, float max, boolean active) {
        this.current = current;
        this.max     = max;
        this.active  = active;
    }

    /**
     * Wire layout is two floats then one boolean, nine bytes in all, and decode must read them in
     * exactly this order.
     */
    public static void encode(FlowSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.current);
        buf.writeFloat(msg.max);
        buf.writeBoolean(msg.active);
    }

    public static FlowSyncPacket decode(FriendlyByteBuf buf) {
        return new FlowSyncPacket(buf.readFloat(), buf.readFloat(), buf.readBoolean());
    }

    public static void handle(FlowSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        // The packet is marked handled at once, while the queued work runs later on the main
        // thread.
        c.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(FlowSyncPacket msg) {
            if (Minecraft.m_91087_().f_91074_ != null)
                FlowHudOverlay.setFlow(msg.current, msg.max, msg.active);
        }
    }
}
