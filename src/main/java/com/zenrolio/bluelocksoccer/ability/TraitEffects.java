package com.zenrolio.bluelocksoccer.ability;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Aplica os efeitos contínuos das traits equipadas no player.
 * O equip é validado por {@link AbilityPermissions}.
 */
public class TraitEffects {

    private static final UUID SPEEDSTER_MODIFIER_ID = UUID.fromString("9c1d2e3f-4a5b-4c6d-8e7f-0a1b2c3d4e5f");
    /**
     * MULTIPLY_TOTAL at 0.50 gives × 1.5. Together with a full training speed bonus on the same
     * attribute: 1.5 × 1.08 = × 1.62.
     */
    private static final double SPEEDSTER_SPEED_BONUS = 0.50;

    /** Reaplica todos os modifiers de trait no player. */
    public static void reapply(ServerPlayer player) {
        AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
        if (speedAttr == null) return;

        // Removed unconditionally first, so repeated reapply calls never stack and unequipping
        // drops the bonus.
        speedAttr.m_22120_(SPEEDSTER_MODIFIER_ID);

        if (AbilityPermissions.isTraitEquipped(player, "speedster")) {
            speedAttr.m_22125_(new AttributeModifier(
                SPEEDSTER_MODIFIER_ID, "redkey_speedster",
                SPEEDSTER_SPEED_BONUS,
                AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
    }
}
