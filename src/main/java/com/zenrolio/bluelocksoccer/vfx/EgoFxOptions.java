/*
 * Carries the per-spawn data for the EGO_FX particle: a shape, RGBA channels, a size and a
 * lifetime. The compact constructor is the final gate that forces every value into range, and the
 * of factories, the codec, the text parser and the network reader all build instances through it.
 * Output goes through the codec, the buffer writer and the command string, and each has a decoder
 * below that reads the same fields in the same order. withColor and withSize return new instances
 * rather than changing this one.
 */
package com.zenrolio.bluelocksoccer.vfx;

import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

/**
 * Parametric particle data: shape, RGBA color, size and lifetime, all clamped to valid ranges.
 */
public record EgoFxOptions(
        FxShape shape, float red, float green, float blue, float alpha, float size, int lifetime
) implements ParticleOptions {
    /**
     * A null shape falls back to SPARK. Channels and alpha are clamped to 0–1, size to 0.01–8.0
     * and lifetime to 1–100, so a lifetime of 250 becomes 100 and 0 becomes 1.
     */
    public EgoFxOptions {
        if (shape == null) {
            shape = FxShape.SPARK;
        }
        red = bounded(red, 0.0F, 1.0F);
        green = bounded(green, 0.0F, 1.0F);
        blue = bounded(blue, 0.0F, 1.0F);
        alpha = bounded(alpha, 0.0F, 1.0F);
        size = bounded(size, 0.01F, 8.0F);
        lifetime = Math.max(1, Math.min(100, lifetime));
    }

    private static float bounded(final float value, final float minimum, final float maximum) {
        // Non-finite values are replaced by the minimum rather than clamped, so a NaN size becomes
        // 0.01 and a NaN alpha becomes 0.
        return Float.isFinite(value) ? Mth.m_14036_(value, minimum, maximum) : minimum;
    }

    public static final Codec<EgoFxOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("shape").forGetter(options -> options.shape.ordinal()),
            Codec.FLOAT.fieldOf("r").forGetter(EgoFxOptions::red),
            Codec.FLOAT.fieldOf("g").forGetter(EgoFxOptions::green),
            Codec.FLOAT.fieldOf("b").forGetter(EgoFxOptions::blue),
            Codec.FLOAT.fieldOf("a").forGetter(EgoFxOptions::alpha),
            Codec.FLOAT.fieldOf("size").forGetter(EgoFxOptions::size),
            Codec.INT.fieldOf("lifetime").forGetter(EgoFxOptions::lifetime)
    ).apply(instance, (shape, r, g, b, a, size, lifetime) ->
            of(shape, r, g, b, a, size, lifetime)));

    public static final ParticleOptions.Deserializer<EgoFxOptions> DESERIALIZER =
            new ParticleOptions.Deserializer<>() {
        @Override
        public EgoFxOptions m_5739_(final ParticleType<EgoFxOptions> type, final StringReader reader)
                throws CommandSyntaxException {
            // Command text follows the type id, with each field preceded by one space and in the
            // order the string form below writes them, for example " 3 1.0 0.5 0.0 0.8 0.3 10".
            reader.expect(' ');
            int shape = reader.readInt();
            reader.expect(' ');
            float r = reader.readFloat();
            reader.expect(' ');
            float g = reader.readFloat();
            reader.expect(' ');
            float b = reader.readFloat();
            reader.expect(' ');
            float a = reader.readFloat();
            reader.expect(' ');
            float size = reader.readFloat();
            reader.expect(' ');
            int lifetime = reader.readInt();
            return of(shape, r, g, b, a, size, lifetime);
        }

        @Override
        public EgoFxOptions m_6507_(final ParticleType<EgoFxOptions> type,
                                    final FriendlyByteBuf buffer) {
            // Reads in exactly the order the buffer writer below writes: one byte for the shape,
            // five floats, then the lifetime. Changing either side alone corrupts every field that
            // follows.
            return of(buffer.readByte(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                    buffer.readFloat(), buffer.readFloat(), buffer.m_130242_());
        }
    };

    public static EgoFxOptions of(final int shapeOrdinal, final float red, final float green,
                                  final float blue, final float alpha, final float size,
                                  final int lifetime) {
        // Values are clamped here and again in the constructor. The lifetime gets only its lower
        // bound here and its cap of 100 from the constructor.
        return new EgoFxOptions(FxShape.byOrdinal(shapeOrdinal),
                Mth.m_14036_(red, 0.0F, 1.0F), Mth.m_14036_(green, 0.0F, 1.0F),
                Mth.m_14036_(blue, 0.0F, 1.0F), Mth.m_14036_(alpha, 0.0F, 1.0F),
                Mth.m_14036_(size, 0.01F, 8.0F), Math.max(1, lifetime));
    }

    public static EgoFxOptions of(final FxShape shape, final int rgb, final float alpha,
                                  final float size, final int lifetime) {
        // Unpacks 0xRRGGBB, and any bits above 24 are masked off. For rgb 0x336699 the channels
        // are 51, 102 and 153, which give 0.2, 0.4 and 0.6.
        return of(shape.ordinal(), ((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F, alpha, size, lifetime);
    }

    public EgoFxOptions withColor(final int rgb) {
        return of(shape, rgb, alpha, size, lifetime);
    }

    public EgoFxOptions withSize(final float newSize) {
        // Keeps every other field and clamps the new size, so withSize(0F) yields 0.01.
        return new EgoFxOptions(shape, red, green, blue, alpha, Mth.m_14036_(newSize, 0.01F, 8.0F),
                lifetime);
    }

    @Override
    public ParticleType<?> m_6012_() {
        // Resolves through the RegistryObject in ModParticles, which ties these options to the
        // type they belong to.
        return ModParticles.EGO_FX.get();
    }

    @Override
    public void m_7711_(final FriendlyByteBuf buffer) {
        buffer.writeByte(shape.ordinal());
        buffer.writeFloat(red);
        buffer.writeFloat(green);
        buffer.writeFloat(blue);
        buffer.writeFloat(alpha);
        buffer.writeFloat(size);
        buffer.m_130130_(lifetime);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps a dot as the decimal separator, so the parser above can read the
        // string back. With two decimals a round trip loses precision: red 0.337 comes back as
        // 0.34.
        return String.format(Locale.ROOT, "redkey:ego_fx %d %.2f %.2f %.2f %.2f %.2f %d",
                shape.ordinal(), red, green, blue, alpha, size, lifetime);
    }
}
