/*
 * Request with no payload, sent from a client, that runs DribbleMoveDispatcher.tryUse for the
 * sending player. Which move fires is left to the dispatcher.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.DribbleMoveDispatcher;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: use the equipped dribble move (caneta, chapeu or pedalada).
 */
public class DribbleMovePacket {

    public DribbleMovePacket() {
    }

    /**
     * No payload; decode reads nothing back.
     */
    public static void encode(DribbleMovePacket msg, FriendlyByteBuf buf) {
    }

    public static DribbleMovePacket decode(FriendlyByteBuf buf) {
        return new DribbleMovePacket();
    }

    public static void handle(DribbleMovePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // tryUse runs as a queued task rather than inside handle. With no sender, the task returns
        // before it reaches the dispatcher.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            DribbleMoveDispatcher.tryUse(sender);
        });
        context.setPacketHandled(true);
    }
}
