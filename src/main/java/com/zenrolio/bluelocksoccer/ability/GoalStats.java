/*
 * Keeps a per-player goal count in the player's persistent data, which getGoals reads and addGoal
 * raises.
 */
package com.zenrolio.bluelocksoccer.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class GoalStats {
    private static final String NBT_KEY = "redkey_goals_scored";

    public static int getGoals(Player player) {
        return player.getPersistentData().m_128451_(NBT_KEY);
    }

    public static void addGoal(ServerPlayer player) {
        int current = getGoals(player);
        // Each call adds exactly one to the stored count.
        player.getPersistentData().m_128405_(NBT_KEY, current + 1);
    }
}
