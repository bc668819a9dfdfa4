/*
 * Sends the client a remaining count and a list of per-entity entries, each with entity id,
 * character string, flow value and flow-active flag. The whole decoded packet goes to
 * ClientMetaVision.apply on the client thread.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientMetaVision;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server --> Client: meta-vision entries (decode reads at most 64). */
public record MetaVisionPacket(int remaining, List<Entry> entries) {

    public record Entry(int entityId, String character, float flow, boolean flowActive) {}

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(remaining);
        // The count goes before the entries so decode knows how many to read; each entry is then
        // written in the same field order that decode uses.
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130130_(e.entityId);
            buf.m_130070_(e.character);
            buf.writeFloat(e.flow);
            buf.writeBoolean(e.flowActive);
        }
    }

    public static MetaVisionPacket decode(FriendlyByteBuf buf) {
        int rem = buf.m_130242_();
        int n = buf.m_130242_();
        // A count of 100 becomes 64, so only the first 64 entries are read and the list capacity
        // stays bounded.
        n = Math.min(64, n);

        List<Entry> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int id = buf.m_130242_();
            String ch = buf.m_130277_();
            float fl = buf.readFloat();
            boolean active = buf.readBoolean();
            out.add(new Entry(id, ch, fl, active));
        }
        return new MetaVisionPacket(rem, out);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSup) {
        ctxSup.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientMetaVision.apply(this))
        );
        ctxSup.get().setPacketHandled(true);
    }
}
