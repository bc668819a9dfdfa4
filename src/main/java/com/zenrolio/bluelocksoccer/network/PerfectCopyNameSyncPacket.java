/*
 * Delivers one ability key string to the client, which passes it to
 * AbilityHudOverlay.setPerfectCopyHeldAbility. The key is the only field, so encode and decode
 * each move a single string. handle queues the update for the receiving thread, runs it only on
 * the client distribution and marks the packet handled right away.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.AbilityHudOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PerfectCopyNameSyncPacket {

    private final String abilityKey;

    public PerfectCopyNameSyncPacket(String abilityKey) {
        this.abilityKey = abilityKey;
    }

    public static void encode(PerfectCopyNameSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.abilityKey);
    }

    public static PerfectCopyNameSyncPacket decode(FriendlyByteBuf buf) {
        return new PerfectCopyNameSyncPacket(buf.m_130277_());
    }

    public static void handle(PerfectCopyNameSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientOnly.apply(msg)
        ));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {

        static void apply(PerfectCopyNameSyncPacket msg) {
            // Skipped while f_91074_ is null, so the HUD keeps whatever ability it held before.
            if (Minecraft.m_91087_().f_91074_ == null) {
                return;
            }

            AbilityHudOverlay.setPerfectCopyHeldAbility(msg.abilityKey);
        }
    }
}
