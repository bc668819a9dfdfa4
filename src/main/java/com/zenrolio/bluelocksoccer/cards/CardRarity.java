/*
 * Defines card rarities, each with a translated label, an RGB display color and a pack draw
 * weight.
 */
package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.util.Lang;

public enum CardRarity {
    COMMON(Lang.pt("Comum"), 0xB8B8B8, 55),
    RARE(Lang.pt("Rara"), 0x47D16A, 30),
    SKILL(Lang.pt("Habilidade"), 0x3D7BFF, 15),
    /**
     * EPIC and LEGENDARY have weight 0, so the weighted draw gives them the default 20, which is
     * more than SKILL's 15.
     */
    EPIC(Lang.pt("Épica"), 0xA65CFF, 0),
    LEGENDARY(Lang.pt("Lendária"), 0xFFAA2B, 0);

    public final String label;
    public final int color;
    /** Peso do sorteio do pacote; 0 = peso padrão (20). */
    public final int weight;

    CardRarity(String label, int color, int weight) {
        this.label = label;
        this.color = color;
        this.weight = weight;
    }
}
