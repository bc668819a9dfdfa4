/*
 * Draws a 100-by-8 kick charge bar centred 30 pixels below the screen middle. Callers push state
 * through the static setCharging, and render reads those fields each frame, so the bar always
 * shows the last value set.
 */
package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Charge bar shown just below the screen center while a kick is being charged.
 */
public class KickChargeOverlay implements IGuiOverlay {
    public static final int MAX_CHARGE_TICKS = 20;

    private static boolean charging = false;
    private static int currentTicks = 0;

    /**
     * Overwrites both fields together. Ticks are read against MAX_CHARGE_TICKS, so a value of 20
     * fills the whole bar.
     */
    public static void setCharging(boolean isCharging, int ticks) {
        charging = isCharging;
        currentTicks = ticks;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        if (!charging) return;
        if (HudVisibility.isOff()) return;

        int barWidth = 100;
        int barHeight = 8;
        int x = screenWidth / 2 - barWidth / 2;
        int y = screenHeight / 2 + 30;

        // Ratio of ticks to the maximum: 10 ticks gives 0.5 and a 50-pixel fill, and the colour
        // turns red from 19 ticks on.
        float progress = (float) currentTicks / MAX_CHARGE_TICKS;
        int fillWidth = (int) (barWidth * progress);

        // Colour switches from orange to red when close to max
        int barColor = progress >= 0.95f ? 0xFFFF3030 : 0xFFFFAA30;

        // Background
        guiGraphics.m_280509_(x - 1, y - 1, x + barWidth + 1, y + barHeight + 1, 0xAA000000);
        guiGraphics.m_280509_(x, y, x + barWidth, y + barHeight, 0x66FFFFFF);
        guiGraphics.m_280509_(x, y, x + fillWidth, y + barHeight, barColor);
    }
}
