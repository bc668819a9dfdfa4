/*
 * Pushes one flag, whether the menu is locked, to a client, where ClientMenuLock.set receives it.
 * Each packet carries the whole value rather than a change, and encode and decode move it as a
 * single boolean.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.ClientMenuLock;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: whether the Redkey menu is locked.
 */
public class MenuLockSyncPacket {
    private final boolean locked;

    public MenuLockSyncPacket(boolean locked) {
        this.locked = locked;
    }

    public static void encode(MenuLockSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.locked);
    }

    public static MenuLockSyncPacket decode(FriendlyByteBuf buf) {
        return new MenuLockSyncPacket(buf.readBoolean());
    }

    public static void handle(MenuLockSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The client-side update is queued and guarded by Dist.CLIENT, so it does nothing when the
        // code is not running on a client.
        context.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        context.setPacketHandled(true);
    }

    /**
     * Only this holder names ClientMenuLock, so that class is reached only through the CLIENT
     * branch of handle.
     */
    private static final class ClientOnly {
        static void apply(MenuLockSyncPacket msg) {
            ClientMenuLock.set(msg.locked);
        }
    }
}
