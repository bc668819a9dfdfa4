// Stand-in for the host, not the host: Minecraft's synched data serializer (here: how a stored value is copied).
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public record EntityDataSerializer<T>(UnaryOperator<T> copy) {
    public T m_7020_(T value) { return copy.apply(value); }
}
