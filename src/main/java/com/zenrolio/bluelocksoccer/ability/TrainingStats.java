package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardEffects;
import com.zenrolio.bluelocksoccer.cards.CardType;

import net.minecraft.world.entity.player.Player;

/**
 * Stats de campo do jogador, derivados da carta equipada, e os bônus
 * de gameplay calculados a partir deles.
 */
public class TrainingStats {

    // Teto de qualquer stat.
    public static final int MAX_STAT = 100;

    /** Stat de drible mínimo para desbloquear a escolha de drible. */
    public static final int DRIBBLE_CHOICE_THRESHOLD = 20;

    /** Cada stat e o atributo da carta de onde ele vem. */
    public enum StatType {
        DRIBBLE(CardType.DRIBBLING),
        TACKLE(CardType.DEFENSE),
        KICK(CardType.OFFENSE),
        /**
         * KICK and POWER both read OFFENSE, so getStat always returns the same value for them.
         */
        POWER(CardType.OFFENSE),
        SPEED(CardType.SPEED),
        PHYSICAL(CardType.DEFENSE),
        TECHNIC(CardType.INTELLIGENCE);

        public final CardType cardType;

        StatType(CardType cardType) {
            this.cardType = cardType;
        }
    }

    /** Nível de stat = valor da carta do jogador ({@link CardData#stat}), multiplicado por
     * {@link CardEffects#statMultiplier} e limitado a {@link #MAX_STAT}. */
    public static int getStat(Player p, StatType type) {
        int v = CardData.stat(p, type.cardType);
        // Only the top is clamped. Example: 60 × 1.25 = 75; 90 × 1.5 = 135 → 100.
        return Math.min(MAX_STAT, Math.round(v * CardEffects.statMultiplier(p)));
    }

    /**
     * A dribble stat of exactly 20 already unlocks the choice.
     */
    public static boolean hasUnlockedDribbleChoice(Player p) {
        return getStat(p, StatType.DRIBBLE) >= DRIBBLE_CHOICE_THRESHOLD;
    }

    // --- Bônus máximos, atingidos com o stat em MAX_STAT ---

    private static final double MAX_TACKLE_RANGE_BONUS = 2.0;
    private static final float MAX_KICK_FORCE_BONUS = 3.0F;
    private static final double MAX_SPEED_BONUS = 0.08;
    private static final float MAX_KNOCKBACK_RESISTANCE_BONUS = 0.3F;
    private static final int MAX_DRIBBLE_COOLDOWN_REDUCTION_TICKS = 6;

    /**
     * At most 1.0 because getStat caps at 100. Example: stat 45 → 0.45.
     */
    private static double ratio(Player p, StatType t) {
        return getStat(p, t) / (double) MAX_STAT;
    }

    /** Tackle — bônus de alcance do roubo de bola. */
    public static double getTackleRangeBonus(Player p) {
        // Example: stat 50 → 2.0 × 0.5 = 1.0 extra range.
        return MAX_TACKLE_RANGE_BONUS * ratio(p, StatType.TACKLE);
    }

    /** Chute — bônus de força do chute. */
    public static float getKickForceBonus(Player p) {
        // Reads POWER, not KICK. Both come from OFFENSE, so the result is the same.
        return MAX_KICK_FORCE_BONUS * (float) ratio(p, StatType.POWER);
    }

    /** Velocidade — bônus em {@code Attributes.MOVEMENT_SPEED} (ver {@link TrainingStatsEffects}). */
    public static double getSpeedBonus(Player p) {
        return MAX_SPEED_BONUS * ratio(p, StatType.SPEED);
    }

    /** Física — resistência a knockback ({@code Attributes.KNOCKBACK_RESISTANCE}). */
    public static float getKnockbackResistanceBonus(Player p) {
        return MAX_KNOCKBACK_RESISTANCE_BONUS * (float) ratio(p, StatType.PHYSICAL);
    }

    /**
     * Técnica — redução (em ticks) do cooldown de drible.
     */
    public static int getTechnicDribbleCooldownReduction(Player p) {
        // Rounds to whole ticks. Example: stat 50 → 3 ticks; stat 8 → 0.48 → 0.
        return Math.round(MAX_DRIBBLE_COOLDOWN_REDUCTION_TICKS * (float) ratio(p, StatType.TECHNIC));
    }
}
