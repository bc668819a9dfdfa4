package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.registries.ForgeRegistries;

/** Quadros acima e abaixo da coluna de habilidades com o personagem, a técnica ativa e as duas técnicas. Oculto no HUD mínimo. Coordenadas em screen space do HUD. */
public class CharacterTraitHudOverlay implements IGuiOverlay {

    // Quadro de cima (personagem + técnica ativa)
    private static final ResourceLocation TOP_TEXTURE = new ResourceLocation("redkey", "textures/gui/hud_arma_talento.png");
    // Quadro de baixo (duas técnicas)
    private static final ResourceLocation BOTTOM_TEXTURE = new ResourceLocation("redkey", "textures/gui/hud_talento_bottom.png");

    private static final int GAP = 6; // espaço entre a coluna e a borda do quadro
    private static final float SCALE = 0.42f;
    private static final int TOP_SRC_W = 200, TOP_SRC_H = 95;       // quadro de cima ~2.1:1
    private static final int BOTTOM_SRC_W = 140, BOTTOM_SRC_H = 68; // quadro de baixo, mais largo que alto

    // Quadro de cima: arma à esquerda, talento ativo à direita.
    private static final int ARMA_CX = 72, ARMA_CY = 48;       // centro do slot de arma
    private static final int ARMA_ICON = 95;                   // ícone da arma bem grande
    private static final int TALENTO_TOP_CX = 153, TALENTO_TOP_CY = 66; // centro do slot de talento (abaixo da arma)
    private static final int TALENTO_TOP_ICON = 54;            // ícone grande da técnica ativa

    // Quadro de baixo: 2 ícones de técnica.
    private static final int TALENTO1_CX = 44,  TALENTO1_CY = 35,  TALENTO1_ICON = 64;
    private static final int TALENTO2_CX = 101, TALENTO2_CY = 37,  TALENTO2_ICON = 48;

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        // The minimal HUD hides both frames and their icons, so nothing below runs.
        if (HudVisibility.isMinimal()) return;

        // These keys must be non-null because isEmpty is called on them. An empty key skips its
        // icon, but the frame is still drawn.
        String character = HudIconsData.getCharacterKey();
        String trait = HudIconsData.getActiveTraitKey();
        String trait1 = HudIconsData.getTrait1Key();
        String trait2 = HudIconsData.getTrait2Key();

        // quadro de cima: acima do topo da coluna
        int topTop = AbilityHudOverlay.getColumnTop(screenHeight);
        // Sizes are truncated toward zero: 200*0.42 gives 84, and 95*0.42 = 39.9 gives 39. The
        // whole source image is squeezed into topW x topH.
        int topW = (int) (TOP_SRC_W * SCALE);
        int topH = (int) (TOP_SRC_H * SCALE);
        int topX = 26;
        // The frame's bottom edge sits GAP pixels above the column top.
        int topY = topTop - GAP - topH;
        guiGraphics.m_280411_(TOP_TEXTURE, topX, topY, topW, topH, 0, 0, TOP_SRC_W, TOP_SRC_H, TOP_SRC_W, TOP_SRC_H);
        if (!character.isEmpty()) {
            renderIcon(guiGraphics, tokenItem(character), topX + 30, topY + 20, 19);
        }
        if (!trait.isEmpty()) {
            renderIcon(guiGraphics, tokenItem(trait), topX + 64, topY + 27, 11);
        }

        // quadro de baixo: abaixo da base da coluna
        int bottomW = (int) (BOTTOM_SRC_W * SCALE);
        int bottomH = (int) (BOTTOM_SRC_H * SCALE);
        int bottomX = 26;
        // The bottom frame starts GAP pixels below the column base, so both frames follow the
        // column's position for any screen height.
        int bottomY = AbilityHudOverlay.getColumnBottom(screenHeight) + GAP;
        guiGraphics.m_280411_(BOTTOM_TEXTURE, bottomX, bottomY, bottomW, bottomH, 0, 0, BOTTOM_SRC_W, BOTTOM_SRC_H, BOTTOM_SRC_W, BOTTOM_SRC_H);
        if (!trait1.isEmpty()) {
            renderIcon(guiGraphics, tokenItem(trait1), bottomX + 18, bottomY + 14, 13);
        }
        if (!trait2.isEmpty()) {
            renderIcon(guiGraphics, tokenItem(trait2), bottomX + 42, bottomY + 15, 10);
        }
    }

    private static Item tokenItem(String key) {
        // The key "abc" looks up the item redkey:abc_token.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("redkey", key + "_token"));
    }

    /**
     * Renderiza o ícone do item centralizado em (centerX, centerY), cabendo num
     * quadrado de lado (2*halfSize), escalando pela pose-stack.
     */
    private static void renderIcon(GuiGraphics guiGraphics, Item item, int centerX, int centerY, int halfSize) {
        // A null item or a non-positive size draws nothing.
        if (item == null || halfSize <= 0) return;
        ItemStack stack = new ItemStack(item);
        // Items render 16 px wide by default. A halfSize of 19 gives a 38 px square, so the scale
        // is 2.375.
        float scale = (halfSize * 2) / 16.0f;
        // Push and pop keep the translate and scale from leaking into the draws that follow.
        guiGraphics.m_280168_().m_85836_();
        // Translating to the square's top-left corner makes the scaled icon, drawn at (0,0), land
        // centered on (centerX, centerY).
        guiGraphics.m_280168_().m_252880_(centerX - halfSize, centerY - halfSize, 0.0f);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
        guiGraphics.m_280480_(stack, 0, 0);
        guiGraphics.m_280168_().m_85849_();
    }
}
