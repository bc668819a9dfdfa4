package com.zenrolio.bluelocksoccer.cards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mantém a ORDEM das cartas SKILL (azuis) em cada eixo. Cada eixo tem uma lista de passos; um passo
 * só é oferecido quando o jogador já tem as azuis anteriores do eixo e passivas suficientes do mesmo
 * eixo. Eixos sem entrada em {@code STEPS} não têm sequência.
 */
public final class BlueSequence {

    /**
     * fresh lists the cards this step adds. carry also re-offers untaken cards from earlier steps.
     */
    private record Step(List<Card> fresh, boolean carry) {}

    private static Step s(boolean carry, Card... cards) {
        return new Step(List.of(cards), carry);
    }

    // Passos de cada eixo em ordem; carry = também oferece cartas de passos anteriores ainda não pegas.
    private static final Map<CardType, List<Step>> STEPS = Map.of(
            CardType.SPEED, List.of(
                    s(false, Card.JUGGLE),
                    s(false, Card.LEFT_STEPOVER, Card.RIGHT_STEPOVER),
                    s(true, Card.LEFT_MACH_CUT_IN, Card.RIGHT_MACH_CUT_IN),
                    s(true, Card.HIGH_SPEED_DASH)),
            CardType.DEFENSE, List.of(
                    s(false, Card.UNYIELDING_WILL),
                    s(false, Card.CLEAR_SHOT, Card.DAZING_CLASH),
                    s(true, Card.TACKLE_TRAP, Card.STANDING_TACKLE),
                    s(false, Card.DEFENDER_INSTINCT)),
            CardType.OFFENSE, List.of(
                    s(false, Card.HEADER),
                    s(false, Card.RABONA, Card.BICYCLE_KICK),
                    s(true, Card.STRONG_KICK, Card.GRASSCUTTER_SHOT),
                    s(true, Card.CHOP_SHOT)),
            CardType.INTELLIGENCE, List.of(
                    s(false, Card.BALL_LEAP),
                    s(false, Card.BACK_TRAP, Card.ANTONY_SPIN),
                    s(true, Card.BODY_FEINT_LEFT, Card.BODY_FEINT_RIGHT),
                    s(true, Card.OFF_BALL_MOVEMENT)),
            CardType.DRIBBLING, List.of(
                    s(false, Card.LEFT_CHOP, Card.RIGHT_CHOP),
                    s(true, Card.HEEL_FLICK, Card.SCISSORS),
                    s(true, Card.ROULETTE, Card.MONSTER_TRAP),
                    s(true, Card.NUTMEG)));

    /** Tamanho da oferta do eixo: 5 em DEFENSE, 4 nos outros. */
    public static int offerSize(CardType type) {
        return type == CardType.DEFENSE ? 5 : 4;
    }

    // Passivas do eixo exigidas antes de cada passo (índice = azuis do eixo já pegas).
    private static final int[] AFTER_PASSIVES = {1, 4, 7, 10};

    /** Passivas desse eixo já pegas (carta ≠ SKILL). */
    public static int passives(Collection<CardData.Owned> owned, CardType type) {
        int n = 0;
        // Passives are counted by the stat they were taken under, while blues are counted by the
        // card's own type.
        for (CardData.Owned o : owned) if (o.stat() == type && o.card().rarity != CardRarity.SKILL) n++;
        return n;
    }

    private static int blues(Collection<CardData.Owned> owned, CardType type) {
        int n = 0;
        for (CardData.Owned o : owned) if (o.card().type == type && o.card().rarity == CardRarity.SKILL) n++;
        return n;
    }

    /** As cartas azuis que entram no pack agora (vazio se nenhuma). Começa no passo indicado pelas
     *  azuis já pegas e para no primeiro passo cujas passivas exigidas ainda não foram atingidas. */
    public static List<Card> due(Collection<CardData.Owned> owned, Set<Card> has, CardType type) {
        List<Step> steps = STEPS.get(type);
        if (steps == null) return List.of();
        int passives = passives(owned, type);
        // Owning k blues skips the first k steps, whichever blues they were. Every step list may
        // have at most 4 steps, the length of AFTER_PASSIVES, or the index runs past it.
        for (int k = blues(owned, type); k < steps.size(); k++) {
            // For example, 1 blue with 3 passives stops here, because step 1 needs 4.
            if (passives < AFTER_PASSIVES[k]) break; // passivas insuficientes para este passo
            List<Card> out = new ArrayList<>();
            // If every card of a step is already held and carry is false, the loop moves on to the
            // next step.
            for (Card c : steps.get(k).fresh()) if (!has.contains(c)) out.add(c);
            if (steps.get(k).carry()) { // inclui também as anteriores ainda não pegas (em ordem)
                // Earlier leftovers are appended after the step's own cards in step order. The
                // contains check keeps duplicates out.
                for (int j = 0; j < k; j++) for (Card c : steps.get(j).fresh())
                    if (!has.contains(c) && !out.contains(c)) out.add(c);
            }
            // For example, SPEED holding JUGGLE and LEFT_STEPOVER with 7 passives gets both Mach
            // Cut-Ins plus RIGHT_STEPOVER.
            if (!out.isEmpty()) return out; // primeiro passo com cartas a oferecer
        }
        return List.of();
    }

    /** Sai alguma azul no próximo pack desse eixo? Conta com uma passiva a mais que as atuais. */
    public static boolean nextPackHasBlue(Collection<CardData.Owned> owned, Set<Card> has, CardType type) {
        List<Step> steps = STEPS.get(type);
        if (steps == null) return false;
        int k = blues(owned, type);
        // For example, 1 blue with 3 passives gives 3 + 1 >= 4, so true. Unlike due, this ignores
        // which cards are already held.
        return k < steps.size() && passives(owned, type) + 1 >= AFTER_PASSIVES[k];
    }

    private BlueSequence() {}
}
