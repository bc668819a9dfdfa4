// Stand-in for the host, not the host: DifficultyInstance (the stand-in world has one fixed difficulty).
package net.minecraft.world;

public class DifficultyInstance {
}
