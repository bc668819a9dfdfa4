/*
 * Shakes the camera for a set number of ticks after trigger stores a KickImpact profile.
 * clientTick counts those ticks down, and each camera-angle event adds sine offsets to yaw, pitch
 * and roll, scaled by a strength that fades. The three methods share all of this static state, and
 * the shake only ends if clientTick is called every tick.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.cinematic.KickImpact;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies a brief rotation shake to the view.
 */
@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public class CameraShakeHandler {
    private static ClientLevel lastLevel;
    private static int ticksRemaining = 0;
    private static int totalTicks = 1;
    private static KickImpact profile = KickImpact.TOUCH;

    /**
     * Restarts the countdown at the profile's full length and replaces any shake in progress; a
     * profile with zero ticks gives no shake.
     */
    public static void trigger(KickImpact impact) {
        profile = impact;
        lastLevel = Minecraft.m_91087_().f_91073_;
        totalTicks = impact.ticks;
        ticksRemaining = totalTicks;
    }

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        // Cancel the shake on level change, missing player or death.
        if (mc.f_91073_ != lastLevel || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) {
            ticksRemaining = 0;
            lastLevel = mc.f_91073_;
        }
        // This check comes after the reset, so a level change still clears the shake while the
        // game is paused; during the pause the countdown holds.
        if (mc.m_91104_()) return;
        if (ticksRemaining > 0) ticksRemaining--;
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (ticksRemaining <= 0) return;

        // Strength fades out quadratically over the shake's lifetime.
        double age = totalTicks - ticksRemaining + event.getPartialTick();
        // For example, totalTicks 10, ticksRemaining 5 and partial tick 0.5 give age 5.5 and
        // fraction 0.45, so amount is strength times 0.2025; the clamp keeps fraction from going
        // negative.
        float fraction = (float) Math.max(0.0, 1.0 - age / totalTicks);
        float amount = profile.strength * fraction * fraction;
        double phase = age * profile.frequency;

        event.setYaw(event.getYaw() + (float) Math.sin(phase) * amount * profile.yaw);
        // Each axis uses its own multiple and offset of the phase, so the axes do not move in
        // step.
        event.setPitch(event.getPitch() + (float) Math.sin(phase * 1.2 + 0.7) * amount * profile.pitch);
        event.setRoll(event.getRoll() + (float) Math.sin(phase * 0.78) * amount * profile.roll);
    }
}
