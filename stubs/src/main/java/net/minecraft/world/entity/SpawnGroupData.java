// Stand-in for the host, not the host: SpawnGroupData.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
