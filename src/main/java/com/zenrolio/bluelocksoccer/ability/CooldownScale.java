package com.zenrolio.bluelocksoccer.ability;

/**
 * Escala o cooldown base das habilidades para a faixa 200–400 ticks: bases entre 1 e 399
 * viram 200 + base/2; valores fora dessa faixa ficam intocados.
 */
public final class CooldownScale {
    /** Piso da escala (10s). */
    public static final int MIN_TICKS = 200;
    /** Teto da escala (20s); bases a partir daqui não são escaladas. */
    public static final int MAX_TICKS = 400;

    private CooldownScale() {}

    /**
     * For example, 280 becomes 340, 160 becomes 280, 1 becomes 200 and 399 stays 399; every scaled
     * result is below 400.
     */
    public static int of(int baseTicks) {
        if (baseTicks <= 0 || baseTicks >= MAX_TICKS) return baseTicks; // fora da faixa: intocado
        return MIN_TICKS + baseTicks / 2;
    }
}
