/*
 * Holds the packed 0xRRGGBB colors used by the mod's particle effects, maps lowercase character
 * keys to those colors, and derives shades from them. deep darkens a color by scaling every
 * channel, and bright mixes it toward white. ramp joins the two through the base color, so one
 * float picks a point from dark through base to light. blend and scale read only the three low
 * bytes and return a color with no alpha byte, ready for EgoFxOptions.of or
 * ModParticles.Preset.colored.
 */
package com.zenrolio.bluelocksoccer.vfx;

import net.minecraft.util.Mth;

/** EGO colors per character, plus helpers to darken, brighten and blend them. */
public final class EgoPalette {
    /**
     * These values carry no alpha byte; EgoFxOptions.of reads red from bits 16–23, green from bits
     * 8–15 and blue from bits 0–7.
     */
    public static final int RIN = 0x3DE0BF;          // cyan
    public static final int BAROU = 0xC41F1F;        // crimson
    public static final int PREDATOR = 0x2FBF4F;     // predator green
    public static final int ISAGI = 0x84D94B;
    public static final int LORENZO = 0x7829B5;      // zombie purple
    public static final int SNUFFY = 0x40D959;       // toxic green
    public static final int SAE = 0xF266BF;          // puppet pink
    public static final int NAGI = 0x6B4FD9;         // tactical purple
    public static final int DEVOUR = 0xE61515;       // predator red
    public static final int BACHIRA = 0xF6D34E;      // samba gold
    public static final int KUNIGAMI = 0xFF8C1A;     // grappler orange
    public static final int CHIGIRI = 0xE61F4D;      // speed crimson
    public static final int SHIDOU = 0xFF9ED2;       // devil pink
    public static final int AIKU = 0xE03C31;         // assassin red
    public static final int REO = 0x9959E6;          // sniper purple
    public static final int KARASU = 0xF2338C;       // rebel pink-red
    public static final int HERO_GOLD = 0xFFD973;    // Confronto golden flash
    public static final int ACE_TEETH = 0xF5C518;    // orange teeth
    public static final int NESS = 0xE673BF;         // bright lilac
    public static final int KAISER = 0x79D9FF;       // sky blue
    public static final int OTOYA = 0x6C4DCC;        // deep blue-violet
    public static final int KIYORA = 0xF2D35E;       // golden yellow
    public static final int HIORI = 0x50C9F5;        // aqua ribbons
    public static final int KURONA = 0x4AA9E8;       // ice blue
    public static final int ZANTETSU = 0xC7F2FF;     // ice
    public static final int RAICHI = 0xF1A51B;
    public static final int TOKIMITSU = 0x9D6D63;
    public static final int CHARLES = 0xD58BFA;      // empathy lilac
    public static final int GAGAMARU = 0xE4A64B;     // greed gold
    public static final int LOKI = 0xF5D5FF;         // hypnotic violet-pink
    public static final int PRINCE = 0xB6F0FF;       // iron blue-white
    public static final int NOEL_NOA = 0xD9DCE7;
    public static final int LAVINHO = 0xF4CF3D;      // Place Joga gold
    public static final int YUKIMIYA = 0x70A8FF;     // spirit blue
    public static final int HUGO = 0xE0A83A;         // Chaos warm gold
    public static final int NEL_ISAGI = 0x2E7BFF;
    public static final int KUNIGAMI_WILD = 0xFFC22E;
    public static final int NEL_RIN = 0x19D6B8;
    public static final int NEL_BACHIRA = 0xF6C63A;
    public static final int NEL_REO = 0x7B3FE0;
    public static final int NEL_CHIGIRI = 0xE8456B;
    public static final int NEL_YUKIMIYA = 0x4FA3FF;
    public static final int NEL_BAROU = 0xD01818;
    public static final int KURONA_U20 = 0x2E86FF;
    public static final int NEL_IGARASHI = 0xE8B53A; // absolute echo gold
    public static final int NEL_HIORI = 0x7FE3FF;    // aura blue
    public static final int ARYU = 0xE3A8F0;
    public static final int NEL_NAGI = 0xE6F2FF;
    public static final int NIKO = 0x9ADCFF;         // special-ghost blue
    public static final int NEUTRAL = 0xE8EEF5;

    private EgoPalette() {
    }

