/*
 * Names the character styles of the EGO effects and converts between a style and its lowercase
 * key, its ordinal id, its palette colour and the shape of an EgoFxOptions particle; lookups with
 * no match fall back to NONE instead of failing.
 */
package com.zenrolio.bluelocksoccer.vfx;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;

public enum EgoStyle {
    NONE,
    RIN,
    BAROU,
    ISAGI,
    LORENZO,
    SNUFFY,
    SAE,
    NAGI,
    AIKU,
    BACHIRA,
    KUNIGAMI,
    CHIGIRI,
    SHIDOU,
    REO,
    KARASU,
    NESS,
    KAISER,
    OTOYA,
    KIYORA,
    HIORI,
    KURONA,
    ZANTETSU,
    RAICHI,
    TOKIMITSU,
    CHARLES,
    GAGAMARU,
    LOKI,
    PRINCE,
    NOEL_NOA,
    LAVINHO,
    YUKIMIYA,
    HUGO,
    NIKO,
    NEL_ISAGI,
    NEL_NAGI,
    KUNIGAMI_WILD,
    NEL_RIN,
    NEL_BACHIRA,
    NEL_REO,
    NEL_CHIGIRI,
    NEL_YUKIMIYA,
    NEL_BAROU,
    KURONA_U20,
    NEL_IGARASHI,
    NEL_HIORI,
    ARYU;

    public String key() {
        // Locale.ROOT keeps the lowercasing the same whatever the default locale is, so keys
        // compare equal on every machine.
        return name().toLowerCase(Locale.ROOT);
    }

    public int color() {
        return EgoPalette.character(key());
    }

    public static EgoStyle fromKey(String key) {
        for (EgoStyle style : values()) {
            // A linear scan; a null or unknown key matches nothing and yields NONE.
            if (style.key().equals(key)) {
                return style;
            }
        }
        return NONE;
    }

    public static EgoStyle fromId(int id) {
        // Ids are ordinals, so reordering the constants changes what each id means; out-of-range
        // ids give NONE.
        return id >= 0 && id < values().length ? values()[id] : NONE;
    }

    public static EgoStyle fromParticle(ParticleOptions particle) {
        if (!(particle instanceof EgoFxOptions fx)) {
            return NONE;
        }

        // Only character-specific shapes map to a style; generic ones such as SPARK, FLARE, RING
        // and IMPACT_PUFF fall to default.
        return switch (fx.shape()) {
    case RIN_WAVE, PREDATOR_CLAW -> RIN;
    case BAROU_CROWN, BAROU_CUT, FANG -> BAROU;
    case META_HEX, FIELD_CHEVRON, STRIKE_HEAD -> ISAGI;
    case OOZE_WISP, ACE_EATER -> LORENZO;
    case PUPPET_STRINGS -> SAE;
    case NAGI_RHOMB -> NAGI;
    case SERPENT -> AIKU;
    case SPEED_STREAK -> CHIGIRI;
    case DEMON_HORNS -> SHIDOU;
    case REO_GEM -> REO;
    case NESS_SPARKLE -> NESS;
    default -> NONE;
};
    }
}
