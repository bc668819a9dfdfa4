// Stand-in for the host, not the host: Minecraft's synched data key (an id within the entity class, and its serializer).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int m_135015_, EntityDataSerializer<T> m_135016_) {}
