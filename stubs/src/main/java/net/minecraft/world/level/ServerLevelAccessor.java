// Stand-in for the host, not the host: ServerLevelAccessor.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends BlockGetter {
}
