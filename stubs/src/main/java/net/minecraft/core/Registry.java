// Stand-in for the host, not the host: Minecraft's registry (only its type is used here; Forge's registries hold the entries).
package net.minecraft.core;

public interface Registry<T> {
}
