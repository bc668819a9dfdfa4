/*
 * Stores a dash meter passed in through setBar and draws it as an 80-by-6 bar centred 40 pixels
 * above the screen bottom; the bar is hidden while the value is at or below 0.01. getFraction
 * reports the same ratio capped at 1, or 0 when max isn't positive.
 */
package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class DashBarOverlay implements IGuiOverlay {
   private static float current = 0.0F;
   private static float max = 100.0F;

   public static float getFraction() {
      return max > 0.0F ? Math.min(1.0F, current / max) : 0.0F;
   }

   public static void setBar(float current, float max) {
      DashBarOverlay.current = current;
      DashBarOverlay.max = max;
   }

   public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
      if (current <= 0.01F) {
         return;
      }
      int barWidth = 80;
      int barHeight = 6;
      int x = screenWidth / 2 - barWidth / 2;
      int y = screenHeight - 40;
      float fraction = max > 0.0F ? current / max : 0.0F;
      // Example: current 30 of max 100 fills 24 of 80 pixels. render doesn't cap the ratio the way
      // getFraction does.
      int filledWidth = (int)(barWidth * fraction);
      // The fill changes colour once the ratio reaches 0.999, meaning the bar is effectively full.
      int color = fraction >= 0.999F ? -13577985 : -13602624;
      guiGraphics.m_280509_(x - 1, y - 1, x + barWidth + 1, y + barHeight + 1, -1442840576);
      guiGraphics.m_280509_(x, y, x + barWidth, y + barHeight, 1728053247);
      guiGraphics.m_280509_(x, y, x + filledWidth, y + barHeight, color);
   }
}
