/*
 * Derives team membership purely from the chest-slot item. A player is on a team only while
 * wearing one of the listed jersey items, and two players share a team when both wear the exact
 * same one. No state is stored, so each call reads current equipment.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

public class TeamManager {

    /**
     * Only these items count as jerseys; any other chest item is treated as no jersey.
     */
    private static final List<RegistryObject<Item>> JERSEYS = List.of(
            ModItems.TEAM_U_JERSEY, ModItems.TEAM_V_JERSEY,
            ModItems.TEAM_Y_JERSEY, ModItems.TEAM_Z_JERSEY,
            ModItems.TEAM_W_JERSEY, ModItems.TEAM_X_JERSEY,
            ModItems.BASTARD_JERSEY, ModItems.RE_AL_JERSEY,
            ModItems.BARCHA_JERSEY, ModItems.BLUE_LOCK_JERSEY,
            ModItems.FRANCE_JERSEY, ModItems.JAPAN_JERSEY,
            ModItems.JAPAN_JACKET_JERSEY, ModItems.JAPAN_WHITE_JERSEY,
            ModItems.JAPAN_WHITE_2_JERSEY, ModItems.PXG_JERSEY,
            ModItems.UBERS_JERSEY, ModItems.MANSHINE_JERSEY
    );

    /** Retorna o jersey equipado (qualquer um da lista), ou null se nao usa. */
    public static Item getEquippedJersey(Player player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (chest.m_41619_()) return null;
        Item item = chest.m_41720_();
        // Each call resolves the registry entries and compares items by identity.
        for (RegistryObject<Item> jersey : JERSEYS) {
            if (jersey.get() == item) return item;
        }
        return null;
    }

    /** True se os dois jogadores usam o MESMO jersey (mesmo time). */
    public static boolean isSameTeam(Player a, Player b) {
        Item ja = getEquippedJersey(a);
        if (ja == null) return false;
        Item jb = getEquippedJersey(b);
        // If b has no jersey, jb is null while ja is not, so the result is false; players without
        // jerseys are never teammates.
        return ja == jb;
    }
}
