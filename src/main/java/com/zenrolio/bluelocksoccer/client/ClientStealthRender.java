/*
 * Hides other players who are invisible and not spectators by cancelling their render before it
 * starts; the local player is always drawn.
 */
package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class ClientStealthRender {
    private ClientStealthRender() {
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        Player other = event.getEntity();
        // Cancelling the Pre event skips that player's whole render, model and layers included.
        if (other != self && other.m_20145_() && !other.m_5833_()) {
            event.setCanceled(true);
        }
    }
}
