/*
 * Empty client-to-server signal that makes DashBarSystem.tryDash run for the sender from the
 * server's queued work. Whether a dash actually starts is decided in tryDash, not here.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.DashBarSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: start the dash-bar super sprint.
 */
public class DashPacket {

    public DashPacket() {
    }

    /**
     * No payload; decode reads nothing back.
     */
    public static void encode(DashPacket msg, FriendlyByteBuf buf) {
    }

    public static DashPacket decode(FriendlyByteBuf buf) {
        return new DashPacket();
    }

    public static void handle(DashPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // A null sender ends the task without calling tryDash, but the packet is still marked
        // handled below.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            DashBarSystem.tryDash(sender);
        });
        context.setPacketHandled(true);
    }
}
