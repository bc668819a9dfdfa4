package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Despacha o uso ativo conforme a trait atualmente selecionada
 * pelo jogador (ver {@link TraitSelectionSystem}), com o equip validado por {@link AbilityPermissions}.
 */
public class TraitDispatcher {

    /**
     * direction is not read here.
     */
    public static void tryUse(ServerPlayer player, int direction) {
        List<String> equipped = AbilityPermissions.getEquippedTraits(player);
        if (equipped.isEmpty()) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem nenhum trait equipado.")), true);
            return;
        }

        String selected = TraitSelectionSystem.getSelectedTraitKey(player);
        // getSelectedTraitKey returns null only for an empty list, which was already handled
        // above.
        if (selected == null) return;

        switch (selected) {
            case "riptider":
                // Riptider's active use switches its side rather than calling a tryUse.
                NaturalRiptiderAbility.toggleSide(player);
                break;
            case "metavision":
                MetavisionAbility.tryUse(player);
                break;
            case "iron_wall":
                IronWallTrait.tryUse(player);
                break;
            case "control":
                ControlTrait.tryUse(player);
                break;
            case "perfection":
                PerfectionTrait.tryUse(player);
                break;
            // Any key not listed above lands here, including speedster.
            default:
                // As demais traits são passivas e não têm uso ativo.
                player.m_5661_(Component.m_237113_(Lang.tr("Sua trait ativa é passiva.")), true);
                break;
        }
    }
}
