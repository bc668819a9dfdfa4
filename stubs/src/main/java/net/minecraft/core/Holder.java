// Stand-in for the host, not the host: Minecraft's registry holder (a reference to a registered value).
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    record Reference<T>(T m_203334_) implements Holder<T> {}
}
