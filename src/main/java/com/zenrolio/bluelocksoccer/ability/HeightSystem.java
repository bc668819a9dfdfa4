package com.zenrolio.bluelocksoccer.ability;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Sistema de altura do jogador (140-210 cm, padrão 175). Aplica bônus de força de chute,
 * velocidade (estatura menor = mais rápido) e escala a hitbox proporcionalmente.
 */
public class HeightSystem {
    public static final int MIN_HEIGHT = 140;
    public static final int MAX_HEIGHT = 210;
    public static final int NEUTRAL_HEIGHT = 175;

    private static final String NBT_KEY = "redkey_height_cm";

    // Ajustes de balanceamento.
    private static final float KICK_FORCE_PER_CM = 0.02f;  // +0.02 de força de chute por cm acima de 175
    private static final double SPEED_PER_CM = 0.003;       // -0.3% velocidade por cm acima de 175
    private static final double HITBOX_SCALE_PER_CM = 0.005; // hitbox escala 0.5%/cm

    /**
     * A fixed id lets applyAttributes remove the previous modifier before adding a new one, so
     * modifiers never stack.
     */
    private static final UUID HEIGHT_SPEED_MODIFIER_ID = UUID.fromString("3f6a2b1c-8d4e-4a9f-b1c2-7e8f9a0b1c2d");

    public static int getHeight(Player player) {
        int stored = player.getPersistentData().m_128451_(NBT_KEY);
        // 0 means never set and maps to 175. setHeight clamps to 140-210, so a stored value of 0
        // never means a real height.
        return stored == 0 ? NEUTRAL_HEIGHT : stored;
    }

    public static void setHeight(ServerPlayer player, int heightCm) {
        // Example: 230 becomes 210, and 100 becomes 140.
        int clamped = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, heightCm));
        player.getPersistentData().m_128405_(NBT_KEY, clamped);
        applyAttributes(player);
    }

    /** Multiplicador adicional para força de chute. 0 = neutro. Positivo = mais forte. */
    public static float getKickForceBonus(Player player) {
        int delta = getHeight(player) - NEUTRAL_HEIGHT;
        // Example: 185 cm gives +0.2, and 150 cm gives −0.5.
        return delta * KICK_FORCE_PER_CM;
    }

    public static float getHitboxScale(Player player) {
        int delta = getHeight(player) - NEUTRAL_HEIGHT;
        // Example: 210 cm gives 1.175, and 140 cm gives 0.825.
        return (float) (1.0 + delta * HITBOX_SCALE_PER_CM);
    }

    public static void applyAttributes(ServerPlayer player) {
        int delta = getHeight(player) - NEUTRAL_HEIGHT;
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Remove modifier antigo, reaplica
            speed.m_22120_(HEIGHT_SPEED_MODIFIER_ID);
            // Shorter is faster. 160 cm gives +0.045 (about 4.5% speed with MULTIPLY_TOTAL). At
            // exactly 175 cm no modifier is added.
            double factor = -delta * SPEED_PER_CM;
            if (factor != 0) {
                speed.m_22125_(new AttributeModifier(HEIGHT_SPEED_MODIFIER_ID, "redkey_height_speed",
                        factor, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }
}
