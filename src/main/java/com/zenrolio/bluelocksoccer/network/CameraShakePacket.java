/*
 * Tells the client to run a camera shake for one KickImpact profile chosen by the server. The
 * profile is written with m_130068_ and read back with m_130066_ given KickImpact.class, so both
 * sides need the same KickImpact definition. handle defers to the main thread and runs only on the
 * client dist, where ClientOnly.apply passes the profile to CameraShakeHandler.trigger unless
 * Minecraft.m_91087_().f_91074_ is null.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.cinematic.KickImpact;
import com.zenrolio.bluelocksoccer.client.CameraShakeHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: roda o shake de camera do perfil de impacto na cam do jogador. */
public class CameraShakePacket {
    private final KickImpact profile;

    public CameraShakePacket(KickImpact profile) {
        this.profile = profile;
    }

    public static void encode(CameraShakePacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.profile);
    }

    public static CameraShakePacket decode(FriendlyByteBuf buf) {
        return new CameraShakePacket(buf.m_130066_(KickImpact.class));
    }

    public static void handle(CameraShakePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(CameraShakePacket msg) {
            // When f_91074_ is null the shake is dropped, not replayed later.
            if (Minecraft.m_91087_().f_91074_ == null) return;
            CameraShakeHandler.trigger(msg.profile);
        }
    }
}
