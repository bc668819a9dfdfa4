// Stand-in for the host, not the host: Minecraft's parameterless particle type (its own options).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String id;

    SimpleParticleType(String id) {
        super(false, null);
        this.id = id;
    }

    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public String m_5942_() { return id; }
}
