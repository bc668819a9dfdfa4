package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.cards.ZoneRules;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A tecla de drible executa a versao equipada pelo jogador. Se o jogador nao
 * tem nenhum drible equipado, a tecla so mostra um aviso.
 */
public class DribbleMoveDispatcher {

    /**
     * This must list the same dribbles as the switch in tryUse. An unknown name reads as 0, so it
     * can never trigger the card.
     */
    private static int cooldown(ServerPlayer player, String dribble) {
        return switch (dribble) {
            case "caneta"   -> CanetaAbility.getCooldownTicks(player.m_20148_());
            case "chapeu"   -> ChapeuAbility.getCooldownTicks(player.m_20148_());
            case "pedalada" -> PedaladaAbility.getCooldownTicks(player.m_20148_());
            default -> 0;
        };
    }

    public static void tryUse(ServerPlayer player) {
        String equipped = AbilityPermissions.getEquippedDribble(player);
        // "custom" nao executa nada por aqui.
        if (equipped == null || equipped.equals("custom")) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem nenhum drible equipado.")), true);
            return;
        }
        // Regra de zona pode bloquear o drible.
        if (ZoneRules.blocksDribbleMove(player)) return;
        // The value is read before running so that a rise afterwards shows the dribble really
        // fired. A call rejected while already cooling down leaves it unchanged.
        int before = cooldown(player, equipped);
        switch (equipped) {
            case "caneta"   -> CanetaAbility.tryUse(player);
            case "chapeu"   -> ChapeuAbility.tryUse(player);
            case "pedalada" -> PedaladaAbility.tryUse(player);
            default         -> player.m_5661_(Component.m_237113_(Lang.tr("Drible desconhecido.")), true);
        }
        // Cartao: o drible so conta se de fato entrou em cooldown, ou seja,
        // se executou (tentativa falha nao da chance da carta).
        if (cooldown(player, equipped) > before) {
            AnkleBreak.dribbleAttempt(player);
        }
    }
}
