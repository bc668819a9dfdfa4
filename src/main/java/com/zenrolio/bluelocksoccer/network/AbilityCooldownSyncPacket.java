/*
 * Carries an ability id and a remaining tick count from the server to the client HUD. encode and
 * decode keep the same field order, id then ticks. handle queues the work on the main thread, and
 * only on the client dist calls ClientOnly.apply, which passes both values to
 * AbilityHudOverlay.setCooldown.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.AbilityHudOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class AbilityCooldownSyncPacket {
    private final String abilityId;
    private final int ticksRemaining;

    public AbilityCooldownSyncPacket(String abilityId, int ticksRemaining) {
        this.abilityId = abilityId;
        this.ticksRemaining = ticksRemaining;
    }

    public static void encode(AbilityCooldownSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.abilityId);
        buf.m_130130_(msg.ticksRemaining);
    }

    public static AbilityCooldownSyncPacket decode(FriendlyByteBuf buf) {
        return new AbilityCooldownSyncPacket(buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(AbilityCooldownSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // ClientOnly.apply is reached only through the DistExecutor supplier, so on a dedicated
        // server nothing runs, yet the packet is still marked handled.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(AbilityCooldownSyncPacket msg) {
            AbilityHudOverlay.setCooldown(msg.abilityId, msg.ticksRemaining);
        }
    }
}
