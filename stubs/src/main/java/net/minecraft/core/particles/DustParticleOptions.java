// Stand-in for the host, not the host: Minecraft's coloured dust particle options.
package net.minecraft.core.particles;

import java.util.Locale;

import org.joml.Vector3f;

/**
 * Writes nothing to the network, unlike Minecraft, which writes colour and scale.
 */
public class DustParticleOptions implements ParticleOptions {
    public static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>(false, null);

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01F, Math.min(scale, 4.0F));
    }

    @Override public ParticleType<DustParticleOptions> m_6012_() { return TYPE; }
    @Override public String m_5942_() { return String.format(Locale.ROOT, "minecraft:dust %.2f %.2f %.2f %.2f", color.x, color.y, color.z, scale); }
}
