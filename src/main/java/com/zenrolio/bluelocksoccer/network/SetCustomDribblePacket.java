/*
 * Applies a client's custom dribble setup to the sending player on the server. The setup is a
 * direction, a force and an immunity flag. Direction and force travel as enum constant names and
 * the flag as a boolean. handle turns the names back into constants with valueOf, stores each
 * setting through CustomDribbleSystem, then equips the "custom" dribble through
 * AbilityPermissions.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.CustomDribbleSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Hub: configurar a técnica de drible custom (direção + força + imunidade).
 */
public class SetCustomDribblePacket {
    private final String direction;
    private final String force;
    private final boolean immunity;

    public SetCustomDribblePacket(String direction, String force, boolean immunity) {
        this.direction = direction;
        this.force = force;
        this.immunity = immunity;
    }

    /**
     * Write order must match the reads in decode: direction, then force, then the flag.
     */
    public static void encode(SetCustomDribblePacket m, FriendlyByteBuf b) {
        b.m_130070_(m.direction);
        b.m_130070_(m.force);
        b.writeBoolean(m.immunity);
    }
    public static SetCustomDribblePacket decode(FriendlyByteBuf b) {
        // Java evaluates arguments left to right, so the first string read becomes direction and
        // the second becomes force.
        return new SetCustomDribblePacket(b.m_130277_(), b.m_130277_(), b.readBoolean());
    }

    public static void handle(SetCustomDribblePacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            try {
                // An unknown direction name throws here, before any setting is stored.
                CustomDribbleSystem.Direction d = CustomDribbleSystem.Direction.valueOf(m.direction);
                CustomDribbleSystem.setDirection(player, d);
                // An unknown force name throws here, after the direction has already been stored.
                // The direction change stays, while the force, immunity and equip steps are
                // skipped.
                CustomDribbleSystem.Force f = CustomDribbleSystem.Force.valueOf(m.force);
                CustomDribbleSystem.setForce(player, f);
                CustomDribbleSystem.setImmunity(player, m.immunity);
                // Reached only when both names resolved and all three settings were stored.
                AbilityPermissions.equipDribble(player, "custom");
            } catch (IllegalArgumentException ignored) {}
        });
        context.setPacketHandled(true);
    }
}
