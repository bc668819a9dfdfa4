/*
 * Sends the match time left, counted in ticks, to a client for ClientCards.matchClock. For a
 * two-minute match the first value is 2400, which is 120 seconds at 20 ticks each. The value is
 * applied only when running on the CLIENT dist.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientCards;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: match ticks left; 0 means the clock stopped.
 */
public class MatchClockPacket {
    private final int remainingTicks;

    public MatchClockPacket(int remainingTicks) {
        this.remainingTicks = remainingTicks;
    }

    public static void encode(MatchClockPacket msg, FriendlyByteBuf buf) {
        // m_130130_ here pairs with m_130242_ in decode; changing one without the other breaks the
        // read.
        buf.m_130130_(msg.remainingTicks);
    }

    public static MatchClockPacket decode(FriendlyByteBuf buf) {
        return new MatchClockPacket(buf.m_130242_());
    }

    public static void handle(MatchClockPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    /**
     * Keeps the ClientCards call inside the CLIENT-only branch, so other sides never reach it.
     */
    private static final class ClientOnly {
        static void apply(MatchClockPacket msg) {
            ClientCards.matchClock(msg.remainingTicks);
        }
    }
}
