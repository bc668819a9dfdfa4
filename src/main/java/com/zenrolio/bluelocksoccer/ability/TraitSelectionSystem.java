package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Seleção da trait ativa entre as traits equipadas (via {@link AbilityPermissions}).
 *
 * O índice da trait ativa fica salvo no NBT persistente do player.
 */
public class TraitSelectionSystem {

    private static final String SELECTED_INDEX_KEY = "redkey_selected_trait_index";

    /** Retorna o índice da trait ativa (0 se nunca selecionou). */
    public static int getSelectedIndex(ServerPlayer player) {
        // A missing key reads as 0. The stored index can exceed the current list after traits are
        // unequipped, so readers must bound it.
        return player.getPersistentData().m_128451_(SELECTED_INDEX_KEY);
    }

    /** Cicla para a próxima trait equipada. Selecionar o Riptider também alterna o chute curvo dele. */
    public static void cycleSelection(ServerPlayer player) {
        List<String> equipped = AbilityPermissions.getEquippedTraits(player);
        if (equipped.isEmpty()) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhuma trait equipada.")), true);
            return;
        }
        // With one trait the stored index is left untouched; a Riptider-only loadout just flips
        // the curve on each press.
        if (equipped.size() == 1) {
            String only = equipped.get(0);
            if (only.equals("riptider")) {
                toggleRiptiderCurve(player);
            } else {
                player.m_5661_(Component.m_237113_(Lang.tr("Só tem uma trait equipada.")), true);
            }
            return;
        }

        int current = getSelectedIndex(player);
        // A stale index counts as the first trait, matching getSelectedTraitKey.
        if (current >= equipped.size()) current = 0;
        int next = (current + 1) % equipped.size();
        player.getPersistentData().m_128405_(SELECTED_INDEX_KEY, next);

        String selectedKey = equipped.get(next);
        // The curve flips every time cycling lands on Riptider, so reaching it twice restores the
        // previous setting.
        if (selectedKey.equals("riptider")) {
            toggleRiptiderCurve(player);
        }

        player.m_5661_(Component.m_237113_(Lang.tr("§bTrait ativa: ") + selectedKey), true);
    }

    /** Retorna a key da trait atualmente selecionada, ou null se não houver nenhuma. */
    public static String getSelectedTraitKey(ServerPlayer player) {
        List<String> equipped = AbilityPermissions.getEquippedTraits(player);
        if (equipped.isEmpty()) return null;

        int index = getSelectedIndex(player);
        // An out-of-range index falls back to the first trait without rewriting the stored value.
        if (index >= equipped.size()) index = 0;

        return equipped.get(index);
    }

    // ================= Riptider curve (por jogador, ligado por padrão) =================

    private static void toggleRiptiderCurve(ServerPlayer player) {
        boolean current = isRiptiderCurveEnabled(player);
        player.getPersistentData().m_128379_(RIPTIDER_CURVE_ENABLED_KEY, !current);
        player.m_5661_(Component.m_237113_(Lang.tr("§bChute curvo do Riptider: ") + (!current ? Lang.tr("LIGADO") : Lang.tr("DESLIGADO"))), true);
    }

    public static boolean isRiptiderCurveEnabled(ServerPlayer player) {
        // An absent key counts as enabled, so the first toggle stores false.
        if (!player.getPersistentData().m_128441_(RIPTIDER_CURVE_ENABLED_KEY)) {
            return true;
        }
        return player.getPersistentData().m_128471_(RIPTIDER_CURVE_ENABLED_KEY);
    }

    private static final String RIPTIDER_CURVE_ENABLED_KEY = "redkey_riptider_curve_enabled";
}
