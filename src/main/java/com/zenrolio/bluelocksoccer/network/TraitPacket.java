/*
 * Forwards a client's request to use a trait, along with a direction integer, to TraitDispatcher
 * on the server. The single value is written and read back the same way. handle calls
 * TraitDispatcher.tryUse with the sending player on the server's work queue, and does nothing when
 * there is no sender.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.TraitDispatcher;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TraitPacket {
    /**
     * Passed to tryUse unchanged. Unlike SkillSlotPacket, this packet does not reduce it to its
     * sign.
     */
    private final int direction;

    public TraitPacket(int direction) {
        this.direction = direction;
    }

    public static void encode(TraitPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.direction);
    }

    public static TraitPacket decode(FriendlyByteBuf buf) {
        return new TraitPacket(buf.m_130242_());
    }

    public static void handle(TraitPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                TraitDispatcher
                    .tryUse(player, msg.direction);
            }
        });
        context.setPacketHandled(true);
    }
}
