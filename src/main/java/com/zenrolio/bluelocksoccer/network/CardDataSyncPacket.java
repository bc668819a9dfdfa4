/*
 * Sends a character name and eight integer stats from the server to the client's PlayerCardData.
 * encode writes the name, then power, kick, speed, physical, technic, dribbleStat, tackleStat and
 * unspentPoints, and decode reads them back in that order. Adding a field means editing encode,
 * decode, the constructor and the update call together. handle defers to the main thread and runs
 * ClientOnly.apply only on the client dist; apply skips the update while
 * Minecraft.m_91087_().f_91074_ is null.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.PlayerCardData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CardDataSyncPacket {
    private final String characterName;
    private final int power, kick, speed, physical, technic;
    private final int dribbleStat, tackleStat;
    private final int unspentPoints;

    public CardDataSyncPacket(String characterName, int power, int kick,
                               int speed, int physical, int technic,
                               int dribbleStat, int tackleStat, int unspentPoints) {
        this.characterName = characterName;
        this.power = power;
        this.kick = kick;
        this.speed = speed;
        this.physical = physical;
        this.technic = technic;
        this.dribbleStat = dribbleStat;
        this.tackleStat = tackleStat;
        this.unspentPoints = unspentPoints;
    }

    public static void encode(CardDataSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.characterName);
        buf.m_130130_(msg.power);
        buf.m_130130_(msg.kick);
        buf.m_130130_(msg.speed);
        buf.m_130130_(msg.physical);
        buf.m_130130_(msg.technic);
        buf.m_130130_(msg.dribbleStat);
        buf.m_130130_(msg.tackleStat);
        buf.m_130130_(msg.unspentPoints);
    }

    public static CardDataSyncPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads map to constructor parameters by
        // position; because the eight int reads are identical calls, swapping two stats anywhere
        // would still compile and silently shuffle values on the client.
        return new CardDataSyncPacket(
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_());
    }

    public static void handle(CardDataSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(CardDataSyncPacket msg) {
            // A packet arriving while f_91074_ is null is discarded, so the client keeps its
            // previous stats until the next sync.
            if (Minecraft.m_91087_().f_91074_ == null) return;
            PlayerCardData.update(msg.characterName, msg.power, msg.kick,
                    msg.speed, msg.physical, msg.technic,
                    msg.dribbleStat, msg.tackleStat, msg.unspentPoints);
        }
    }
}
