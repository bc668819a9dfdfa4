// Stand-in for the host, not the host: Minecraft's particle type (the stand-in never reads particles from text or the network).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {}

    /** Vanilla types carry no codec in the stand-in; the mod's own type overrides this. */
    public Codec<T> m_7652_() { throw new UnsupportedOperationException("no codec for a vanilla particle type in the stand-in"); }
}
