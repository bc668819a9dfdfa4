/*
 * Draws a red frame over the screen edges while a static flag set through setActive is on. Eight
 * bands of growing width are stacked, so the low per-band alpha adds up to the deepest red at the
 * outer edge.
 */
package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class PredatorEyeOverlay implements IGuiOverlay {

    // Camadas concentricas: a borda fica mais forte para fora, somando o
    // alpha de cada camada sobreposta.
    private static final int LAYERS = 8;
    /**
     * Each band adds alpha 0x10, so the outermost pixels, covered by all eight bands, reach 0x80.
     */
    private static final int LAYER_ALPHA = 0x10; // ~6% por camada
    private static final int RED_RGB = 0xCC2010;

    private static boolean active = false;

    public static void setActive(boolean value) { active = value; }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int sw, int sh) {
        if (!active) return;

        // E.g. a 1920-wide screen gives a 320 px frame, and band i is i/8 of that (40, 80, ...
        // 320).
        int maxBorder = Math.max(sw, sh) / 6;
        int baseColor = (LAYER_ALPHA << 24) | RED_RGB;

        for (int i = 1; i <= LAYERS; i++) {
            // Each band overlaps the others at the corners, so the corners come out darker than
            // the middle of the edges.
            int border = maxBorder * i / LAYERS;

            // Cima
            g.m_280509_(0, 0, sw, border, baseColor);
            // Baixo
            g.m_280509_(0, sh - border, sw, sh, baseColor);
            // Esquerda
            g.m_280509_(0, 0, border, sh, baseColor);
            // Direita
            g.m_280509_(sw - border, 0, sw, sh, baseColor);
        }
    }
}
