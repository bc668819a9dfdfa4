/*
 * Mirrors the player's card progress on the client. apply replaces level, XP, owned cards, the
 * four skill slots and the pack offer from a sync packet, status and matchClock set countdown
 * timers, clientTick decrements those timers each tick, and clear resets the state. The owned list
 * is paired with an EnumSet of the same cards so membership checks don't scan the list, and apply
 * and clear rebuild both together. Stats are derived on demand from the owned cards' gains, capped
 * at 100 per type and 190 in total.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.cards.BlueSequence;
import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardRarity;
import com.zenrolio.bluelocksoccer.cards.CardType;
import com.zenrolio.bluelocksoccer.cards.WildCards;
import com.zenrolio.bluelocksoccer.network.CardRevealPacket;
import com.zenrolio.bluelocksoccer.network.CardStatusPacket;
import com.zenrolio.bluelocksoccer.network.CardSyncPacket;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Estado de cartas do jogador espelhado no cliente (sync do servidor).
 */
public final class ClientCards {
    private ClientCards() {}

    /**
     * xpNeeded holds 100 until the first sync replaces it.
     */
    private static int level, xp, xpNeeded = 100, pending;
    private static final List<CardData.Owned> OWNED = new ArrayList<>();
    /**
     * Must hold exactly the cards in OWNED; apply refills it right after replacing the list, and
     * clear empties both.
     */
    private static final EnumSet<Card> OWNED_SET = EnumSet.noneOf(Card.class);
    /**
     * One entry per skill slot; a null entry is an empty slot.
     */
    private static Card[] skills = new Card[4];
    private static CardType offerType;
    private static final List<Card> OFFER = new ArrayList<>();
    private static boolean offerBlue;
    private static int noSprint, noJump, fastCharge, matchRemaining;

    public static void apply(CardSyncPacket p) {
        level = p.level(); xp = p.xp(); xpNeeded = p.xpNeeded(); pending = p.pending();
        OWNED.clear(); OWNED.addAll(p.owned());
        OWNED_SET.clear();
        for (CardData.Owned o : OWNED) OWNED_SET.add(o.card());
        // Cloned so the slots don't share the packet's array.
        skills = p.skills().clone();
        offerType = p.offerType();
        OFFER.clear(); OFFER.addAll(p.offer());
        offerBlue = p.offerBlue();
    }

