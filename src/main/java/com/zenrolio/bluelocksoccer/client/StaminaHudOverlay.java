/*
 * Shows the last stamina values pushed through setStamina as a centered bar 58 pixels above the
 * screen bottom, and hides it while stamina is near full.
 */
package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class StaminaHudOverlay implements IGuiOverlay {

    private static final int BAR_WIDTH = 80;
    private static final int BAR_HEIGHT = 6;

    /**
     * Starting at max keeps the bar hidden until setStamina reports a lower value.
     */
    private static float current = 200f;
    private static float max = 200f;

    /** Stamina fill fraction in [0, 1] (fed by {@link #setStamina}). */
    public static float getFraction() {
        // A max of zero or below yields 0 instead of dividing by it; the result is capped at 1.
        return max > 0f ? Math.min(1f, current / max) : 0f;
    }

    public static void setStamina(float current, float max) {
        StaminaHudOverlay.current = current;
        StaminaHudOverlay.max = max;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        // With max 200, a current value of 199.6 hides the bar, while 199.4 shows it.
        if (current >= max - 0.5f) return;

        int x = (screenWidth / 2) - (BAR_WIDTH / 2);
        int y = screenHeight - 58;

        float fraction = max > 0f ? current / max : 0f;
        // Fraction 50/200 = 0.25 fills (int)(80 × 0.25) = 20 pixels.
        int filledWidth = (int) (BAR_WIDTH * fraction);

        int border = 0xAA000000;
        int bg = 0x66FFFFFF;
        // Amber above 30 %; exactly 0.3 or less turns red.
        int fill = fraction > 0.3f ? 0xFFE8B400 : 0xFFE83030;

        // The order is needed: border, then background, then fill, so each later rectangle paints
        // over the one before it.
        guiGraphics.m_280509_(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, border);
        guiGraphics.m_280509_(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, bg);
        guiGraphics.m_280509_(x, y, x + filledWidth, y + BAR_HEIGHT, fill);
    }
}
