/*
 * Sends the server's current and maximum stamina to the client and hands them to the stamina HUD.
 * The two floats are written and read in the same order. handle runs the update only on the client
 * dist, through a nested class, and only while the Minecraft instance's f_91074_ field is not
 * null.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.StaminaHudOverlay;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sincroniza a estamina atual (e o máximo) do servidor → cliente.
 */
public class StaminaSyncPacket {

    private final float current;
    private final float max;

    public StaminaSyncPacket(float current, float max) {
        this.current = current;
        this.max = max;
    }

    public static void encode(StaminaSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.current);
        buf.writeFloat(msg.max);
    }

    public static StaminaSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first float becomes current and the
        // second becomes max, matching encode.
        return new StaminaSyncPacket(buf.readFloat(), buf.readFloat());
    }

    public static void handle(StaminaSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The double lambda delays building the client call, so StaminaHudOverlay and Minecraft
        // are only reached on the client dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(StaminaSyncPacket msg) {
            // When f_91074_ is null the values are dropped, not kept for later.
            if (Minecraft.m_91087_().f_91074_ != null) {
                StaminaHudOverlay.setStamina(msg.current, msg.max);
            }
        }
    }
}
