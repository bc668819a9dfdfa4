/*
 * Stores a per-player goalkeeper flag in persistent data; toggle flips it and shows the new state
 * to the player as a translated action-bar message.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class GoalkeeperMode {
    private static final String NBT_KEY = "redkey_goalkeeper_mode";

    public static boolean isGoalkeeper(Player player) {
        return player.getPersistentData().m_128471_(NBT_KEY);
    }

    public static void toggle(ServerPlayer player) {
        // Each call inverts the stored flag, so two calls in a row restore the original state.
        boolean newState = !isGoalkeeper(player);
        player.getPersistentData().m_128379_(NBT_KEY, newState);
        player.m_5661_(Component.m_237113_(newState ? Lang.tr("Modo goleiro ATIVADO") : Lang.tr("Modo goleiro desativado")), true);
    }
}
