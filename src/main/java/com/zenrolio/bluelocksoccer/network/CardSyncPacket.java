/*
 * Carries the card UI state: level and XP counters, owned cards with their stat and gain, four
 * equipped skill slots, and the current offer with its type and offerBlue flag. encode and decode
 * walk the same layout: four ints, an owned count with three fields per entry, exactly four slot
 * ids, the offer type key, an offer count with one id per entry, and then the boolean. handle
 * queues ClientCards.apply on the main thread for the client dist only.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardType;
import com.zenrolio.bluelocksoccer.client.ClientCards;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Servidor -> cliente: manda tudo que a UI de cartas precisa (owned, skills equipadas e a
 * oferta atual). A lista equipada tem 4 posições, null onde ta vazio.
 */
public record CardSyncPacket(int level, int xp, int xpNeeded, int pending,
                             List<CardData.Owned> owned, Card[] skills,
                             CardType offerType, List<Card> offer, boolean offerBlue) {

    public static void encode(CardSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.level);
        buf.m_130130_(msg.xp);
        buf.m_130130_(msg.xpNeeded);
        buf.m_130130_(msg.pending);
        buf.m_130130_(msg.owned.size());
        for (CardData.Owned o : msg.owned) {
            buf.m_130070_(o.card().id());
            buf.m_130070_(o.stat().key());
            buf.m_130130_(o.gain());
        }
        // The slot section always holds four entries whatever skills.length is: a shorter array is
        // padded with empty ids, and entries past index 3 are not sent.
        for (int i = 0; i < 4; i++) {
            Card c = i < msg.skills.length ? msg.skills[i] : null;
            buf.m_130070_(c == null ? "" : c.id());
        }
        // A null offerType is written as an empty key so the reader still finds a string at this
        // position.
        buf.m_130070_(msg.offerType == null ? "" : msg.offerType.key());
        buf.m_130130_(msg.offer.size());
        for (Card c : msg.offer) buf.m_130070_(c.id());
        buf.writeBoolean(msg.offerBlue);
    }

    public static CardSyncPacket decode(FriendlyByteBuf buf) {
        int level = buf.m_130242_();
        int xp = buf.m_130242_();
        int need = buf.m_130242_();
        int pending = buf.m_130242_();
        // limita o tamanho lido pra um payload podre (ou malicioso) nao estourar memoria
        // ao montar as listas.
        int ownedN = Math.min(64, buf.m_130242_());
        List<CardData.Owned> owned = new ArrayList<>();
        for (int i = 0; i < ownedN; i++) {
            Card card = Card.byId(buf.m_130277_());
            CardType stat = CardType.byKey(buf.m_130277_());
            int gain = buf.m_130242_();
            // Entries whose card id or stat key does not resolve are skipped only after all three
            // fields are read, so the buffer stays aligned while the list can end up shorter than
            // the count.
            if (card != null && stat != null) owned.add(new CardData.Owned(card, stat, gain));
        }
        Card[] skills = new Card[4];
        // All four slot strings are read even when they do not resolve, leaving null in that
        // slot's position.
        for (int i = 0; i < skills.length; i++) skills[i] = Card.byId(buf.m_130277_());
        CardType offerType = CardType.byKey(buf.m_130277_());
        int offN = Math.min(8, buf.m_130242_());
        List<Card> offer = new ArrayList<>();
        for (int i = 0; i < offN; i++) {
            Card c = Card.byId(buf.m_130277_());
            // Unresolved offer ids are dropped the same way, after their string has been consumed.
            if (c != null) offer.add(c);
        }
        boolean blue = buf.readBoolean();
        return new CardSyncPacket(level, xp, need, pending, owned, skills, offerType, offer, blue);
    }

    public static void handle(CardSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCards.apply(msg)));
        context.setPacketHandled(true);
    }
}
