package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Renders progressive black bars closing in from all four edges of the screen.
 *
 * fraction 0.0 → no bars visible
 * fraction 1.0 → bars reach half the larger screen dimension plus 20 px
 */
public class BlindnessOverlay implements IGuiOverlay {

    /**
     * Always within 0..1, because setFraction clamps every value stored here.
     */
    private static float currentFraction = 0.0f;

    public static void setFraction(float fraction) {
        currentFraction = Math.max(0.0f, Math.min(1.0f, fraction));
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick,
                       int screenWidth, int screenHeight) {
        // Nothing is drawn at zero, which is the usual idle state.
        if (currentFraction <= 0.0f) return;

        // Maximum bar thickness — half the larger screen dimension plus 20 px
        int maxBar = Math.max(screenWidth, screenHeight) / 2 + 20;
        // Example, 1920x1080 at fraction 0.5: maxBar is 980 and each bar 490 px thick. At 1.0 the
        // 980 px bars pass the screen's midpoint and cover it entirely.
        int barH   = (int)(currentFraction * maxBar);

        // Alpha rises quickly so the player feels blindness immediately
        int alpha = (int)(255 * Math.min(1.0f, currentFraction * 1.3f));
        // Only the top byte is set and RGB stays 0, so the bars are black. At fraction 0.5 alpha
        // is 165, and it reaches 255 from about 0.77 upward.
        int color = (alpha << 24); // 0xAARRGGBB — black bars

        // Top bar
        guiGraphics.m_280509_(0, 0, screenWidth, barH, color);
        // Bottom bar
        guiGraphics.m_280509_(0, screenHeight - barH, screenWidth, screenHeight, color);
        // Left bar
        guiGraphics.m_280509_(0, 0, barH, screenHeight, color);
        // Right bar
        guiGraphics.m_280509_(screenWidth - barH, 0, screenWidth, screenHeight, color);
    }
}
