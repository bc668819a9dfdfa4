/*
 * Tells a client whether its player is barred, and the client stores the flag with
 * ClientBodyPlay.setBarred. encode writes one boolean and decode reads it back. handle applies the
 * flag from queued work, and only when running on the CLIENT dist.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientBodyPlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: whether the local player is barred in a body play.
 */
public class BodyPlayStatePacket {
    private final boolean barred;

    public BodyPlayStatePacket(boolean barred) {
        this.barred = barred;
    }

    public static void encode(BodyPlayStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.barred);
    }

    public static BodyPlayStatePacket decode(FriendlyByteBuf buf) {
        return new BodyPlayStatePacket(buf.readBoolean());
    }

    public static void handle(BodyPlayStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // unsafeRunWhenOn runs the apply step only on the CLIENT dist; on any other side the
        // queued task does nothing.
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    /**
     * Holds the only reference to ClientBodyPlay, so that class is reached only through the CLIENT
     * branch in handle.
     */
    private static final class ClientOnly {
        static void apply(BodyPlayStatePacket msg) {
            ClientBodyPlay.setBarred(msg.barred);
        }
    }
}
