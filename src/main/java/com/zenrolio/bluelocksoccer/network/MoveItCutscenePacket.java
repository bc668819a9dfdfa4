/*
 * Carries a cutscene length and start value to the client, where they start MoveItCutsceneOverlay.
 * encode writes totalTicks before startedAt, and decode must read them back in that same order.
 * handle queues the work onto the receiving thread, runs it only on the client distribution, and
 * marks the packet handled without waiting for that work.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.MoveItCutsceneOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class MoveItCutscenePacket {

    private final int totalTicks;

    private final long startedAt;

    public MoveItCutscenePacket(int totalTicks, long startedAt) {
        this.totalTicks = totalTicks;
        this.startedAt = startedAt;
    }

    public static void encode(MoveItCutscenePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.totalTicks);
        buf.writeLong(msg.startedAt);
    }

    public static MoveItCutscenePacket decode(FriendlyByteBuf buf) {
        return new MoveItCutscenePacket(buf.m_130242_(), buf.readLong());
    }

    public static void handle(MoveItCutscenePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientOnly.apply(msg)
        ));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {

        static void apply(MoveItCutscenePacket msg) {
            // Does nothing while f_91074_ is null, so a packet that arrives before that field is
            // set is dropped and does not start the overlay.
            if (Minecraft.m_91087_().f_91074_ == null) {
                return;
            }

            MoveItCutsceneOverlay.start(msg.totalTicks, msg.startedAt);
        }
    }
}
