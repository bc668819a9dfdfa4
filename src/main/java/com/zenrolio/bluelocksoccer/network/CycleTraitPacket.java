/*
 * Asks the server to move the sender's trait selection on by one and then resend the HUD icons. It
 * has no fields and no payload; the instance only decides which handler runs.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.HudIconsSync;
import com.zenrolio.bluelocksoccer.ability.TraitSelectionSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: select the next equipped trait.
 */
public class CycleTraitPacket {

    public CycleTraitPacket() {
    }

    /**
     * No payload; decode reads nothing back.
     */
    public static void encode(CycleTraitPacket msg, FriendlyByteBuf buf) {
    }

    public static CycleTraitPacket decode(FriendlyByteBuf buf) {
        return new CycleTraitPacket();
    }

    public static void handle(CycleTraitPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            // cycleSelection must run before HudIconsSync.sync so the sync sees the state after
            // the cycle; swapping the two calls would send the old selection.
            TraitSelectionSystem.cycleSelection(sender);
            // The HUD shows the newly selected trait.
            HudIconsSync.sync(sender);
        });
        context.setPacketHandled(true);
    }
}
