/*
 * Reads a player's level from the card data and treats level 2 or higher as unlocking custom
 * features.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.CardData;

import net.minecraft.world.entity.player.Player;

public class LevelSystem {

    public static final int MAX_LEVEL = 21;
    public static final int UNLOCK_THRESHOLD = 2;

    public static int getLevel(Player player) {
        return CardData.level(player);
    }

    public static boolean hasUnlockedCustomFeatures(Player player) {
        return getLevel(player) >= UNLOCK_THRESHOLD;
    }
}
