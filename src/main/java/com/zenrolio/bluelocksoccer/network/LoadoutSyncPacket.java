/*
 * Sends the three ability slot keys, named Z, X and C, from server to client and passes them
 * unchanged to AbilityHudOverlay.setLoadout on the client's main thread.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.AbilityHudOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: loadout slots for the ability HUD. */
public class LoadoutSyncPacket {

    private final String slotZ;
    private final String slotX;
    private final String slotC;

    public LoadoutSyncPacket(String slotZ, String slotX, String slotC) {
        this.slotZ = slotZ;
        this.slotX = slotX;
        this.slotC = slotC;
    }

    /**
     * Slots are written Z, X, C, and decode reads them back in that order into the same
     * constructor positions.
     */
    public static void encode(LoadoutSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.slotZ);
        buf.m_130070_(msg.slotX);
        buf.m_130070_(msg.slotC);
    }

    public static LoadoutSyncPacket decode(FriendlyByteBuf buf) {
        return new LoadoutSyncPacket(buf.m_130277_(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(LoadoutSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        c.setPacketHandled(true);
    }

    /**
     * Kept as a nested class so AbilityHudOverlay is only referenced from code that DistExecutor
     * runs on the client.
     */
    private static final class ClientOnly {
        static void apply(LoadoutSyncPacket msg) {
            AbilityHudOverlay.setLoadout(msg.slotZ, msg.slotX, msg.slotC);
        }
    }
}
