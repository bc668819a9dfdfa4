// Stand-in for the host, not the host: Minecraft's statistics the mod awards (id: the field's name).
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    private Stats() {}

    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:f_12982_");
}
