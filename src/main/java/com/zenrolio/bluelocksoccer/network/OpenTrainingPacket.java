/*
 * Sends the client one step of a timed training session, with encode and decode using the same
 * field order. On the client, the packet either updates the open TrainingQteScreen for the same
 * session or, on the first step only, opens a new screen.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.client.TrainingQteScreen;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenTrainingPacket(UUID session, TrainingStats.StatType type, int step, int key, boolean green, int status) {

    public static void encode(OpenTrainingPacket p, FriendlyByteBuf b){ b.m_130077_(p.session()); b.m_130068_(p.type()); b.m_130130_(p.step()); b.writeByte(p.key()); b.writeBoolean(p.green()); b.writeByte(p.status()); }

    public static OpenTrainingPacket decode(FriendlyByteBuf b){ return new OpenTrainingPacket(b.m_130259_(), b.m_130066_(TrainingStats.StatType.class), b.m_130242_(), b.readByte(), b.readBoolean(), b.readByte()); }

    public static void handle(OpenTrainingPacket p, Supplier<NetworkEvent.Context> ctx){ ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(p))); ctx.get().setPacketHandled(true); }

    private static final class ClientOnly {

        static void apply(OpenTrainingPacket p) {
            var mc = Minecraft.m_91087_();
            // Rejects keys outside 0..3, statuses outside 0..2, steps outside 0..10 and sessions
            // that TrainingQteScreen reports as closed. The key is sent as a single signed byte,
            // so a key of 200 reads back as -56 and is dropped here.
            if (mc.f_91074_ == null || p.key() < 0 || p.key() > 3 || p.status() < 0 || p.status() > 2 || p.step() < 0 || p.step() > 10 || TrainingQteScreen.wasClosed(p.session())) return;
            // A later step for a session with no open screen is ignored, because only status 0 at
            // step 0 opens a screen.
            if (mc.f_91080_ instanceof TrainingQteScreen open && open.session().equals(p.session())) open.update(p);
            else if (p.status() == 0 && p.step() == 0) mc.m_91152_(new TrainingQteScreen(p));
        }

    }

}
