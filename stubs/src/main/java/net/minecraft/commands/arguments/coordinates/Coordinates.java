// Stand-in for the host, not the host: Minecraft's parsed coordinates (each absolute, or ~ relative to the source).
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record Coordinates(double x, double y, double z, boolean relX, boolean relY, boolean relZ) {
    public Vec3 m_119568_(CommandSourceStack source) {
        Vec3 at = source.m_81371_();
        return new Vec3(relX ? at.f_82479_ + x : x, relY ? at.f_82480_ + y : y, relZ ? at.f_82481_ + z : z);
    }
    public BlockPos m_119566_(CommandSourceStack source) { return BlockPos.m_274446_(m_119568_(source)); }
}
