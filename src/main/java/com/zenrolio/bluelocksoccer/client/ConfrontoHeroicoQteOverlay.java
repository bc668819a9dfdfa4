/*
 * Draws a three-key quick-time prompt above the hotbar: a dark disc, a shrinking progress ring,
 * three key caps showing the skill slot bindings, the score line and a short grade label. Server
 * updates arrive through sync, which arms the prompt for the local player and level of that
 * moment. clientTick counts the timers down on each unpaused tick and stops everything if that
 * player or level changes, dies or turns spectator. render only reads the shared static fields,
 * flashKey lights a cap for local input, and stop resets the state.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class ConfrontoHeroicoQteOverlay implements IGuiOverlay {
   private static final int OUTER_RADIUS = 34;
   private static final int INNER_RADIUS = 27;
   private static final int FLASH_TICKS = 10;
   private static final int RED_COLOR = -2080721;
   private static final int GREEN_COLOR = -12591770;
   private static final int DISC_COLOR = -1341124592;
   private static final int KEY_FLASH_TICKS = 4;
   private static boolean active = false;
   private static int ticksRemaining = 0;
   private static int maxTicks = 1;
   private static int expectedSlot;
   private static int ownScore;
   private static int opponentScore;
   private static int feedback;
   private static int feedbackTicks = 0;
   /**
    * Cap tinted with the grade colour while feedback shows; -1 or any index outside 0..2 tints
    * none.
    */
   private static int lastSlot = -1;
   private static LocalPlayer owner;
   private static ClientLevel world;

   /**
    * If the player or level is missing the call is ignored and the old state kept. Ticks are
    * capped at 80 and maxTicks is fixed at 80, so the ring fraction stays within 0..1. Example:
    * ticks 60 draws three quarters of the ring.
    */
   public static void sync(int ticks, int expected, int mine, int opponent, int grade, int pressed) {
      if (ticks <= 0) {
         stop();
      } else {
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91074_ != null && mc.f_91073_ != null) {
            owner = mc.f_91074_;
            world = mc.f_91073_;
            active = true;
            ticksRemaining = Math.min(80, ticks);
            maxTicks = 80;
            // Expected is clamped to 0..2 so it always names one of the three caps.
            expectedSlot = Math.max(0, Math.min(2, expected));
            ownScore = mine;
            opponentScore = opponent;
            // Grades outside 1..3 leave the earlier feedback and its timer alone, so a sync
            // without a new press doesn't restart the label.
            if (grade >= 1 && grade <= 3) {
               feedback = grade;
               feedbackTicks = 7;
               lastSlot = pressed;
            }
         }
      }
   }

   public static void stop() {
      active = false;
      ticksRemaining = 0;
      owner = null;
      world = null;
      feedbackTicks = 0;
      lastSlot = -1;
      Arrays.fill(keyFlashTicks, 0);
   }

   private static final int[] keyFlashTicks = new int[]{0, 0, 0};

   /**
    * Restarts the cap's countdown at four ticks; indexes outside 0..2 are ignored.
    */
   public static void flashKey(int slotIndex) {
      if (slotIndex >= 0 && slotIndex < keyFlashTicks.length) {
         keyFlashTicks[slotIndex] = 4;
      }
   }

   public static void clientTick() {
      Minecraft mc = Minecraft.m_91087_();
      // The prompt belongs to the player and level captured in sync. A different level or player
      // object, death or spectator mode ends it at once, before any countdown.
      if (active && (mc.f_91073_ != world || mc.f_91074_ != owner || owner == null || !owner.m_6084_() || owner.m_5833_())) {
         stop();
      } else if (!mc.m_91104_()) {
         if (feedbackTicks > 0) {
            feedbackTicks--;
         }

         for (int i = 0; i < keyFlashTicks.length; i++) {
            if (keyFlashTicks[i] > 0) {
               keyFlashTicks[i]--;
            }
         }

         if (active) {
            // Reaching zero clears only active; the other fields stay until the next sync or stop.
            ticksRemaining--;
            if (ticksRemaining <= 0) {
               active = false;
            }
         }
      }
   }

   public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
      if (active) {
         int centerX = screenWidth / 2;
         int centerY = screenHeight - 90;
         // The ring is red for the first ten ticks after a full-length sync, then green. Example:
         // remaining 75 gives 80 - 75 = 5 < 10, so red; remaining 60 gives 20, so green.
         boolean flashPhase = maxTicks - ticksRemaining < FLASH_TICKS;
         int ringColor = flashPhase ? RED_COLOR : GREEN_COLOR;
         // partialTick smooths the ring between ticks. Example: remaining 40 at partialTick 0.5
         // gives 39.5 / 80, about 0.49 of the circle.
         float fraction = Math.max(0.0F, ticksRemaining - partialTick) / maxTicks;
         drawDisc(guiGraphics, centerX, centerY, INNER_RADIUS, DISC_COLOR);
         drawProgressRing(guiGraphics, centerX, centerY, ringColor, fraction);
         drawKeyPrompts(guiGraphics, centerX, centerY);
         guiGraphics.m_280137_(Minecraft.m_91087_().f_91062_, ownScore + "  :  " + opponentScore, centerX, centerY - 23, -1);
         // Grade 2 reads PERFEITO, grade 1 CERTO and any other grade ERRO, each in its own colour.
         if (feedbackTicks > 0) {
            guiGraphics.m_280137_(
               Minecraft.m_91087_().f_91062_,
               feedback == 2 ? Lang.tr("PERFEITO!") : (feedback == 1 ? Lang.tr("CERTO") : Lang.tr("ERRO")),
               centerX,
               centerY + 17,
               feedback == 2 ? -8344 : (feedback == 1 ? -9048148 : -37009)
            );
         }
      }
   }

   private static void drawKeyPrompts(GuiGraphics guiGraphics, int centerX, int centerY) {
      String[] keys = new String[]{
         ModKeyMappings.SKILL_SLOT_1_KEY.m_90863_().getString(),
         ModKeyMappings.SKILL_SLOT_2_KEY.m_90863_().getString(),
         ModKeyMappings.SKILL_SLOT_3_KEY.m_90863_().getString()
      };
      int capSize = 16;
      int gap = 4;
      // Three 16-pixel caps with two 4-pixel gaps span 56 pixels. startX is therefore centerX -
      // 28, and the caps start at offsets -28, -8 and 12.
      int totalWidth = keys.length * capSize + (keys.length - 1) * gap;
      int startX = centerX - totalWidth / 2;
      int y = centerY - capSize / 2;
      Font font = Minecraft.m_91087_().f_91062_;

      for (int i = 0; i < keys.length; i++) {
         int x = startX + i * (capSize + gap);
         boolean flashing = keyFlashTicks[i] > 0;
         int fillColor = flashing ? -10066330 : -13948117;
         // While feedback shows, the grade colour replaces the flash fill on the pressed cap.
         if (feedbackTicks > 0 && i == lastSlot) {
            fillColor = feedback == 2 ? -8344 : (feedback == 1 ? -9048148 : -5420984);
         }

         // The border is a rectangle one pixel larger, drawn first so the fill covers all but its
         // edge; the expected cap gets a distinct colour.
         int borderColor = i == expectedSlot ? -19121 : -11513776;
         guiGraphics.m_280509_(x - 1, y - 1, x + capSize + 1, y + capSize + 1, borderColor);
         guiGraphics.m_280509_(x, y, x + capSize, y + capSize, fillColor);
         String key = keys[i];
         int textColor = flashing ? -14671840 : -1;
         int textWidth = font.m_92895_(key);
         guiGraphics.m_280056_(font, key, x + capSize / 2 - textWidth / 2, y + capSize / 2 - 4, textColor, false);
      }
   }

   /**
    * Fills a disc row by row; each row's half-width is floor(sqrt(r² - dy²)). Example: radius 27
    * gives a 55-pixel row at dy 0 and a single pixel at dy ±27.
    */
   private static void drawDisc(GuiGraphics guiGraphics, int cx, int cy, int radius, int color) {
      int r2 = radius * radius;

      for (int dy = -radius; dy <= radius; dy++) {
         int rowHalfWidth = (int)Math.sqrt(Math.max(0, r2 - dy * dy));
         guiGraphics.m_280509_(cx - rowHalfWidth, cy + dy, cx + rowHalfWidth + 1, cy + dy + 1, color);
      }
   }

   /**
    * Scans each row of the annulus between INNER_RADIUS and OUTER_RADIUS. Consecutive pixels whose
    * clockwise angle from straight up lies within the sweep are joined into runs, and each run is
    * filled with one rectangle.
    */
   private static void drawProgressRing(GuiGraphics guiGraphics, int cx, int cy, int color, float fraction) {
      // Fraction 1 sweeps the full circle. Lower values keep only the part from the top clockwise;
      // for example, 0.25 keeps the quarter from top to right.
      double sweepAngle = fraction * Math.PI * 2.0;
      int outerR2 = OUTER_RADIUS * OUTER_RADIUS;
      int innerR2 = INNER_RADIUS * INNER_RADIUS;

      for (int dy = -OUTER_RADIUS; dy <= OUTER_RADIUS; dy++) {
         int spanStart = Integer.MIN_VALUE;

         // dx runs one past OUTER_RADIUS so that a span reaching the right edge is still closed and
         // drawn.
         for (int dx = -OUTER_RADIUS; dx <= OUTER_RADIUS + 1; dx++) {
            boolean inRing = false;
            if (dx <= OUTER_RADIUS) {
               int distSq = dx * dx + dy * dy;
               if (distSq >= innerR2 && distSq <= outerR2) {
                  // atan2(dx, -dy) is 0 straight up and grows clockwise because screen y points
                  // down: right gives π/2, down gives π, and left gives -π/2, which becomes 3π/2.
                  double angle = Math.atan2(dx, -dy);
                  if (angle < 0.0) {
                     angle += Math.PI * 2;
                  }

                  inRing = angle <= sweepAngle;
               }
            }

            // A run opens at its first ring pixel and closes at the first non-ring pixel. The
            // fill's right edge is exclusive, so it covers spanStart to dx - 1. Rows crossing the
            // hole yield two runs.
            if (inRing && spanStart == Integer.MIN_VALUE) {
               spanStart = dx;
            } else if (!inRing && spanStart != Integer.MIN_VALUE) {
               guiGraphics.m_280509_(cx + spanStart, cy + dy, cx + dx, cy + dy + 1, color);
               spanStart = Integer.MIN_VALUE;
            }
         }
      }
   }
}