    /** Revela a carta obtida na tela de pacote, se ela estiver aberta. */
    public static void reveal(CardRevealPacket p) {
        // The reveal is applied only when the card pack screen is the one currently open;
        // otherwise it is dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof CardPackScreen cp) {
            cp.reveal(Card.byId(p.cardId()),
                    com.zenrolio.bluelocksoccer.cards.CardType.byKey(p.typeKey()), p.gain());
        }
    }

    /** Abre a tela de pacote só com as cartas Wild recebidas. */
    public static void openWildCard(java.util.List<String> ids) {
        java.util.List<Card> cards = new java.util.ArrayList<>();
        // Unknown ids are skipped, and the screen opens only if at least one id resolved to a
        // card.
        for (String s : ids) { Card c = Card.byId(s); if (c != null) cards.add(c); }
        if (!cards.isEmpty()) Minecraft.m_91087_().m_91152_(new CardPackScreen(null, cards));
    }

    public static void status(CardStatusPacket p) {
        noSprint = p.noSprint(); noJump = p.noJump(); fastCharge = p.fastCharge();
    }

    private static String zoneLabel = "";
    public static void zoneLabel(String label) { zoneLabel = label == null ? "" : label; }
    public static String zoneLabel() { return zoneLabel; }

    public static void matchClock(int r) { matchRemaining = r; }

    /** Decrementa os timers de status local a cada tick. */
    public static void clientTick() {
        // Each timer counts ticks down to 0, and the boolean getters below report true while it is
        // above 0.
        if (noSprint > 0) noSprint--;
        if (noJump > 0) noJump--;
        if (fastCharge > 0) fastCharge--;
        // Stops at 1 rather than 0, so the match clock holds at 1 until the next matchClock or
        // clear sets it.
        if (matchRemaining > 1) matchRemaining--;
    }

    public static void clear() {
        pending = 0; xp = 0; level = 0;
        OWNED.clear(); OWNED_SET.clear(); skills = new Card[4];
        offerType = null; OFFER.clear(); offerBlue = false;
        matchRemaining = 0; fastCharge = 0; noJump = 0; noSprint = 0;
        zoneLabel = "";
    }

    public static CardType offerType() { return offerType; }
    public static List<Card> offer() { return OFFER; }

    /**
     * A leftover blue flag is ignored once the offer list is empty.
     */
    public static boolean offerBlue() { return offerBlue && !OFFER.isEmpty(); }

    public static int level() { return level; }
    /** Nível exibido (começa em 1, máximo 20). */
    public static int displayLevel() { return Math.min(20, level + 1); }
    public static int xp() { return xp; }
    public static int xpNeeded() { return xpNeeded; }
    public static int pending() { return pending; }
    public static List<CardData.Owned> owned() { return OWNED; }
    public static boolean has(Card c) { return OWNED_SET.contains(c); }
    /**
     * Slots outside 0..3 return null instead of throwing.
     */
    public static Card skill(int slot) { return slot >= 0 && slot < skills.length ? skills[slot] : null; }
    /** Qual slot de skill contém a carta (-1 se em nenhum). */
    public static int slotOf(Card c) {
        // Compares by identity and returns the first match; passing null returns the first empty
        // slot.
        for (int i = 0; i < skills.length; i++) if (skills[i] == c) return i;
        return -1;
    }

    public static boolean noSprint() { return noSprint > 0; }
    public static boolean noJump() { return noJump > 0; }
    public static boolean fastCharge() { return fastCharge > 0; }
    public static int matchRemaining() { return matchRemaining; }

    public static int stat(CardType t) {
        int s = 0;
        // Example: three owned cards of the type with gains 40, 35 and 30 sum to 105, which is
        // capped to 100.
        for (CardData.Owned o : OWNED) if (o.stat() == t) s += o.gain();
        return Math.min(100, s);
    }

    public static int totalStats() {
        int total = 0;
        // Only PICKABLE types count, and each is already capped at 100 before summing, so two full
        // types plus 90 in a third reach the 190 cap.
        for (CardType t : CardType.PICKABLE) total += stat(t);
        return Math.min(190, total);
    }

    /** Ganho da próxima carta do tipo (0 para SPECIAL). */
    public static int nextGain(CardType t) {
        if (t == CardType.SPECIAL) return 0;
        // The gain depends on both the type's current stat and the overall total.
        return CardData.gainFor(stat(t), totalStats());
    }

    /** Número do próximo pacote deste tipo (passivos já obtidos + 1). */
    public static int packNumber(CardType t) {
        return BlueSequence.passives(OWNED, t) + 1;
    }

    /** Se a próxima carta deste tipo é Blue Sequence. */
    public static boolean nextPackHasBlue(CardType t) {
        return BlueSequence.nextPackHasBlue(OWNED, OWNED_SET, t);
    }

    /** Se o stat do tipo não está no máximo e ainda há carta pickable inédita nele. */
    public static boolean typeAvailable(CardType t) {
        // SPECIAL skips the stat cap check and only needs an unowned card to remain.
        if (t != CardType.SPECIAL && stat(t) >= 100) return false;
        for (Card c : Card.values()) {
            // Skill-rarity cards and quest-only cards never count as available pack cards.
            if (c.type == t && !OWNED_SET.contains(c)
                    && c.rarity != CardRarity.SKILL && !WildCards.QUEST_ONLY.contains(c))
                return true;
        }
        return false;
    }

    public static ResourceLocation texture(Card c) {
        // The texture path is built from the card id.
        return new ResourceLocation("redkey", "textures/gui/cards/" + c.id() + ".png");
    }

    public static ResourceLocation typeTexture(CardType t) {
        return new ResourceLocation("redkey", "textures/gui/cards/type_" + t.key() + ".png");
    }

    public static final ResourceLocation BACK = new ResourceLocation("redkey", "textures/gui/cards/back.png");

    /** Proporção da arte de carta (230:320). */
    public static final int CARD_W = 230, CARD_H = 320;
    public static final int TYPE_H = 288;
}
