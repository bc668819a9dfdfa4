// Stand-in for the host, not the host: Minecraft's vanilla particle types the mod spawns. The stand-in has no
// vanilla particle table, so each id is its field's name (minecraft:f_...).
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123748_ = new SimpleParticleType("minecraft:f_123748_"),
            f_123813_ = new SimpleParticleType("minecraft:f_123813_"), f_123815_ = new SimpleParticleType("minecraft:f_123815_");
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false, null);
}
