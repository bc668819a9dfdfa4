/*
 * A client request with no payload. The server answers the sender with a CardDataSyncPacket
 * holding the equipped character and seven training stats. The reply is built inside the queued
 * work, so the stats are read on the server thread, and it is sent only to the requesting player.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestCardDataPacket {

    public RequestCardDataPacket() {
    }

    /**
     * Nothing is written here and decode reads nothing, so the packet's arrival is itself the
     * whole message.
     */
    public static void encode(RequestCardDataPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestCardDataPacket decode(FriendlyByteBuf buf) {
        return new RequestCardDataPacket();
    }

    public static void handle(RequestCardDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sender there is no one to reply to, so the request is ignored.
            if (player == null) return;

            String character = AbilityPermissions.getEquippedCharacter(player);
            int power = TrainingStats.getStat(player, TrainingStats.StatType.POWER);
            int kick = TrainingStats.getStat(player, TrainingStats.StatType.KICK);
            int speed = TrainingStats.getStat(player, TrainingStats.StatType.SPEED);
            int physical = TrainingStats.getStat(player, TrainingStats.StatType.PHYSICAL);
            int technic = TrainingStats.getStat(player, TrainingStats.StatType.TECHNIC);
            int dribble = TrainingStats.getStat(player, TrainingStats.StatType.DRIBBLE);
            int tackle = TrainingStats.getStat(player, TrainingStats.StatType.TACKLE);
            int availablePoints = 0;

            // When no character is equipped, the reply carries the Lang.tr fallback instead of
            // null. Available points are sent as 0.
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new CardDataSyncPacket(
                            character == null ? Lang.tr("Nenhum") : character,
                            power, kick, speed, physical, technic, dribble, tackle,
                            availablePoints
                    )
            );
        });
        context.setPacketHandled(true);
    }
}
