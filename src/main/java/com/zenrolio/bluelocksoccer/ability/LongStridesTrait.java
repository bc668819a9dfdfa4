package com.zenrolio.bluelocksoccer.ability;

import net.minecraft.server.level.ServerPlayer;

/**
 * Gives players who have long_strides among their equipped traits a fixed hitbox scale bonus of
 * 0.12; everyone else gets 0.
 */
public class LongStridesTrait {

    private static final float HITBOX_SCALE_BONUS = 0.12f;

    public static boolean isEquipped(ServerPlayer player) {
        return AbilityPermissions.getEquippedTraits(player).contains("long_strides");
    }

    public static float getHitboxScaleBonus(ServerPlayer player) {
        return isEquipped(player) ? HITBOX_SCALE_BONUS : 0.0f;
    }
}
