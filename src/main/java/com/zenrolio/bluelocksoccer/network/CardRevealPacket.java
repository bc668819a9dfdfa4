/*
 * Sends one card reveal, made of a card id, a type key and a gain, from the server to
 * ClientCards.reveal on the client. Fields are written and read in record component order. handle
 * defers to the main thread and calls reveal only on the client dist, passing the whole record
 * rather than its separate fields.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientCards;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Servidor -> cliente: revela uma carta (id, tipo e ganho) no cliente. */
public record CardRevealPacket(String cardId, String typeKey, int gain) {

    public static void encode(CardRevealPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.cardId);
        buf.m_130070_(msg.typeKey);
        buf.m_130130_(msg.gain);
    }

    public static CardRevealPacket decode(FriendlyByteBuf buf) {
        return new CardRevealPacket(buf.m_130277_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(CardRevealPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCards.reveal(msg)));
        context.setPacketHandled(true);
    }
}
