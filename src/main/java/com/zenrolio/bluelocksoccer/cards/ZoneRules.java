package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.ability.AbilityKind;
import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.ability.GoalkeeperMode;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bloqueios por zona do campo: na Goal Area nenhuma skill de chute ou drible funciona;
 * no Corner só armas de passe funcionam; na área de defesa do adversário armas que
 * roubam a bola não funcionam. Sem zonas definidas, nada é bloqueado.
 */
public final class ZoneRules {

    private ZoneRules() {
    }

    private static boolean inGoalArea(ServerPlayer player) {
        // Side 0 means either team's goal area blocks.
        return FieldZones.inside(player, FieldZones.Type.GOAL_AREA, 0);
    }

    private static void deny(ServerPlayer player, String message) {
        player.m_5661_(Component.m_237113_("§c" + message), true);
    }

    public static boolean blocksAbility(ServerPlayer player, AbilityLoadout.AbilityId id) {
        // A world without zones imposes no restrictions.
        if (!FieldZones.any(player.m_284548_())) return false;
        AbilityKind kind = AbilityKind.of(id);
        if ((kind == AbilityKind.SHOT || kind == AbilityKind.DRIBBLE) && inGoalArea(player)) {
            deny(player, Lang.tr("Na Goal Area nenhuma skill de chute ou drible funciona."));
            return true;
        }
        // Every kind other than PASS is blocked, including STEAL, in either team's corner. The
        // goal-area check runs first, so its message wins when both apply.
        if (kind != AbilityKind.PASS && FieldZones.inside(player, FieldZones.Type.CORNER, 0)) {
            deny(player, Lang.tr("No Corner só armas de passe funcionam."));
            return true;
        }
        // Roubo de bola: na Defense/Penalty/Goal Area do adversário, arma de roubo não funciona.
        if (kind == AbilityKind.STEAL && inEnemyDefense(player)) {
            deny(player, Lang.tr("Na Defense Area do adversário arma que rouba a bola não funciona."));
            return true;
        }
        return false;
    }

    /**
     * Cards face only the goal-area rule; the corner and steal rules apply only to abilities.
     */
    public static boolean blocksCard(ServerPlayer player, Card card) {
        if (!FieldZones.any(player.m_284548_())) return false;
        AbilityKind kind = AbilityKind.of(card);
        if ((kind == AbilityKind.SHOT || kind == AbilityKind.DRIBBLE) && inGoalArea(player)) {
            deny(player, Lang.tr("Na Goal Area nenhuma skill de chute ou drible funciona."));
            return true;
        }
        return false;
    }

    /** Movimentos de drible caem na mesma regra da Goal Area. */
    public static boolean blocksDribbleMove(ServerPlayer player) {
        // Blocks every dribble move, with no kind check.
        if (FieldZones.any(player.m_284548_()) && inGoalArea(player)) {
            deny(player, Lang.tr("Na Goal Area nenhuma skill de chute ou drible funciona."));
            return true;
        }
        return false;
    }

    /** Defense Area/Penalty Area/Goal Area do adversário (em relação ao próprio lado). */
    private static boolean inEnemyDefense(ServerPlayer player) {
        int own = FieldZones.ownSide(player);
        // A player without a side is never blocked by the steal rule.
        if (own == 0) return false;
        int enemy = own == 1 ? 2 : 1;
        return FieldZones.inside(player, FieldZones.Type.DEFENSE_AREA, enemy)
                || FieldZones.inside(player, FieldZones.Type.PENALTY_AREA, enemy)
                || FieldZones.inside(player, FieldZones.Type.GOAL_AREA, enemy);
    }

    /**
     * Goleiro pode usar a mão na própria Penalty Area ou Goal Area; sem zonas definidas,
     * em qualquer lugar.
     */
    public static boolean keeperHands(ServerPlayer player) {
        if (!GoalkeeperMode.isGoalkeeper(player)) return false;
        if (!FieldZones.any(player.m_284548_())) return true;
        // With own side 0, inside() matches either side, so a keeper with no side may use hands in
        // both penalty and goal areas.
        int own = FieldZones.ownSide(player);
        return FieldZones.inside(player, FieldZones.Type.PENALTY_AREA, own)
                || FieldZones.inside(player, FieldZones.Type.GOAL_AREA, own);
    }
}
