/*
 * Sends three server-held player counters, noSprint, noJump and fastCharge, to ClientCards.status
 * on the client. handle queues the call on the main thread for the client dist only and marks the
 * packet handled right after queuing.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientCards;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Servidor -> cliente: estados do jogador que vivem no servidor (trava de corrida/pulo e carga rapida). */
public record CardStatusPacket(int noSprint, int noJump, int fastCharge) {

    public static void encode(CardStatusPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.noSprint);
        buf.m_130130_(msg.noJump);
        buf.m_130130_(msg.fastCharge);
    }

    public static CardStatusPacket decode(FriendlyByteBuf buf) {
        // The three identical int reads fill components by position, so any reordering of the
        // record components must be matched in encode.
        return new CardStatusPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(CardStatusPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCards.status(msg)));
        context.setPacketHandled(true);
    }
}
