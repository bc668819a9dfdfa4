// Stand-in for the host, not the host: Minecraft's seedable random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new Simple(new Random()); }
    static RandomSource m_216335_(long seed) { return new Simple(new Random(seed)); }

    Random random();

    default double m_188500_() { return random().nextDouble(); }
    default float m_188501_() { return random().nextFloat(); }
    default int m_188503_(int bound) { return random().nextInt(bound); }
    default boolean m_188499_() { return random().nextBoolean(); }
    default double m_188583_() { return random().nextGaussian(); }
    default long m_188505_() { return random().nextLong(); }

    record Simple(Random random) implements RandomSource {}
}
