/*
 * Lets a client pick a character by key. The server equips it and then pushes the refreshed
 * loadout and HUD icons back to that player. The key is the single string field, and all server
 * work runs inside the queued task after the checks.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.HudIconsSync;
import com.zenrolio.bluelocksoccer.gameplay.MenuLock;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SelectCharacterPacket {

    private final String characterKey;

    public SelectCharacterPacket(String characterKey) {
        this.characterKey = characterKey;
    }

    public static void encode(SelectCharacterPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.characterKey);
    }

    public static SelectCharacterPacket decode(FriendlyByteBuf buf) {
        return new SelectCharacterPacket(buf.m_130277_());
    }

    public static void handle(SelectCharacterPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // When MenuLock.refuse returns true for the player, nothing is equipped and nothing is
            // synced.
            if (player != null && !MenuLock.refuse(player)) {
                AbilityPermissions.equipCharacter(player, msg.characterKey);
                // Both syncs run after equipping, so they reflect the new character.
                AbilityLoadout.syncLoadoutToClient(player);
                HudIconsSync.sync(player);
            }
        });
        context.setPacketHandled(true);
    }
}
