/*
 * Registers one parametric particle type under the "redkey" namespace and defines named presets
 * that pair an FxShape with an EgoPalette color, an alpha, a size and a lifetime. Each preset is
 * built once, when the class initialises, through EgoFxOptions.of, which clamps the values and
 * wraps the resulting immutable options. Callers either pass a preset's options straight to a
 * particle spawn or derive a recolored or resized copy from it. The EGO_FX type carries those
 * options through the codec, command-text and network paths defined in EgoFxOptions.
 */
package com.zenrolio.bluelocksoccer.registry;

import com.zenrolio.bluelocksoccer.vfx.EgoFxOptions;
import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.FxShape;
import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    /**
     * Nothing here exists in the game registry until this register is attached to the mod event
     * bus, so the RegistryObject fields below stay unresolved until then.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "redkey");

    /** Parametric particle type whose shape, color, size and lifetime travel in {@link EgoFxOptions}. */
    public static final RegistryObject<ParticleType<EgoFxOptions>> EGO_FX = PARTICLE_TYPES.register(
            "ego_fx", () -> new ParticleType<>(true, EgoFxOptions.DESERIALIZER) {
                @Override
                public Codec<EgoFxOptions> m_7652_() {
                    return EgoFxOptions.CODEC;
                }
            });

    /**
     * The arguments after the palette color are alpha, size and lifetime. They are clamped like
     * any other options, so a size above 8 or a lifetime below 1 would be corrected without
     * notice.
     */
    public static final Preset RIGHT_SHOT_SPARK = preset(FxShape.RIN_WAVE, EgoPalette.RIN,
            0.85F, 0.38F, 8);
    public static final Preset DEVOUR_BURST = preset(FxShape.BAROU_CROWN, EgoPalette.BAROU,
            0.80F, 0.26F, 8);
    public static final Preset PREDATOR_BREAK_TRAIL = preset(FxShape.PREDATOR_CLAW, EgoPalette.PREDATOR,
            0.80F, 0.30F, 8);
    public static final Preset DRIBLE_CORTE_SLASH = preset(FxShape.BAROU_CUT, EgoPalette.BAROU,
            0.85F, 0.34F, 7);
    public static final Preset METAVISION_MARK = preset(FxShape.META_HEX, EgoPalette.ISAGI,
            0.80F, 0.28F, 10);
    public static final Preset ISAGI_SPACE = preset(FxShape.FIELD_CHEVRON, EgoPalette.ISAGI,
            0.85F, 0.30F, 8);
    public static final Preset ISAGI_DIRECT = preset(FxShape.STRIKE_HEAD, EgoPalette.ISAGI,
            0.90F, 0.34F, 7);
    public static final Preset ZOMBIE_PURPLE = preset(FxShape.OOZE_WISP, EgoPalette.LORENZO,
            0.80F, 0.32F, 10);
    /**
     * ACE_EATER keeps its particle alive for 22, far longer than the 7 to 10 used by the other
     * presets.
     */
    public static final Preset ACE_EATER = preset(FxShape.ACE_EATER, EgoPalette.ACE_TEETH,
            0.90F, 0.40F, 22);
    public static final Preset SNUFFY_GREEN = preset(FxShape.SPARK, EgoPalette.SNUFFY,
            0.80F, 0.26F, 8);
    public static final Preset SAE_PINK = preset(FxShape.PUPPET_STRINGS, EgoPalette.SAE,
            0.85F, 0.32F, 10);
    public static final Preset NAGI_PURPLE = preset(FxShape.NAGI_RHOMB, EgoPalette.NAGI,
            0.85F, 0.32F, 10);
    public static final Preset DEVOUR_RED = preset(FxShape.FANG, EgoPalette.DEVOUR,
            0.90F, 0.32F, 8);
    public static final Preset BACHIRA_GOLD = preset(FxShape.SPARK, EgoPalette.BACHIRA,
            0.85F, 0.26F, 8);
    public static final Preset KUNIGAMI_ORANGE = preset(FxShape.SPARK, EgoPalette.KUNIGAMI,
            0.85F, 0.26F, 8);
    /**
     * The only preset with alpha below 0.8 (0.55), and it uses the neutral palette color.
     */
    public static final Preset BALL_KICK_BURST = preset(FxShape.IMPACT_PUFF, EgoPalette.NEUTRAL,
            0.55F, 0.24F, 7);
    public static final Preset CHIGIRI_CRIMSON = preset(FxShape.SPEED_STREAK, EgoPalette.CHIGIRI,
            0.85F, 0.34F, 7);
    public static final Preset SHIDOU_PINK = preset(FxShape.DEMON_HORNS, EgoPalette.SHIDOU,
            0.85F, 0.32F, 8);
    public static final Preset AIKU_RED = preset(FxShape.SERPENT, EgoPalette.AIKU,
            0.85F, 0.34F, 10);
    public static final Preset REO_PURPLE = preset(FxShape.REO_GEM, EgoPalette.REO,
            0.85F, 0.30F, 10);
    public static final Preset KARASU_PINK = preset(FxShape.SPARK, EgoPalette.KARASU,
            0.85F, 0.26F, 8);
    public static final Preset CONFRONTO_RING = preset(FxShape.RING, EgoPalette.HERO_GOLD,
            0.90F, 0.42F, 8);
    public static final Preset NESS_LILAC = preset(FxShape.NESS_SPARKLE, EgoPalette.NESS,
            0.90F, 0.30F, 9);

    /**
     * Converts the packed 0xRRGGBB color to float channels through EgoFxOptions.of; for example, a
     * color of 0x336699 becomes red 0.2, green 0.4 and blue 0.6.
     */
    private static Preset preset(final FxShape shape, final int color, final float alpha,
                                 final float size, final int lifetime) {
        return new Preset(EgoFxOptions.of(shape, color, alpha, size, lifetime));
    }

    /** Ergonomic constants for known effects; every override creates a fresh immutable options value. */
    public static final class Preset {
        /**
         * The one options value this preset stands for; it is never reassigned, and the derive
         * methods below leave it untouched.
         */
        private final EgoFxOptions options;

        private Preset(final EgoFxOptions options) {
            this.options = options;
        }

        /**
         * Returns the same instance on every call, which is harmless because the record cannot be
         * changed.
         */
        public EgoFxOptions get() {
            return options;
        }

        /**
         * Swaps only the color. For example, DEVOUR_RED.colored(EgoPalette.AIKU) keeps the FANG
         * shape, alpha 0.90, size 0.32 and lifetime 8.
         */
        public EgoFxOptions colored(final int rgb) {
            return options.withColor(rgb);
        }

        /**
         * Swaps only the size, clamped to 0.01–8.0, so sized(20F) yields size 8.0 with everything
         * else taken from the preset.
         */
        public EgoFxOptions sized(final float size) {
            return options.withSize(size);
        }

        public FxShape shape() {
            return options.shape();
        }
    }
}
