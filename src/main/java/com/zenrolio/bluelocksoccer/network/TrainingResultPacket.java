/*
 * Passes a client's input for one step of a training session to TrainingSessions on the server.
 * The record holds the session UUID, a step number and a key, and encode and decode keep that
 * order. handle forwards the three values together with the sending player, and skips the call
 * when there is no sender.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.TrainingSessions;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record TrainingResultPacket(UUID session, int step, int key) {
    /**
     * key is written as one byte, so only its low 8 bits survive, and readByte returns them
     * signed. For example, 130 comes back as -126.
     */
    public static void encode(TrainingResultPacket m, FriendlyByteBuf b) { b.m_130077_(m.session); b.m_130130_(m.step); b.writeByte(m.key); }
    public static TrainingResultPacket decode(FriendlyByteBuf b) { return new TrainingResultPacket(b.m_130259_(), b.m_130242_(), b.readByte()); }
    public static void handle(TrainingResultPacket m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> { ServerPlayer sp = ctx.get().getSender();
            if (sp != null) TrainingSessions.input(sp, m.session, m.step, m.key); });
        ctx.get().setPacketHandled(true);
    }
}
