/*
 * Lets a client pick a trait by key. The server equips it through AbilityPermissions and then
 * refreshes the player's HUD icons. The key is the only field sent.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.HudIconsSync;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SelectTraitPacket {

    private final String traitKey;

    public SelectTraitPacket(String traitKey) {
        this.traitKey = traitKey;
    }

    public static void encode(SelectTraitPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.traitKey);
    }

    public static SelectTraitPacket decode(FriendlyByteBuf buf) {
        return new SelectTraitPacket(buf.m_130277_());
    }

    public static void handle(SelectTraitPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // No MenuLock check is made here, so only a missing sender stops the change. The HUD
            // sync follows the equip, so it shows the new trait.
            if (player != null) {
                AbilityPermissions.equipTrait(player, msg.traitKey);
                HudIconsSync.sync(player);
            }
        });
        context.setPacketHandled(true);
    }
}