    /**
     * Matching is exact and case-sensitive, so "Rin" or " rin" fall to the default; null and
     * unknown keys both give NEUTRAL.
     */
    public static int character(final String key) {
        if (key == null) {
            return NEUTRAL;
        }
        // PREDATOR, DEVOUR, HERO_GOLD and ACE_TEETH have no key in this switch and can be reached
        // only by name.
        return switch (key) {
            case "rin" -> RIN;
            case "barou" -> BAROU;
            case "isagi" -> ISAGI;
            case "lorenzo" -> LORENZO;
            case "snuffy" -> SNUFFY;
            case "sae" -> SAE;
            case "nagi" -> NAGI;
            case "aiku" -> AIKU;
            case "bachira" -> BACHIRA;
            case "kunigami" -> KUNIGAMI;
            case "chigiri" -> CHIGIRI;
            case "shidou" -> SHIDOU;
            case "reo" -> REO;
            case "karasu" -> KARASU;
            case "ness" -> NESS;
            case "kaiser" -> KAISER;
            case "otoya" -> OTOYA;
            case "kiyora" -> KIYORA;
            case "hiori" -> HIORI;
            case "kurona" -> KURONA;
            case "zantetsu" -> ZANTETSU;
            case "raichi" -> RAICHI;
            case "tokimitsu" -> TOKIMITSU;
            case "charles" -> CHARLES;
            case "gagamaru" -> GAGAMARU;
            case "loki" -> LOKI;
            case "prince" -> PRINCE;
            case "noel_noa" -> NOEL_NOA;
            case "lavinho" -> LAVINHO;
            case "yukimiya" -> YUKIMIYA;
            case "hugo" -> HUGO;
            case "niko" -> NIKO;
            case "nel_isagi" -> NEL_ISAGI;
            case "nel_nagi" -> NEL_NAGI;
            case "kunigami_wild" -> KUNIGAMI_WILD;
            case "nel_rin" -> NEL_RIN;
            case "nel_bachira" -> NEL_BACHIRA;
            case "nel_reo" -> NEL_REO;
            case "nel_chigiri" -> NEL_CHIGIRI;
            case "nel_yukimiya" -> NEL_YUKIMIYA;
            case "nel_barou" -> NEL_BAROU;
            case "kurona_u20" -> KURONA_U20;
            case "nel_igarashi" -> NEL_IGARASHI;
            case "nel_hiori" -> NEL_HIORI;
            case "aryu" -> ARYU;
            default -> NEUTRAL;
        };
    }

    /**
     * Multiplies each channel by 0.52, so a channel of 200 becomes 104 and 255 becomes 133 (132.6
     * rounded).
     */
    public static int deep(final int rgb) {
        return scale(rgb, 0.52F);
    }

    /**
     * Moves each channel 55% of the way to white: a channel of 100 becomes round(100 + 155 × 0.55)
     * = round(185.25) = 185.
     */
    public static int bright(final int rgb) {
        return blend(rgb, 0xFFFFFF, 0.55F);
    }

    /**
     * t is clamped to 0–1; t = 0 gives deep(mid), 0.5 gives mid and 1 gives bright(mid). Each half
     * rescales its part of t to 0–1, so t = 0.25 becomes blend(deep(mid), mid, 0.5), halfway
     * between dark and base.
     */
    public static int ramp(final int mid, final float t) {
        final float c = Mth.m_14036_(t, 0.0F, 1.0F);
        return c < 0.5F
                ? blend(deep(mid), mid, c * 2.0F)
                : blend(mid, bright(mid), (c - 0.5F) * 2.0F);
    }

    /**
     * Interpolates each channel linearly with t clamped to 0–1. Every result lies between two
     * values in 0–255, so no further clamp is needed. For example, blend(0x000000, 0xFFFFFF, 0.5)
     * gives round(127.5) = 128 per channel, or 0x808080.
     */
    public static int blend(final int a, final int b, final float t) {
        final float f = Mth.m_14036_(t, 0.0F, 1.0F);
        final int ar = (a >> 16) & 0xFF;
        final int ag = (a >> 8) & 0xFF;
        final int ab = a & 0xFF;
        final int br = (b >> 16) & 0xFF;
        final int bg = (b >> 8) & 0xFF;
        final int bb = b & 0xFF;
        int r = Math.round(ar + (br - ar) * f);
        int g = Math.round(ag + (bg - ag) * f);
        int bl = Math.round(ab + (bb - ab) * f);
        // The masks above drop any bits above 24 in either input, so the result never carries an
        // alpha byte.
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Unlike blend, this clamps each channel, because a factor above 1 can push it past 255: 200 ×
     * 1.5 = 300 is held at 255, and a negative factor gives 0.
     */
    public static int scale(final int rgb, final float factor) {
        int r = Mth.m_14045_(Math.round(((rgb >> 16) & 0xFF) * factor), 0, 255);
        int g = Mth.m_14045_(Math.round(((rgb >> 8) & 0xFF) * factor), 0, 255);
        int b = Mth.m_14045_(Math.round((rgb & 0xFF) * factor), 0, 255);
        return (r << 16) | (g << 8) | b;
    }
}
