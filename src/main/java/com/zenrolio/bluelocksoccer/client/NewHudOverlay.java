/*
 * Draws the mod's main HUD each frame: the run and stamina bars, the four skill cards, the talent
 * and slide tiles, the flow wheel, the pending-card badge, the match clock and the left-side
 * ability pentagons. Every shape is given in mockup pixels, and render first sets the shared
 * unit/originX/originY fields that x() and y() use to turn them into screen pixels, so those
 * fields must be set before any draw helper runs. Static event handlers keep the chat box, the
 * action bar and the vanilla HUD parts out of the way of this HUD, using the same hudTop and scale
 * math.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD desenhada em coordenadas de um mockup de 1000x563 e convertida para
 * pixels da tela por um fator de escala. Fica centralizada na parte de baixo
 * da tela.
 */
@Mod.EventBusSubscriber(modid = "redkey", value = net.minecraftforge.api.distmarker.Dist.CLIENT)
public class NewHudOverlay implements IGuiOverlay {

    /**
     * Pentagon texture (56x53) behind each of the three ability slots in drawAbilityPentagons.
     */
    private static final ResourceLocation PENTAGON = new ResourceLocation("redkey",
            "textures/gui/hud_card_pentagon.png");

    /** Dimensoes do mockup em que as coordenadas abaixo foram medidas. */
    private static final int REF_W = 1000, REF_H = 563;

    /** Cartas de skill: {esq. topo, dir. topo, dir. base, esq. base} em X do
     *  mockup; topo e base ficam em SKILL_TOP/SKILL_BOTTOM. X diferentes em
     *  cima e embaixo dao a inclinacao. */
    private static final float[][] SKILLS = {
            {295, 368, 344, 271},
            {389, 460, 437, 366},
            {539, 610, 633, 562},
            {631, 705, 728, 655},
    };
    /**
     * All four skill cards share one top and bottom, so they are 52 mockup px tall;
     * drawPendingCards reuses that 52.
     */
    private static final float SKILL_TOP = 500;
    private static final float SKILL_BOTTOM = 552;

    /** Roda de controle de fluxo (cx, cy, raio). */
    private static final float FLOW_X = 500, FLOW_Y = 526, FLOW_R = 27;

    /** Barra de corrida (x0, x1, x1b, x0b, y0, y1) acima da stamina: cantos
     *  diferentes em cima e embaixo tombam a barra no mesmo angulo do mockup. */
    private static final float[] RUN_BAR = {304, 695, 706, 293, 474, 483};

    /** Barra de stamina: (x0, x1, x1b, x0b, y0, y1) em px do mockup. */
    private static final float[] STAMINA_BAR = {387, 612, 616, 383, 484, 490};

    /** Talentos: quadrilateros medidos sobre o rodape do mockup. */
    private static final float[] TALENT_1 = {441, 475, 463, 429, 459, 471};
    private static final float[] SLIDE_CD = {484, 516, 531, 468, 459, 471};
    private static final float[] TALENT_2 = {524, 558, 570, 536, 459, 471};

    /**
     * ARGB colours; PANEL_DIM has lower alpha than PANEL and marks empty slots and talents.
     */
    private static final int PANEL = 0xC0101622, PANEL_DIM = 0x90101622, EDGE = 0xFFE9EEF8;

    // ===== Estado do frame: transformacao mockup -> tela =====
    private float unit;
    /**
     * Like unit, these are rewritten at the start of each render; originX is the screen centre and
     * originY the HUD's bottom line.
     */
    private float originX;
    private float originY;

    /**
     * Mockup-to-screen factor from the tighter axis, clamped to 0.60..1.05; e.g. 854x480 gives
     * min(0.854, 0.853) = 0.853, while 427x240 would give 0.43 and is raised to 0.60.
     */
    private static float scale(int width, int height) {
        return Math.max(0.60f, Math.min(1.05f, Math.min(width / (float) REF_W, height / (float) REF_H)));
    }

