/*
 * Tells clients that a player, identified by UUID, is in flow with a given EgoStyle and how many
 * ticks remain, and passes that to EgoWorldEffects.flow for world effects.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.vfx.EgoWorldEffects;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: sync player FLOW state for world VFX.
 * remainingTicks is clamped to 0..300.
 */
public record FlowVisualPacket(UUID playerId, EgoStyle style, int remainingTicks) {

    public FlowVisualPacket {
        // Runs on every construction, decode included, so 450 becomes 300 and -5 becomes 0.
        remainingTicks = Math.max(0, Math.min(300, remainingTicks));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerId);
        // The style is sent as its ordinal and rebuilt with EgoStyle.fromId, so the two must map
        // the same numbers to the same constants.
        buf.m_130130_(style.ordinal());
        buf.m_130130_(remainingTicks);
    }

    public static FlowVisualPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        EgoStyle st = EgoStyle.fromId(buf.m_130242_());
        int ticks = buf.m_130242_();
        return new FlowVisualPacket(id, st, ticks);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(this)));
        ctx.get().setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(FlowVisualPacket pkt) {
            EgoWorldEffects.flow(pkt.playerId, pkt.style, pkt.remainingTicks);
        }
    }
}
