package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * HUD da barra de flow state: uma coluna estreita alinhada com a coluna do
 * AbilityHudOverlay (mesmo topo e mesmo fundo), preenchendo de baixo pra cima.
 * Com o flow cheio e ainda nao ativo, a tecla de ativar aparece piscando a
 * esquerda da barra.
 *
 * A coluna e desenhada a partir de um asset (redkey:textures/gui/hud_flow_bar.png,
 * 27x282 px), escalado pra altura da coluna. O preenchimento ocupa a faixa
 * x=7..21; nas pontas ele afina linha a linha ate a ponta do asset.
 */
public class FlowHudOverlay implements IGuiOverlay
{
    private static final ResourceLocation BAR_TEXTURE =
            new ResourceLocation("redkey", "textures/gui/hud_flow_bar.png");

    // --- Calibragem do asset (27x282 px) -------------------------
    private static final int SRC_W = 27;
    private static final int SRC_H = 282;
    private static final int FILL_X0 = 7;   // faixa reta esquerda
    private static final int FILL_X1 = 21;  // faixa reta direita
    private static final int TOP_TIP = 4;   // y da ponta do triangulo
    private static final int TOP_STRAIGHT = 20;   // y onde as retas inteiras comecam
    private static final int STRAIGHT_Y1 = 261;   // y onde as retas inteiras terminam
    private static final int BOTTOM_TIP = 279;    // y da ponta de baixo
    private static final int GAP = 6;

    private static float current = 0;
    private static float max = 100;
    private static boolean active = false;

    /**
     * Capped at 1. A max of zero or less gives 0 instead of dividing.
     */
    public static float getFraction()
    {
        return max > 0 ? Math.min(1.0f, current / max) : 0;
    }

    public static boolean isActive()
    {
        return active;
    }

    /**
     * Stored exactly as given, with no clamping; rendering reads these statics every frame.
     */
    public static void setFlow(float current, float max, boolean active)
    {
        FlowHudOverlay.current = current;
        FlowHudOverlay.max = max;
        FlowHudOverlay.active = active;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight)
    {
        // Modo minimo: sem barra.
        if (HudVisibility.isMinimal()) return;

        int columnTop = AbilityHudOverlay.getColumnTop(screenHeight);
        int columnBottom = AbilityHudOverlay.getColumnBottom(screenHeight);
        int targetH = columnBottom - columnTop;

        // Fits the 282 px asset to the column height; e.g. a 141 px column gives scale 0.5 and a
        // bar 13 px wide.
        float scale = targetH / (float) SRC_H;
        int barW = (int) (SRC_W * scale);
        // The bar's right edge stays at x = 20 whatever the scale.
        int barX = 20 - barW;
        int barY = columnTop;

        float fraction = max > 0 ? Math.min(1.0f, current / max) : 0;
        int color;
        if (active)
        {
            // Toggles every 150 ms of wall-clock time, independent of partialTick.
            boolean flash = (System.currentTimeMillis() / 150) % 2 == 0;
            color = flash ? 0xFFFFFFFF : 0xFFB030FF; // ativo: pisca branco/roxo
        }
        else if (fraction >= 1.0f)
        {
            color = 0xFFD070FF; // cheio: lilas claro
        }
        else
        {
            color = 0xFF9020D0; // carregando: roxo
        }

        // Topo do preenchimento em coordenadas do asset: y 279 (vazio) ate y 4 (cheio).
        float filledTopNative = BOTTOM_TIP - (BOTTOM_TIP - TOP_TIP) * fraction;
        // The fill top is 279 − 275 × fraction, so nothing is drawn until it reaches y 261 (about
        // 6.5% flow). At 50% the top is y 141.5.
        if (filledTopNative <= STRAIGHT_Y1)
        {
            // Ponta de baixo inteira, afinando de x 21 (na reta) ate x 7 (na ponta).
            drawTaperCap(guiGraphics, barX, barY, scale, color, STRAIGHT_Y1, BOTTOM_TIP, FILL_X1, FILL_X0);

            // Trecho reto preenchido
            float straightTop = Math.max(filledTopNative, TOP_STRAIGHT);
            // Clamped at TOP_STRAIGHT so the straight rectangle never covers the top taper.
            int fillY0px = barY + Math.round(straightTop * scale);
            int fillY1px = barY + Math.round(STRAIGHT_Y1 * scale);
            guiGraphics.m_280509_(
                    barX + Math.round(FILL_X0 * scale), fillY0px,
                    barX + Math.round(FILL_X1 * scale), fillY1px, color);

            // Ponta de cima: so a parte ja alcancada pelo preenchimento.
            if (filledTopNative < TOP_STRAIGHT)
            {
                // Runs from y 20 up to the current fill top, never past the tip at y 4.
                int yTip = Math.round(Math.max(filledTopNative, TOP_TIP));
                int xTip = Math.round(FILL_X1 + (FILL_X0 - FILL_X1) * (TOP_STRAIGHT - yTip) / (float) (TOP_STRAIGHT - TOP_TIP));
                drawTaperCap(guiGraphics, barX, barY, scale, color, TOP_STRAIGHT, yTip, FILL_X1, xTip);
            }
        }

        // Moldura do asset desenhada por cima do preenchimento
        guiGraphics.m_280411_(BAR_TEXTURE, barX, barY, barW, targetH, 0, 0, SRC_W, SRC_H, SRC_W, SRC_H);

        // Tecla de ativar piscando a esquerda da barra quando o flow esta cheio
        if (fraction >= 1.0f && !active)
        {
            // Vertically centred on the bar, ending to the left of its left edge.
            drawActivatePrompt(guiGraphics, barX, barY + targetH / 2);
        }
    }

