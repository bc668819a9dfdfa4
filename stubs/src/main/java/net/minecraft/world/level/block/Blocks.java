// Stand-in for the host, not the host: the vanilla blocks the stand-in world uses (air, the stone floor, grass).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    public static final Block f_50016_ = make("air", BlockBehaviour.Properties.m_284310_().m_60910_());
    public static final Block f_50069_ = make("stone", BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_));
    public static final Block f_50440_ = make("grass_block", BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283824_));

    private static Block make(String name, BlockBehaviour.Properties properties) {
        Block b = new Block(properties);
        b.name = name;
        return b;
    }
}
