/*
 * Carries a world position, a packed colour and a strength from the server to a client, where
 * EgoWorldEffects.impact draws the burst. encode writes x, y, z, rgb and power in that order, and
 * decode reads them in the same order. The two methods must change together, or every later field
 * is read from the wrong bytes.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.vfx.EgoWorldEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: a ground impact burst at a point, in a colour and strength.
 */
public class ImpactBurstPacket {
    /**
     * Doubles keep the full position. The three coordinates take 24 bytes, and rgb and power add 4
     * bytes each, for 32 bytes in all.
     */
    private final double x, y, z;
    private final int rgb;
    private final float power;

    public ImpactBurstPacket(double x, double y, double z, int rgb, float power) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rgb = rgb;
        this.power = power;
    }

    public static void encode(ImpactBurstPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x); buf.writeDouble(msg.y); buf.writeDouble(msg.z);
        buf.writeInt(msg.rgb);
        buf.writeFloat(msg.power);
    }

    public static ImpactBurstPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads line up with the writes in
        // encode.
        return new ImpactBurstPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readInt(), buf.readFloat());
    }

    public static void handle(ImpactBurstPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    /**
     * Only this holder names EgoWorldEffects, and it is reached only through the CLIENT branch of
     * handle.
     */
    private static final class ClientOnly {
        static void apply(ImpactBurstPacket msg) {
            EgoWorldEffects.impact(new Vec3(msg.x, msg.y, msg.z), msg.rgb, msg.power);
        }
    }
}
