// Stand-in for the host, not the host: Minecraft's collision context (who is colliding; unused by the stand-in's shapes).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
