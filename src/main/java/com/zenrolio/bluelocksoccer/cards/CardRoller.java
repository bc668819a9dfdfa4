package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.network.CardRevealPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Rolagem de cartas: o jogador escolhe o STATUS (não a carta), recebe uma
 * oferta de cartas desse status e escolhe UMA delas.
 */
public final class CardRoller {
    public static final int OFFER_SIZE = 5;

    private CardRoller() {
    }

    /** O status ainda tem cartas pra oferecer a este jogador? */
    public static boolean canPick(ServerPlayer player, CardType type) {
        // SPECIAL is never pickable. A stat at 100 or above, or one whose normal candidates are
        // all owned, also blocks picking.
        return type != null && type != CardType.SPECIAL && type.hasCards()
                && CardData.stat(player, type) < CardData.STAT_CAP
                && !candidates(player, type).isEmpty();
    }

    /** Abre uma oferta do status escolhido. */
    public static void pick(ServerPlayer player, CardType type) {
        // Oferta azul em aberto: só reenvia o estado atual.
        if (CardData.offerIsBlue(player)) {
            CardData.sync(player);
            return;
        }
        if (CardData.pending(player) <= 0) {
            CardData.clearOffer(player);
            player.m_5661_(Component.m_237113_(Lang.tr("§cVocê não tem carta pra abrir. Suba de nível treinando.")), true);
            CardData.sync(player);
            return;
        }
        // Oferta já em aberto: reenvia em vez de re-rolar.
        if (CardData.offerType(player) != null && !CardData.offer(player).isEmpty()) {
            CardData.sync(player);
            return;
        }
        // Status já no máximo (100): avisa e para.
        if (type != null && type != CardType.SPECIAL && CardData.stat(player, type) >= CardData.STAT_CAP) {
            player.m_5661_(Component.m_237113_("§c" + type.statName + Lang.tr(" já tá em ") + "100" + Lang.tr(". Escolha outro tipo.")), true);
            return;
        }
        // Status sem cartas disponíveis: avisa e para.
        if (!canPick(player, type)) {
            player.m_5661_(Component.m_237113_(Lang.tr("§cEsse tipo de carta ainda não tá disponível.")), true);
            return;
        }
        RandomSource rnd = player.m_217043_();
        List<Card> pool = candidates(player, type);
        List<Card> offer = new ArrayList<>();
        // The size comes from BlueSequence per type, so it can differ between stats.
        int size = BlueSequence.offerSize(type);
        // Exclusivas de missão entram como candidatas extras quando o pool
        // normal não enche a oferta.
        if (pool.size() < size) {
            // Quest-only cards are added in Card.values() order until the pool reaches size, so
            // which of them join is not random.
            for (Card w : Card.values()) {
                if (pool.size() >= size) {
                    break;
                }
                if (w.type == type && WildCards.QUEST_ONLY.contains(w) && !CardData.has(player, w)) {
                    pool.add(w);
                }
            }
        }
        // Sorteio ponderado sem repetição; a oferta inicial nunca é azul.
        while (offer.size() < size && !pool.isEmpty()) {
            // The pool is non-empty here, so weighted never returns null. Removing the drawn card
            // keeps the offer free of duplicates.
            Card c = weighted(pool, rnd, false);
            pool.remove(c);
            offer.add(c);
        }
        CardData.setOffer(player, type, offer);
    }

    /** Número da próxima passiva do status (passivas já obtidas + 1). */
    public static int packNumber(Player player, CardType type) {
        return BlueSequence.passives(CardData.owned(player), type) + 1;
    }

    /** Escolhe UMA carta da oferta ativa. */
    public static void choose(ServerPlayer player, Card choice) {
        CardType type = CardData.offerType(player);
        List<Card> offer = CardData.offer(player);
        boolean blue = CardData.offerIsBlue(player);
        // Só vale carta da oferta atual.
        if (choice == null || type == null || !offer.contains(choice)) {
            return;
        }
        // Já possuída ou sem carta pendente (fora da oferta azul): descarta a
        // oferta e ressincroniza. A oferta azul não consome carta pendente.
        if (CardData.has(player, choice) || (!blue && !CardData.consumePending(player))) {
            CardData.clearOffer(player);
            CardData.sync(player);
            return;
        }
        CardData.clearOffer(player);
        CardData.Owned result = CardData.grant(player, choice, type);
        if (!blue) {
            // Se o BlueSequence tem cartas devidas pra esse status, abre uma
            // oferta azul com elas.
            EnumSet<Card> have = EnumSet.noneOf(Card.class);
            for (CardData.Owned o : CardData.owned(player)) {
                have.add(o.card());
            }
            // Runs after grant, so the owned list already includes the card just chosen.
            List<Card> fresh = BlueSequence.due(CardData.owned(player), have, type);
            if (!fresh.isEmpty()) {
                // Returns before the reveal packet, so no CardRevealPacket is sent for a choice
                // that opens a blue offer.
                CardData.setOffer(player, type, fresh, true);
                return;
            }
        }
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CardRevealPacket(choice.id(), type.key(), result.gain()));
    }

    /** Cartas do status ainda não possuídas, sem skill nem exclusivas de missão. */
    private static List<Card> candidates(ServerPlayer player, CardType type) {
        List<Card> out = new ArrayList<>();
        for (Card card : Card.values()) {
            // Skill nunca entra no pool normal.
            if (card.type == type && card.rarity != CardRarity.SKILL
                    && !CardData.has(player, card)
                    && !WildCards.QUEST_ONLY.contains(card)) {
                out.add(card);
            }
        }
        return out;
    }

    /**
     * Weights per card: e.g. COMMON 55 + RARE 30 + EPIC 20 = 105, so COMMON is drawn about 52% of
     * the time. With favorRare, RARE becomes 45.
     */
    private static Card weighted(List<Card> pool, RandomSource rnd, boolean favorRare) {
        if (pool.isEmpty()) {
            return null;
        }
        float total = 0;
        float[] w = new float[pool.size()];
        for (int i = 0; i < pool.size(); i++) {
            CardRarity r = pool.get(i).rarity;
            float base = r.weight > 0 ? r.weight : 20f;
            if (favorRare && (r == CardRarity.RARE || r == CardRarity.SKILL)) {
                base *= 1.5f;
            }
            w[i] = base;
            total += base;
        }
        // The scaled draw is consumed by subtracting weights in pool order, and the first entry
        // that brings it to zero or below wins.
        float pick = rnd.m_188501_() * total;
        for (int i = 0; i < pool.size(); i++) {
            pick -= w[i];
            if (pick <= 0) {
                return pool.get(i);
            }
        }
        // Reached only if float rounding leaves pick slightly above zero after the last weight.
        return pool.get(pool.size() - 1);
    }
}
