/*
 * Sends a list of card id strings to a client, which opens the card screen with
 * ClientCards.openWildCard. encode writes the count and then each id. decode reads the count, caps
 * it at 5 and then reads that many ids.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientCards;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: open the card pack screen with the WildCard's golden card ids.
 */
public class OpenWildCardPacket {
    private final List<String> cardIds;

    public OpenWildCardPacket(List<String> cardIds) {
        this.cardIds = cardIds;
    }

    public static void encode(OpenWildCardPacket msg, FriendlyByteBuf buf) {
        // The count goes first, written with m_130130_, so decode knows how many m_130277_ strings
        // follow.
        buf.m_130130_(msg.cardIds.size());
        for (String id : msg.cardIds) buf.m_130070_(id);
    }

    /**
     * At most 5 ids (the golden cards) are read, so a bad count can't grow the list.
     */
    public static OpenWildCardPacket decode(FriendlyByteBuf buf) {
        // A count of 7 gives n = 5. A negative count stays negative, so the loop below reads
        // nothing and the list is empty.
        int n = Math.min(5, buf.m_130242_());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) ids.add(buf.m_130277_());
        return new OpenWildCardPacket(ids);
    }

    public static void handle(OpenWildCardPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(OpenWildCardPacket msg) {
            ClientCards.openWildCard(msg.cardIds);
        }
    }
}