    /**
     * Preenche uma ponta linha a linha, de yStraight ate yTip (em qualquer
     * sentido): cada linha vai de FILL_X0 ate uma borda direita interpolada
     * de xAtStraight ate xAtTip, com no minimo 1 px de largura.
     */
    private static void drawTaperCap(GuiGraphics guiGraphics, int barX, int barY, float scale,
                                     int color, int yStraight, int yTip, int xAtStraight, int xAtTip)
    {
        int yStraightPx = barY + Math.round(yStraight * scale);
        int yTipPx = barY + Math.round(yTip * scale);
        int fillX0px = barX + Math.round(FILL_X0 * scale);
        // Rows run downward for the bottom cap and upward for the top cap.
        int step = (yTipPx >= yStraightPx) ? 1 : -1;
        for (int y = yStraightPx; step > 0 ? y <= yTipPx : y >= yTipPx; y += step)
        {
            // When both ends round to the same row, t = 1 draws that row at tip width and avoids
            // dividing by zero.
            float t = (yTipPx == yStraightPx) ? 1 : (y - yStraightPx) / (float) (yTipPx - yStraightPx);
            float rowXNative = xAtStraight + (xAtTip - xAtStraight) * t;
            int x1px = barX + Math.round(rowXNative * scale);
            // Every row is at least 1 px wide, even where the taper rounds to nothing.
            guiGraphics.m_280509_(fillX0px, y, Math.max(fillX0px + 1, x1px), y + 1, color);
        }
    }

    /** Mostra "[tecla]" piscando, terminando 4 px a esquerda de rightEdgeX. */
    private static void drawActivatePrompt(GuiGraphics guiGraphics, int rightEdgeX, int centerY)
    {
        // Blinks every 300 ms, twice the period of the active-bar flash.
        boolean flash = (System.currentTimeMillis() / 300) % 2 == 0;
        if (!flash) return;

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        String keyName = ModKeyMappings.FLOW_ACTIVATE_KEY.m_90863_().getString();
        Component text = Component.m_237113_("[" + keyName + "]");
        int width = font.m_92852_(text);
        guiGraphics.m_280614_(font, text, rightEdgeX - width - 4, centerY - 4, 0xFFD070FF, true);
    }
}
