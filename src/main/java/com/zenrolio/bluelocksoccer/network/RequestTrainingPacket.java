/*
 * A client request to begin training one stat type, after which the server starts a
 * TrainingSessions session for the sender. The stat type is the only field sent.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.TrainingSessions;
import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.gameplay.MenuLock;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record RequestTrainingPacket(TrainingStats.StatType type) {

    public static void encode(RequestTrainingPacket p, FriendlyByteBuf b){ b.m_130068_(p.type()); }

    public static RequestTrainingPacket decode(FriendlyByteBuf b){ return new RequestTrainingPacket(b.m_130066_(TrainingStats.StatType.class)); }

    /**
     * A missing sender or a true result from MenuLock.refuse means no session is started.
     */
    public static void handle(RequestTrainingPacket p, Supplier<NetworkEvent.Context> ctx){ ctx.get().enqueueWork(() -> { ServerPlayer sp = ctx.get().getSender(); if (sp != null && !MenuLock.refuse(sp)) TrainingSessions.start(sp, p.type()); }); ctx.get().setPacketHandled(true); }

}
