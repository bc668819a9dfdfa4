/*
 * Lists the sprite families of the EGO particle effects together with per-shape render traits:
 * flatness, spin speed and random roll.
 */
package com.zenrolio.bluelocksoccer.vfx;

import net.minecraft.util.Mth;

/**
 * Sprite families for the shared EGO ability FX. Order matters because shapes
 * are looked up by ordinal.
 */
public enum FxShape {
    SPARK,
    FLARE,
    RING,
    IMPACT_PUFF,
    RIN_WAVE,
    BAROU_CROWN,
    BAROU_CUT,
    PREDATOR_CLAW,
    META_HEX,
    FIELD_CHEVRON,
    STRIKE_HEAD,
    OOZE_WISP,
    ACE_EATER,
    PUPPET_STRINGS,
    NAGI_RHOMB,
    FANG,
    SPEED_STREAK,
    DEMON_HORNS,
    SERPENT,
    REO_GEM,
    NESS_SPARKLE;

    private static final FxShape[] VALUES = values();
    /**
     * One less than the 21 shapes, so 20, the last shape's ordinal.
     */
    public static final int SPRITE_DIVISOR = VALUES.length - 1;

    public static FxShape byOrdinal(int ordinal) {
        // Out-of-range ordinals are clamped to the first or last shape instead of throwing.
        return VALUES[Mth.m_14045_(ordinal, 0, VALUES.length - 1)];
    }

    public boolean isFlat() {
        return this == RING;
    }

    public float spinSpeed() {
        // Only RING, FLARE and NESS_SPARKLE spin; every other shape returns 0.
        return switch (this) {
            case RING -> 0.012F;
            case FLARE -> 0.028F;
            case NESS_SPARKLE -> 0.040F;
            default -> 0F;
        };
    }

    public boolean randomRoll() {
        return switch (this) {
            case SPARK, FLARE, IMPACT_PUFF, NESS_SPARKLE -> true;
            default -> false;
        };
    }
}
