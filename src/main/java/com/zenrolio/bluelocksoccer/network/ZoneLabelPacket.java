/*
 * Sends the name of the zone the player stands in to a client for ClientCards.zoneLabel. The
 * string is written with m_130070_ and read back with m_130277_ as a single value.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientCards;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: label of the field zone the player is in, empty outside zones.
 */
public class ZoneLabelPacket {
    private final String label;

    public ZoneLabelPacket(String label) {
        this.label = label;
    }

    public static void encode(ZoneLabelPacket msg, FriendlyByteBuf buf) {
        // An empty label is written and read like any other string, so it still reaches the client
        // as a value.
        buf.m_130070_(msg.label);
    }

    public static ZoneLabelPacket decode(FriendlyByteBuf buf) {
        return new ZoneLabelPacket(buf.m_130277_());
    }

    public static void handle(ZoneLabelPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    /**
     * Only this holder names ClientCards, so that class is reached only through the CLIENT branch
     * of handle.
     */
    private static final class ClientOnly {
        static void apply(ZoneLabelPacket msg) {
            ClientCards.zoneLabel(msg.label);
        }
    }
}
