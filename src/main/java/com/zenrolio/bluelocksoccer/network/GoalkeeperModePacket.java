/*
 * Toggle request with no payload. Each packet received calls GoalkeeperMode.toggle once for the
 * player who sent it.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.GoalkeeperMode;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: toggle goalkeeper mode.
 */
public class GoalkeeperModePacket {

    public GoalkeeperModePacket() {
    }

    /**
     * No payload; decode reads nothing back.
     */
    public static void encode(GoalkeeperModePacket msg, FriendlyByteBuf buf) {
    }

    public static GoalkeeperModePacket decode(FriendlyByteBuf buf) {
        return new GoalkeeperModePacket();
    }

    public static void handle(GoalkeeperModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Nothing is read from the packet itself, so two packets in a row mean two toggle calls
        // for the same player.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            GoalkeeperMode.toggle(sender);
        });
        context.setPacketHandled(true);
    }
}
