package com.zenrolio.bluelocksoccer.item;

import net.minecraft.world.item.Item;

/**
 * Óculos: item sem comportamento próprio.
 */
public class GlassesItem extends Item {
    public GlassesItem(Properties props) {
        super(props);
    }
}
