/*
 * Lists the stat categories that cards belong to, each with a translated stat name and an RGB
 * color, and finds a type from its lowercase key.
 */
package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.Locale;

import javax.annotation.Nullable;

public enum CardType {
    DEFENSE(Lang.pt("Defesa"), 0x4F7BFF),
    SPEED(Lang.pt("Velocidade"), 0x55E0FF),
    OFFENSE(Lang.pt("Força"), 0xFF5A4F),
    INTELLIGENCE(Lang.pt("Visão"), 0xC07BFF),
    DRIBBLING(Lang.pt("Drible"), 0x6BE36B),
    /** NUNCA aparece na rolagem normal. */
    SPECIAL(Lang.pt("Especial"), 0xFFB238);

    public final String statName;
    public final int color;

    CardType(String statName, int color) {
        this.statName = statName;
        this.color = color;
    }

    /** Status escolhíveis na UI (sem SPECIAL). */
    public static final CardType[] PICKABLE = {DEFENSE, SPEED, OFFENSE, INTELLIGENCE, DRIBBLING};

    /**
     * Lowercases the enum name with Locale.ROOT, so DEFENSE gives "defense" whatever the server
     * locale is; byKey matches against this exact form.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Tem pelo menos uma carta cadastrada neste status? */
    public boolean hasCards() {
        // Scans every Card in turn. CardRoller.canPick refuses a stat when this returns false.
        for (Card c : Card.values()) {
            if (c.type == this) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static CardType byKey(String key) {
        for (CardType t : values()) {
            if (t.key().equals(key)) {
                return t;
            }
        }
        // An unknown key gives null, and so does a null key, since equals(null) is false, so
        // callers must handle a missing type.
        return null;
    }
}
