// Stand-in for the host, not the host: Minecraft's particle type.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    public boolean m_123742_() { return overrideLimiter; }
    public ParticleOptions.Deserializer<T> m_123743_() { return deserializer; }
    /** Vanilla types carry no codec in the stand-in; the mod's own type overrides this. */
    public Codec<T> m_7652_() { throw new UnsupportedOperationException("no codec for a vanilla particle type in the stand-in"); }
}
