/*
 * Carries one shot's visual-effect data from the server to clients and plays it there. The record
 * holds a style code, a player id, two points, a horizontal direction, a colour and a power.
 * encode and decode stream these in one fixed order. handle hands them to EgoWorldEffects.shot
 * through a nested class, so the effect code is only reached when running on the client dist.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.vfx.EgoWorldEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ShotFxPacket(int style, int playerId,
        double ox, double oy, double oz, double cx, double cy, double cz,
        float dirX, float dirZ, int rgb, float power) {

    public void encode(FriendlyByteBuf b) {
        // writeByte keeps only the low 8 bits, and readByte returns them signed. Style values
        // outside -128 to 127 therefore change on the way; for example, 200 is read back as -56.
        b.writeByte(style);
        b.m_130130_(playerId);
        b.writeDouble(ox); b.writeDouble(oy); b.writeDouble(oz);
        b.writeDouble(cx); b.writeDouble(cy); b.writeDouble(cz);
        b.writeFloat(dirX); b.writeFloat(dirZ);
        b.writeInt(rgb);
        b.writeFloat(power);
    }

    public static ShotFxPacket decode(FriendlyByteBuf b) {
        // Reads follow encode's order exactly: style, playerId, origin xyz, the second point's
        // xyz, dirX, dirZ, rgb and power.
        return new ShotFxPacket(b.readByte(), b.m_130242_(),
                b.readDouble(), b.readDouble(), b.readDouble(),
                b.readDouble(), b.readDouble(), b.readDouble(),
                b.readFloat(), b.readFloat(), b.readInt(), b.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The supplier-of-runnable shape means the inner lambda, and with it ClientOnly, is only
        // created on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientOnly.apply(this)));
        ctx.get().setPacketHandled(true);
    }

    /** Isolated so server-loaded classes never reference client-only code. */
    private static final class ClientOnly {
        static void apply(ShotFxPacket pkt) {
            EgoWorldEffects.shot(pkt.style, pkt.playerId,
                    new Vec3(pkt.ox, pkt.oy, pkt.oz),
                    new Vec3(pkt.cx, pkt.cy, pkt.cz),
                    new Vec3(pkt.dirX, 0.0, pkt.dirZ),
                    pkt.rgb, pkt.power);
        }
    }
}
