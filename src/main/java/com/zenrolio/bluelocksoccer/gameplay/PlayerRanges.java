/*
 * Holds the shared reach constants for player and ball contact, and sums the passive hitbox bonus
 * that two abilities can add.
 */
package com.zenrolio.bluelocksoccer.gameplay;

import com.zenrolio.bluelocksoccer.ability.LongStridesTrait;
import com.zenrolio.bluelocksoccer.ability.NikoAbilities;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerRanges {

    public static final double HITBOX_RADIUS = 1.0;
    public static final double DRIBBLE_RADIUS = 2.2;
    public static final double TACKLE_REACH = 1.5;

    public static final double WATCHTOWER_BONUS = 1.5;
    public static final double LONG_STRIDES_BONUS = 0.5;

    private PlayerRanges() {
    }

    /** Bonus total da hitbox vindo de passivas. */
    public static double bonus(ServerPlayer player) {
        // E.g. with LongStridesTrait equipped and a NikoAbilities bonus of 0, the total is 0.5.
        return NikoAbilities.hitboxBonus(player)
                + (LongStridesTrait.isEquipped(player) ? LONG_STRIDES_BONUS : 0);
    }
}
