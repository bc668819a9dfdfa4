/*
 * Sends the client a batch of radar readings, one Entry per player UUID, which RadarLabels.accept
 * receives on the client thread. The record limits itself: the compact constructor keeps at most
 * MAX_TARGETS entries and Entry clamps each percentage. Because of this, encode never writes more
 * than decode accepts.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.RadarLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RadarScanPacket(List<Entry> entries) {

    public static final int MAX_TARGETS = 32;

    public RadarScanPacket {
        // Keeps the first 32 entries in stream order (40 entries become 32) and stores an
        // unmodifiable list. A null list throws here.
        entries = List.copyOf(entries.stream().limit(MAX_TARGETS).toList());
    }

    public record Entry(UUID playerId, int percentage, boolean unpredictable, boolean flow) {
        public Entry {
            // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. The value then fits the
            // single byte that encode writes, and readUnsignedByte restores it unchanged.
            percentage = Math.max(0, Math.min(100, percentage));
        }
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(entries.size());
        entries.forEach(e -> {
            buffer.m_130077_(e.playerId());
            buffer.writeByte(e.percentage());
            buffer.writeBoolean(e.unpredictable());
            buffer.writeBoolean(e.flow());
        });
    }

    public static RadarScanPacket decode(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        // The count is checked before the list is allocated, so a bad count cannot size it, and
        // decode ends with the exception.
        if (size < 0 || size > MAX_TARGETS) throw new IllegalArgumentException("Invalid radar size");

        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(
                    buffer.m_130259_(),
                    buffer.readUnsignedByte(),
                    buffer.readBoolean(),
                    buffer.readBoolean()));
        }

        return new RadarScanPacket(entries);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(this)));
        context.get().setPacketHandled(true);
    }

    private static final class ClientOnly {

        static void apply(RadarScanPacket packet) {
            RadarLabels.accept(packet.entries());
        }

    }

}
