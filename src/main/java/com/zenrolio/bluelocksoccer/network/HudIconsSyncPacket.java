/*
 * Sends four string keys from server to client: the character, two traits and the active trait.
 * They are stored through HudIconsData.update. The keys go out and come back in constructor order.
 * The client-side update is queued onto the main thread and runs only on the client distribution.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.HudIconsData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server --> Client: sync the small HUD icons (character + traits).
 */
public class HudIconsSyncPacket {

    private final String characterKey;
    private final String trait1Key;
    private final String trait2Key;
    private final String activeTraitKey;

    public HudIconsSyncPacket(String characterKey, String trait1Key, String trait2Key, String activeTraitKey) {
        this.characterKey    = characterKey;
        this.trait1Key       = trait1Key;
        this.trait2Key       = trait2Key;
        this.activeTraitKey  = activeTraitKey;
    }

    /**
     * The order here must match the argument order in decode; because all four values are strings,
     * swapping two writes would silently swap the icons.
     */
    public static void encode(HudIconsSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.characterKey);
        buf.m_130070_(msg.trait1Key);
        buf.m_130070_(msg.trait2Key);
        buf.m_130070_(msg.activeTraitKey);
    }

    public static HudIconsSyncPacket decode(FriendlyByteBuf buf) {
        return new HudIconsSyncPacket(
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_()
        );
    }

    public static void handle(HudIconsSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientOnly.apply(msg)));
        c.setPacketHandled(true);
    }

    private static final class ClientOnly {
        static void apply(HudIconsSyncPacket msg) {
            // The update is dropped while Minecraft.m_91087_().f_91074_ is null, so keys that
            // arrive before it is set are not stored.
            if (Minecraft.m_91087_().f_91074_ == null) return;
            HudIconsData.update(msg.characterKey, msg.trait1Key, msg.trait2Key, msg.activeTraitKey);
        }
    }
}
