/*
 * Keeps a per-player curve side of +1 or -1, defaulting to +1, which toggleSide flips and reports
 * to the player, and exposes a fixed force multiplier.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class NaturalRiptiderAbility {
    private static final float FORCE_MULTIPLIER = 0.95f;

    /**
     * Values are only ever 1 or -1, because toggleSide is the only writer and flips the default of
     * 1.
     */
    private static final Map<UUID, Integer> CURRENT_SIDE = new HashMap<>();

    public static boolean isEquipped(ServerPlayer player) {
        return AbilityPermissions.isTraitEquipped(player, "riptider");
    }

    public static int getCurrentSide(ServerPlayer player) {
        return CURRENT_SIDE.getOrDefault(player.m_20148_(), 1);
    }

    public static float getForceMultiplier() {
        return FORCE_MULTIPLIER;
    }

    public static void toggleSide(ServerPlayer player) {
        int current = getCurrentSide(player);
        int next = current * -1;
        CURRENT_SIDE.put(player.m_20148_(), next);
        // A positive side shows the "Direita" label and a negative side shows "Esquerda".
        String label = next > 0 ? Lang.tr("Direita") : Lang.tr("Esquerda");
        player.m_5661_(Component.m_237113_(Lang.tr("Curva: ") + label), true);
    }
}
