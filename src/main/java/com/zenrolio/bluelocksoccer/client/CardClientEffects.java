/*
 * Applies the card state held by ClientCards to the local player on the client. It blocks jumping
 * and sprinting in movement input, widens the field of view for ENHANCED_VISION, and runs
 * ClientCards' per-tick update at the end of each client tick.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.cards.Card;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class CardClientEffects {
    private static final DustParticleOptions LANDING = new DustParticleOptions(new Vector3f(0.75F, 0.48F, 1.0F), 1.1F);
    private static boolean inWorld;

    private CardClientEffects() {}

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (ClientCards.noJump()) event.getInput().f_108572_ = false;
        if (ClientCards.noSprint()) {
            event.getEntity().m_6858_(false);
            // Input values already at or below 0.79 are kept; only larger ones are lowered to
            // 0.79.
            event.getInput().f_108567_ = Math.min(event.getInput().f_108567_, 0.79F);
        }
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        // This multiplies the modifier instead of replacing it, so it stacks with other changes; a
        // modifier of 1.0 becomes 1.12.
        if (ClientCards.has(Card.ENHANCED_VISION)) event.setNewFovModifier(event.getNewFovModifier() * 1.12F);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // inWorld makes ClientCards clear only on the first tick after leaving a world, not on
            // every tick without a player.
            if (inWorld) ClientCards.clear();
            inWorld = false;
            return;
        }
        inWorld = true;
        ClientCards.clientTick();
    }
}
