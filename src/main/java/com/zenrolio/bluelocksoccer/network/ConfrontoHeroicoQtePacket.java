/*
 * Syncs a QTE state from the server to ConfrontoHeroicoQteOverlay.sync on the client: ticks,
 * expectedSlot, mine, opponent, feedback and lastSlot, written and read as six ints in that order.
 * handle queues the overlay call on the main thread, on the client dist only.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ConfrontoHeroicoQteOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ConfrontoHeroicoQtePacket(int ticks, int expectedSlot, int mine, int opponent, int feedback, int lastSlot) {
    /**
     * This shorter form sets feedback to 0 and lastSlot to -1.
     */
    public ConfrontoHeroicoQtePacket(int ticks, int expectedSlot, int mine, int opponent) {
        this(ticks, expectedSlot, mine, opponent, 0, -1);
    }

    /**
     * Only ticks is given; expectedSlot, mine and opponent become 0, and through the four-argument
     * constructor feedback becomes 0 and lastSlot -1.
     */
    public ConfrontoHeroicoQtePacket(int ticks) {
        this(ticks, 0, 0, 0);
    }

    public static void encode(ConfrontoHeroicoQtePacket p, FriendlyByteBuf b) {
        b.m_130130_(p.ticks);
        b.m_130130_(p.expectedSlot);
        b.m_130130_(p.mine);
        b.m_130130_(p.opponent);
        b.m_130130_(p.feedback);
        b.m_130130_(p.lastSlot);
    }

    public static ConfrontoHeroicoQtePacket decode(FriendlyByteBuf b) {
        return new ConfrontoHeroicoQtePacket(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_());
    }

    public static void handle(ConfrontoHeroicoQtePacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ConfrontoHeroicoQteOverlay.sync(p.ticks, p.expectedSlot, p.mine, p.opponent, p.feedback, p.lastSlot)));
        ctx.setPacketHandled(true);
    }
}