    /** Linha do topo da HUD. */
    public static float hudTop(int width, int height) {
        // Uses the same bottom line as originY in render; e.g. 1000x563 with the new HUD on gives
        // 561 - 108*1.0 = 453.
        float bottom = height - (showVanillaHud() ? 26f : 2f);
        // altura da HUD em px do mockup
        return bottom + -108f * scale(width, height);
    }

    /**
     * Mockup x = 500 lands on the screen centre, and offsets grow with unit.
     */
    private float x(float mockX) { return originX + (mockX - REF_W / 2f) * unit; }
    /**
     * Mockup y = 563 (the mockup's bottom) lands on originY; e.g. SKILL_TOP 500 is 63*unit px
     * above it.
     */
    private float y(float mockY) { return originY + (mockY - REF_H) * unit; }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn, and the frame fields are not updated, without a local player, when
        // that client option flag is set, or when the HUD is switched off.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || HudVisibility.isOff()) return;

        unit = scale(w, h);
        originX = w / 2f;
        boolean vanillaHud = showVanillaHud();
        // Keeps 26 px free for the vanilla hotbar when the vanilla HUD stays visible, otherwise
        // only 2 px.
        originY = h - (vanillaHud ? 26 : 2);

        // Each step draws over the ones before it; this order decides what overlaps what.
        drawTop(g);
        drawBars(g);
        drawSkills(g);
        drawFlow(g);
        drawAbilityPentagons(g, h);
        if (!HudVisibility.isMinimal()) drawPendingCards(g);
        drawMatchClock(g, w);
    }

    private void drawTop(GuiGraphics g) {
        // Minimal mode hides the talent and slide tiles.
        if (HudVisibility.isMinimal()) return; // Minimal: sem talentos nem slide
        // Talentos equipados: destacados quando sao o talento ativo
        String active = HudIconsData.getActiveTraitKey();
        talent(g, TALENT_1, HudIconsData.getTrait1Key(), active);
        talent(g, TALENT_2, HudIconsData.getTrait2Key(), active);

        // Slide com recarga e tecla
        float[] quad = xs(SLIDE_CD), qy = ys(SLIDE_CD);
        // A fraction of 0 means ready; larger values mean more cooldown left.
        float cd = AbilityHudOverlay.getCooldownFraction("slide_tackle");
        HudDraw.quad(g, quad, qy, PANEL);
        int ready = cd <= 0 ? 0xFF6BE36B : 0xFF7D8696;
        // The coloured fill covers the ready part of the bottom edge, measured from the
        // bottom-left corner; e.g. cd 0.25 fills the left 75%.
        float cutX = x(SLIDE_CD[3]) + (x(SLIDE_CD[2]) - x(SLIDE_CD[3])) * (1 - cd);
        // The scissor reaches one pixel below the bottom edge so the last row of the quad is not
        // cut off.
        HudDraw.scissor(g, x(SLIDE_CD[3]), y(SLIDE_CD[4]), cutX, y(SLIDE_CD[5]) + 1);
        HudDraw.quad(g, quad, qy, ready);
        // Ends the clip opened above so the outline and key text are drawn in full.
        g.m_280618_();
        HudDraw.outline(g, quad, qy, Math.max(1, unit), EDGE);
        // The key label is centred on the tile's top edge and fitted to 80% of its width.
        String tk = key(ModKeyMappings.TACKLE_KEY);
        HudDraw.fitted(g, tk, (x(SLIDE_CD[0]) + x(SLIDE_CD[1])) / 2f,
                (y(SLIDE_CD[4]) + y(SLIDE_CD[5])) / 2f + 0.5f, (x(SLIDE_CD[1]) - x(SLIDE_CD[0])) * 0.8f,
                0.6f * unit + 0.1f, 0xFF101010);
    }

    private void talent(GuiGraphics g, float[] shape, String trait, String active) {
        float[] qx = xs(shape), qy = ys(shape);
        // An empty trait never lights up, even if the active key is also empty.
        boolean lit = !trait.isEmpty() && trait.equals(active); // destaque so no talento ativo
        HudDraw.quad(g, qx, qy, trait.isEmpty() ? PANEL_DIM : (lit ? 0xE0E8B400 : PANEL));
        HudDraw.outline(g, qx, qy, Math.max(1, unit), EDGE);
        if (!trait.isEmpty()) {
            String name = AbilityHudOverlay.displayName(trait);
            // Text is centred on the average of the four corners, and its width limit comes from
            // the mockup top edge scaled by unit.
            HudDraw.fitted(g, name, (qx[0] + qx[1] + qx[2] + qx[3]) / 4f,
                    (qy[0] + qy[2]) / 2f + 0.5f, (shape[1] - shape[0]) * unit * 0.95f,
                    0.6f * unit + 0.1f, lit ? 0xFF101010 : 0xFFFFFFFF);
        }
    }

    private void drawBars(GuiGraphics g) {
        // corrida: 100% ciano claro, menos que isso azul
        bar(g, RUN_BAR, DashBarOverlay.getFraction(),
                DashBarOverlay.getFraction() >= 0.999f ? 0xFF30D0FF : 0xFF2F78C8);
        // stamina: amarela, vermelha abaixo de 30%
        float stamina = StaminaHudOverlay.getFraction();
        // Strictly above 0.3 is yellow, so exactly 30% already shows red.
        bar(g, STAMINA_BAR, stamina, stamina > 0.3f ? 0xFFE8B400 : 0xFFE83030);
    }

    private void bar(GuiGraphics g, float[] shape, float fraction, int color) {
        float[] qx = xs(shape), qy = ys(shape);
        HudDraw.quad(g, qx, qy, PANEL);
        // Fractions at or below 0.001 skip the fill and its scissor entirely.
        if (fraction > 0.001f) {
            // The clip spans from the leftmost to the rightmost corner of the slanted bar, so a
            // fraction of 0.5 colours half of its full width.
            float left = Math.min(qx[0], qx[3]), right = Math.max(qx[1], qx[2]);
            HudDraw.scissor(g, left, qy[0], left + (right - left) * fraction, qy[2] + 1);
            HudDraw.quad(g, qx, qy, color);
            g.m_280618_();
        }
        HudDraw.outline(g, qx, qy, Math.max(1, unit * 0.9f), EDGE);
    }

    private void drawSkills(GuiGraphics g) {
        // Index i selects the card slot, its SKILLS geometry and its key binding together; all
        // three have four entries.
        for (int i = 0; i < 4; i++) {
            Card card = ClientCards.skill(i);
            // A null card becomes an empty name, which skill() draws as an empty dimmed slot.
            String name = card == null ? "" : Lang.tr(card.displayName);
            String cdKey = card == null ? "" : card.cooldownKey();
            // Forces full alpha onto the rarity colour so the frame is opaque.
            int frame = card == null ? 0xFF6A7080 : 0xFF000000 | card.rarity.color;
            skill(g, SKILLS[i], name, cdKey, frame, key(ModKeyMappings.CARD_SKILL_KEYS[i]));
        }
    }

    private void skill(GuiGraphics g, float[] shape, String name, String cdKey, int frame, String keyHint) {
        // Corner order is top-left, top-right, bottom-right, bottom-left, matching xs/ys and the
        // SKILLS rows.
        float[] sx = {x(shape[0]), x(shape[1]), x(shape[2]), x(shape[3])};
        float[] sy = {y(SKILL_TOP), y(SKILL_TOP), y(SKILL_BOTTOM), y(SKILL_BOTTOM)};
        boolean empty = name.isEmpty();
        HudDraw.quad(g, sx, sy, empty ? PANEL_DIM : PANEL);
        // Clipping to the upper half leaves a light highlight only on the top of the card.
        if (!empty) { // brilho claro na metade de cima
            HudDraw.scissor(g, Math.min(sx[0], sx[3]), sy[0], Math.max(sx[1], sx[2]),
                    (sy[0] + sy[2]) / 2f);
            HudDraw.quad(g, sx, sy, 0x22FFFFFF);
            g.m_280618_();
        }
        // sombra proporcional a recarga restante
        float cd = cdKey.isEmpty() ? 0 : AbilityHudOverlay.getCooldownFraction(cdKey);
        if (cd > 0) {
            // Shading grows down from the top edge; e.g. cd 0.5 darkens the top half of the card.
            float cut = sy[0] + (sy[2] - sy[0]) * cd;
            HudDraw.scissor(g, Math.min(sx[0], sx[3]), sy[0], Math.max(sx[1], sx[2]), cut);
            HudDraw.quad(g, sx, sy, 0xB0000000);
            g.m_280618_();
        }
        // The frame shows the rarity colour only when the card is filled and ready.
        HudDraw.outline(g, sx, sy, Math.max(1, 1.4f * unit), empty ? 0xFF6A7080 : (cd > 0 ? 0xFF8890A0 : frame));

        float cx = (sx[0] + sx[1] + sx[2] + sx[3]) / 4f, cy = (sy[0] + sy[2]) / 2f;
        float maxWidth = (shape[1] - shape[0]) * unit * 0.78f;
        if (!empty) HudDraw.fitted(g, name, cx, cy - 1, maxWidth, 1f * unit + 0.15f, cd > 0 ? 0xFF9AA0AA : 0xFFFFFFFF);

        if (cd > 0) { // contador de segundos abaixo do nome
            // Ticks are shown as seconds with one decimal; e.g. 30 ticks shows 1.5.
            int ticks = AbilityHudOverlay.getCooldown(cdKey);
            HudDraw.fitted(g, String.format("%.1f", ticks / 20f), cx, cy + 9 * unit,
                    maxWidth, 0.9f * unit + 0.1f, 0xFFFFD65A);
        }
        // letra da tecla no canto superior esquerdo
        HudDraw.fitted(g, keyHint, sx[0] + 7 * unit, sy[0] + 6 * unit, 22 * unit, 0.65f * unit + 0.1f, 0xFFB8C4DA);
    }

    /** Mini-roda circular de controle de fluxo. */
    private void drawFlow(GuiGraphics g) {
        float cx = x(FLOW_X), cy = y(FLOW_Y), r = FLOW_R * unit;
        float fraction = FlowHudOverlay.getFraction();
        boolean active = FlowHudOverlay.isActive();

        HudDraw.circle(g, cx, cy, r, PANEL);
        // While flow is active the fill blinks every 150 ms; otherwise it is brighter once fully
        // charged.
        int fill = active ? ((System.currentTimeMillis() / 150L) % 2 == 0 ? 0xFFFFFFFF : 0xFFB030FF)
                : (fraction >= 1f ? 0xFFD070FF : 0xFF9020D0);
        if (fraction > 0.001f) {
            // The clip rises from the bottom of the circle; e.g. fraction 0.5 puts its top at cy,
            // so the lower half is filled.
            HudDraw.scissor(g, cx - r - 1, cy + r - 2 * r * fraction, cx + r + 1, cy + r + 1);
            HudDraw.circle(g, cx, cy, r - 1, fill);
            g.m_280618_();
        }
        HudDraw.ring(g, cx, cy, r, Math.max(1, 1.4f * unit), EDGE);
        HudDraw.fitted(g, Math.round(fraction * 100) + "%", cx, cy, r * 1.5f, 1.1f * unit + 0.1f, 0xFFFFFFFF);
        // The activation prompt blinks on a 300 ms period only when fully charged and not already
        // active.
        if (fraction >= 1f && !active && (System.currentTimeMillis() / 300L) % 2 == 0) {
            HudDraw.fitted(g, "[" + key(ModKeyMappings.FLOW_ACTIVATE_KEY) + "]", cx, cy - r - 6 * unit,
                    40, 0.8f * unit + 0.1f, 0xFFD070FF);
        }
    }

    /** Verso da carta com o numero de pendentes centralizado.
     *  Proporcao exata da arte (230x320). */
    private void drawPendingCards(GuiGraphics g) {
        int pending = ClientCards.pending();
        if (pending <= 0) return;
        // The badge is 95% of the 52-px card height and keeps the 230:320 art ratio; at unit 1
        // that is 49.4 by 35.5 px.
        float cardHeight = 52f * unit * 0.95f, cardWidth = cardHeight * 230f / 320f;
        // Placed left of the first skill card's bottom-left corner, with an 8*unit gap.
        float cx = x(SKILLS[0][3]) - cardWidth - 8 * unit;
        // An offset of 2.5% of 52 equals half of the 5% height cut, which centres the badge on the
        // skill row.
        float cy = y(SKILL_TOP) + 52f * unit * 0.025f;
        // Alpha pulses between 0.4 and 1.0.
        float pulse = 0.7f + 0.3f * (float) Math.sin(System.currentTimeMillis() / 260.0);
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1, 1, 1, pulse);
        g.m_280411_(ClientCards.BACK, Math.round(cx), Math.round(cy), Math.round(cardWidth),
                Math.round(cardHeight), 0f, 0f, 230, 320, 230, 320);
        // Resetting the shader colour and blend stops the pulse alpha from tinting anything drawn
        // later.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
        HudDraw.fitted(g, "x" + pending, cx + cardWidth / 2f, cy + cardHeight / 2f,
                cardWidth * 0.9f, 1f, 0xFFFFFFFF);
        HudDraw.fitted(g, "[" + key(ModKeyMappings.MENU_KEY) + "]", cx + cardWidth / 2f, cy - 6,
                30, 0.75f, 0xFF7FE0FF);
    }

    /** Placar do cronometro de partida (topo central). */
    private void drawMatchClock(GuiGraphics g, int w) {
        // Rotulo da zona atual
        String zone = Lang.text(ClientCards.zoneLabel());
        if (!zone.isEmpty()) {
            Font zf = Minecraft.m_91087_().f_91062_;
            // Sits just below the clock box (y 4..18) when a match timer is running, otherwise
            // near the top of the screen.
            int zy = ClientCards.matchRemaining() > 0 ? 21 : 5; // abaixo do cronometro quando ha
            int zw = zf.m_92895_(zone) + 8;
            g.m_280509_(w / 2 - zw / 2, zy, w / 2 + zw / 2, zy + 11, 0x90101622);
            g.m_280137_(zf, zone, w / 2, zy + 2, 0xFF9FE8FF);
        }
        int ticks = ClientCards.matchRemaining();
        // Without remaining match time only the zone label is drawn.
        if (ticks <= 0) return;
        int seconds = ticks / 20;
        // E.g. 1250 ticks is 62 s, shown as 1:02.
        String time = String.format("%d:%02d", seconds / 60, seconds % 60);
        Font font = Minecraft.m_91087_().f_91062_;
        int width = font.m_92895_(time) + 10;
        g.m_280509_(w / 2 - width / 2, 4, w / 2 + width / 2, 18, 0xB0101622);
        // The last 60 seconds turn red.
        g.m_280137_(font, time, w / 2, 7, seconds <= 60 ? 0xFFFF6A5A : 0xFFFFFFFF);
    }

    /**
     * Only the first four entries are x corners; shape entries 4 and 5 hold the top and bottom y
     * values.
     */
    private float[] xs(float[] shape) { return new float[]{x(shape[0]), x(shape[1]), x(shape[2]), x(shape[3])}; }
    /**
     * The top y is repeated for corners 0 and 1 and the bottom y for corners 2 and 3.
     */
    private float[] ys(float[] shape) { return new float[]{y(shape[4]), y(shape[4]), y(shape[5]), y(shape[5])}; }

    /** Pentagonos das 3 habilidades do jogador (textura 56x53), no lado
     *  esquerdo da tela. */
    private void drawAbilityPentagons(GuiGraphics g, int h) {
        // The stack ends at 0.6731794 of the screen height or 8 px above hudTop, whichever is
        // higher up.
        float bottom = Math.min(h * 0.6731794f, hudTop(g.m_280182_(), h) - 8f);
        // Size is also capped so that four sizes fit above the bottom, which shrinks the pentagons
        // on short screens.
        float size = Math.min(52f * unit, (bottom - 8f) / 4f);
        float pitch = size * 1.38f;
        float nameBand = size * 0.25f, sockH = size * 53f / 56f;
        // Chosen so that the third pentagon and its name band end exactly at bottom; at 1000x563
        // with unit 1 that is size 52, pitch 71.8 and y about 173.
        float x = 16f * unit, y = bottom - 2f * pitch - sockH - nameBand;
        KeyMapping[] keys = {ModKeyMappings.SKILL_SLOT_1_KEY, ModKeyMappings.SKILL_SLOT_2_KEY, ModKeyMappings.SKILL_SLOT_3_KEY};
        Font font = Minecraft.m_91087_().f_91062_;
        for (int i = 0; i < 3; i++) {
            String id = AbilityHudOverlay.getSlot(i);
            int cd = id.isEmpty() ? 0 : AbilityHudOverlay.getCooldown(id);
            float sy = y + i * pitch;
            // Empty slots are faintest, slots on cooldown are dimmed, and ready slots are fully
            // opaque.
            float alpha = id.isEmpty() ? 0.35f : (cd > 0 ? 0.45f : 1f);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1, 1, 1, alpha);
            g.m_280411_(PENTAGON, Math.round(x), Math.round(sy), Math.round(size), Math.round(sockH), 0f, 0f, 56, 53, 56, 53);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
            float cx = x + size / 2f, cy = sy + sockH * 0.55f;
            if (!id.isEmpty()) { // recarga em segundos no centro
                if (cd > 0)
                    HudDraw.fitted(g, String.format("%.1f", cd / 20f), cx, cy, size * 0.62f,
                            1.7f * unit + 0.25f, 0xFFFFD65A);
                String name = AbilityHudOverlay.displayName(id);
                int nameWidth = font.m_92895_(name);
                // The scale is capped so the scaled name stays within 1.9 sizes; max(1, ...)
                // avoids dividing by zero for an empty name.
                float nameScale = Math.min(1.15f * unit + 0.15f, size * 1.9f / Math.max(1, nameWidth));
                // A wide name is pushed right so its left edge stays at least 3 px from the screen
                // edge.
                float nameX = Math.max(cx, nameWidth * nameScale / 2f + 3);
                float nameY = sy + sockH + nameBand * 0.55f;
                HudDraw.fitted(g, name, nameX, nameY,
                        size * 1.9f, nameScale, cd > 0 ? 0xFFA8AEB8 : 0xFFFFFFFF);
            }
            String hint = key(keys[i]);
            int hx = Math.round(x + size + 2), hy = Math.round(sy + size * 0.42f - 4);
            // A dark backing box with 2 px padding sits behind the key hint, just right of the
            // pentagon.
            g.m_280509_(hx - 2, hy - 2, hx + font.m_92895_(hint) + 2, hy + 9, 0xA0101622);
            g.m_280056_(font, hint, hx, hy, 0xFFFFFFFF, true);
        }
    }

    /** Nome curto da tecla (no maximo 4 letras). */
    private static String key(KeyMapping mapping) {
        String name = mapping.m_90863_().getString();
        // Names longer than four characters are cut to their first four and keep their case;
        // shorter ones are upper-cased.
        return name.length() > 4 ? name.substring(0, 4) : name.toUpperCase();
    }

    /** Espectador/criativo (ou HUD desligada) mantem o vanilla; os demais usam a HUD nova. */
    private static boolean showVanillaHud() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Returns false when there is no local player, so the new HUD then counts as active.
        return player != null && (player.m_7500_() || player.m_5833_() || HudVisibility.isOff());
    }

    /** Caixa de bate-papo sobe ate encostar no topo da HUD e fica a direita dos pentagonos. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void chat(net.minecraftforge.client.event.CustomizeGuiOverlayEvent.Chat event) {
        if (HudVisibility.isOff()) return;
        com.mojang.blaze3d.platform.Window window = event.getWindow();
        // Raises the chat box to 4 px above the HUD top but never lowers it.
        event.setPosY(Math.min(event.getPosY(), (int) hudTop(window.m_85445_(), window.m_85446_()) - 4));
        float unit = scale(window.m_85445_(), window.m_85446_());
        // Keeps chat to the right of the pentagon column (x 16*unit, width up to 52*unit) plus 18
        // px; at unit 1 that is 86.
        event.setPosX(Math.max(event.getPosX(), Math.round(16 * unit + 52 * unit + 18)));
    }

    /**
     * Set by the Pre handler only when it pushes the pose, so the Post handler pops only then and
     * the pose stack stays balanced.
     */
    private static boolean liftedActionBar;

    /** Action bar sobe acima da HUD inferior do mod. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void liftActionBar(net.minecraftforge.client.event.RenderGuiOverlayEvent.Pre event) {
        if (HudVisibility.isOff()) return;
        if (!event.getOverlay().id().equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.RECORD_OVERLAY.id()))
            return;
        com.mojang.blaze3d.platform.Window window = event.getWindow();
        // E.g. 1000x563 with the new HUD on: 563 - 68 - (453 - 16) = 58, so the action bar moves
        // up 58 px; a shift of zero or less leaves it in place.
        float shift = window.m_85446_() - 68 - (hudTop(window.m_85445_(), window.m_85446_()) - 16);
        if (shift > 0) {
            // Pushes the pose before translating so the Post handler can restore it.
            event.getGuiGraphics().m_280168_().m_85836_();
            event.getGuiGraphics().m_280168_().m_252880_(0f, -shift, 0f);
            liftedActionBar = true;
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void liftActionBarPost(net.minecraftforge.client.event.RenderGuiOverlayEvent.Post event) {
        if (!liftedActionBar) return;
        if (!event.getOverlay().id().equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.RECORD_OVERLAY.id()))
            return;
        // Undoes the push and translation made for the record overlay.
        event.getGuiGraphics().m_280168_().m_85849_();
        liftedActionBar = false;
    }

    /** HUD nova ativa: cancela os elementos vanilla que ela substitui (hotbar,
     *  vida, fome, armadura, experiencia, montaria). */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void hideVanilla(net.minecraftforge.client.event.RenderGuiOverlayEvent.Pre event) {
        // Vanilla parts are cancelled only while the new HUD replaces them.
        if (showVanillaHud()) return; // criativo/espectador ou HUD desligada: vanilla fica
        ResourceLocation id = event.getOverlay().id();
        if (id.equals(VanillaGuiOverlay.HOTBAR.id()) || id.equals(VanillaGuiOverlay.PLAYER_HEALTH.id())
                || id.equals(VanillaGuiOverlay.FOOD_LEVEL.id()) || id.equals(VanillaGuiOverlay.ARMOR_LEVEL.id())
                || id.equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) || id.equals(VanillaGuiOverlay.ITEM_NAME.id())
                || id.equals(VanillaGuiOverlay.MOUNT_HEALTH.id()) || id.equals(VanillaGuiOverlay.JUMP_BAR.id()))
            event.setCanceled(true);
    }
}
