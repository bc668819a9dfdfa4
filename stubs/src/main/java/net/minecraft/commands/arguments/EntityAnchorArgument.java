// Stand-in for the host, not the host: Minecraft's entity anchor (feet or eyes).
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor { FEET, EYES }
}
