// Stand-in for the host, not the host: inventory screen helpers (entity preview; nothing is painted).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics g, int x, int y, int scale,
                                                          float angleX, float angleY, LivingEntity entity) {}
}
