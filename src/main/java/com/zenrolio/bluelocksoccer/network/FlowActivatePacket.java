/*
 * Trigger with no payload, sent from a client. The server calls FlowSystem.tryActivate for the
 * sender and leaves it to that method whether flow starts.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.FlowSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: activate flow.
 */
public class FlowActivatePacket {

    public FlowActivatePacket() {
    }

    /**
     * No payload; decode reads nothing back.
     */
    public static void encode(FlowActivatePacket msg, FriendlyByteBuf buf) {
    }

    public static FlowActivatePacket decode(FriendlyByteBuf buf) {
        return new FlowActivatePacket();
    }

    public static void handle(FlowActivatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The sender is read inside the queued task and a null sender is skipped, so tryActivate
        // only gets a real ServerPlayer.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            FlowSystem.tryActivate(sender);
        });
        context.setPacketHandled(true);
    }
}
