/*
 * At the end of each server tick, recomputes two TrainingStats bonuses for every player in the
 * server's list and puts them on that player's attributes as fixed-ID modifiers. Each pass removes
 * the old modifier before adding the new one, so at most one copy exists and it tracks the current
 * card stats. Only the speed bonus drops to zero while CardEffects marks the player as suppressed.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.CardEffects;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Aplica (e atualiza todo server tick) os efeitos da
 * {@link TrainingStats} nos atributos vanilla do jogador:
 * <ul>
 *   <li>Velocidade → {@code Attributes.MOVEMENT_SPEED} (modifier nomeado,
 *       reaplicado todo tick; zerado enquanto {@link CardEffects} suprime o jogador).</li>
 *   <li>Física → {@code Attributes.KNOCKBACK_RESISTANCE} (idem, sem supressão).</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class TrainingStatsEffects {

    /**
     * Fixed IDs let each tick find and remove its own previous modifier. The speed ID differs from
     * the one TraitEffects uses, so the two speed modifiers exist side by side.
     */
    private static final UUID SPEED_MODIFIER_ID = UUID.fromString("2f4a6b8c-1d3e-4f5a-9b7c-6d5e4f3a2b1c");
    private static final UUID KNOCKBACK_MODIFIER_ID = UUID.fromString("7c8d9e0f-2a3b-4c5d-8e9f-0a1b2c3d4e5f");

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            applySpeedBonus(player);
            applyKnockbackResistanceBonus(player);
        }
    }

    private static void applySpeedBonus(ServerPlayer player) {
        AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
        if (speedAttr == null) return;

        // Example: a SPEED stat of 50 gives 0.08 × 0.5 = 0.04, applied as MULTIPLY_TOTAL, so the
        // value is scaled by 1.04.
        double bonus = CardEffects.isSuppressed(player.m_20148_()) ? 0.0 : TrainingStats.getSpeedBonus(player);

        if (speedAttr.m_22111_(SPEED_MODIFIER_ID) != null) {
            speedAttr.m_22120_(SPEED_MODIFIER_ID);
        }
        // A near-zero bonus adds nothing, so a stat of 0, or suppression, leaves no modifier
        // behind.
        if (bonus > 0.0001) {
            speedAttr.m_22118_(new AttributeModifier(SPEED_MODIFIER_ID, "redkey_training_speed", bonus, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void applyKnockbackResistanceBonus(ServerPlayer player) {
        AttributeInstance knockbackAttr = player.m_21051_(Attributes.f_22278_);
        if (knockbackAttr == null) return;

        // Example: a PHYSICAL stat of 100 adds a flat 0.3 through ADDITION; a stat of 50 adds
        // 0.15.
        float bonus = TrainingStats.getKnockbackResistanceBonus(player);

        if (knockbackAttr.m_22111_(KNOCKBACK_MODIFIER_ID) != null) {
            knockbackAttr.m_22120_(KNOCKBACK_MODIFIER_ID);
        }
        if (bonus > 0.0001F) {
            knockbackAttr.m_22118_(new AttributeModifier(KNOCKBACK_MODIFIER_ID, "redkey_training_physical", bonus, AttributeModifier.Operation.ADDITION));
        }
    }
}
