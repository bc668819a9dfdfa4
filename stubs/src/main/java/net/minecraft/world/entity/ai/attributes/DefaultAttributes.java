// Stand-in for the host, not the host: DefaultAttributes (the supplier of an entity type's attributes).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

public class DefaultAttributes {
    private static AttributeSupplier player;

    /** Players have their own; mod entities get what Forge's attribute creation event registered (none: no attributes). */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        if (type == EntityType.f_20532_) {
            if (player == null) player = Player.m_36340_().m_22265_();
            return player;
        }
        AttributeSupplier s = EntityAttributeCreationEvent.ATTRIBUTES.get(type);
        return s != null ? s : AttributeSupplier.m_22244_().m_22265_();
    }
}
