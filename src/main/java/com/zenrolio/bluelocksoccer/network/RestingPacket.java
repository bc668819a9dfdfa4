/*
 * Tells the server whether the sending player is resting, and StaminaSystem records that flag
 * keyed by the player's m_20148_ value. The flag is the only data sent. The update runs in queued
 * work on the server thread, and the packet is marked handled at once.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.StaminaSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RestingPacket {

    private final boolean resting;

    public RestingPacket(boolean resting) {
        this.resting = resting;
    }

    public static void encode(RestingPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.resting);
    }

    public static RestingPacket decode(FriendlyByteBuf buf) {
        return new RestingPacket(buf.readBoolean());
    }

    public static void handle(RestingPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Packets without a sender are ignored.
            if (player != null) {
                StaminaSystem.setResting(player.m_20148_(), msg.resting);
            }
        });
        context.setPacketHandled(true);
    }
}
