package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.cinematic.CinematicSequence;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * GUI overlay for the "Move It" cutscene: darkened screen, cinematic bars, a swaying
 * portrait of the local player and the "MOVE IT!" text. Started with a shared start
 * tick so a late start skips ahead to the right point.
 */
public final class MoveItCutsceneOverlay implements IGuiOverlay {
    private static final CinematicSequence SEQUENCE = CinematicSequence.MOVE_IT;
    private static final float BODY_HEIGHT_PER_SCALE = 2.3F;
    private static final float BODY_FILL_FRACTION = 0.88F;
    private static final int FADE_OUT_TICKS = 6;
    /**
     * A non-null owner is what marks the overlay active. start sets it last, so any early return
     * leaves the overlay stopped.
     */
    private static LocalPlayer owner;
    private static ClientLevel level;
    private static int age;
    private static int duration;
    private static boolean renderingPortrait;

    /**
     * True while the player portrait is being drawn.
     */
    public static boolean isRenderingPortrait() {
        return renderingPortrait;
    }

    public static void start(int totalTicks, long startedAt) {
        // Clears any running cutscene first, so a rejected start never leaves the old one playing.
        stop();
        Minecraft mc = Minecraft.m_91087_();
        if (totalTicks <= 0 || mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()) {
            return;
        }
        // The shorter of the sequence length and the requested ticks wins.
        duration = Math.min(SEQUENCE.duration(), totalTicks);
        // This is the number of ticks already elapsed since the shared startedAt, clamped to
        // 0..duration. A start 10 ticks ago gives age 10; a future start gives 0.
        age = (int) Mth.m_14036_(mc.f_91073_.m_46467_() - startedAt, 0.0F, (float) duration);
        if (age >= duration) {
            return;
        }
        owner = mc.f_91074_;
        level = mc.f_91073_;
    }

    public static void stop() {
        owner = null;
        level = null;
        duration = 0;
        age = 0;
    }

    public static boolean isActive() {
        return owner != null;
    }

    public static void clientTick() {
        if (!isActive()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The cutscene is bound to the exact level and player instances captured at start; any
        // change ends it.
        if (mc.f_91073_ != level || mc.f_91074_ != owner || !owner.m_6084_() || owner.m_5833_()) {
            stop();
            return;
        }
        // Age does not advance while m_91104_ is true. render drops partial in the same case, so
        // both stay frozen together.
        if (!mc.m_91104_() && ++age >= duration) {
            stop();
        }
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partial, int width, int height) {
        if (!isActive()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != level || mc.f_91074_ != owner || !owner.m_6084_()) {
            stop();
            return;
        }

        float time = age + (mc.m_91104_() ? 0.0F : partial);
        // Stays 1 until the last 6 ticks, then falls linearly. With 3 ticks left it is 0.5.
        float endFade = Mth.m_14036_((duration - time) / FADE_OUT_TICKS, 0.0F, 1.0F);
        float intro = Mth.m_14036_(time / (SEQUENCE.intro() + SEQUENCE.buildup()), 0.0F, 1.0F);
        // Quadratic ease-out: an intro of 0.5 becomes 0.75.
        float easedIntro = 1.0F - (1.0F - intro) * (1.0F - intro);

        // Darken the whole scene as the intro plays, fading out at the end.
        int darkness = (int) (176.0F * intro * endFade);
        // Only the alpha byte is set, so the fill is black with alpha up to 176.
        g.m_280509_(0, 0, width, height, darkness << 24);

        // Real cinematic bars (~12%), eased in over the first 6 ticks, eased out at end.
        int maxBar = height * 12 / 100;
        int bar = (int) (maxBar * Mth.m_14036_(time / 6.0F, 0.0F, 1.0F) * endFade);
        g.m_280509_(0, 0, width, bar, 0xFF000000);
        g.m_280509_(0, height - bar, width, height, 0xFF000000);

        // Player portrait framed by the bars, with a scripted sway instead of mouse-follow.
        int available = height - 2 * maxBar;
        // At height 480, maxBar is 57 and available is 366, giving scale 140 when fully eased in.
        // The scale starts at 55% of that, which is 77.
        int scale = (int) ((available * BODY_FILL_FRACTION) / BODY_HEIGHT_PER_SCALE * (0.55F + 0.45F * easedIntro));
        int center = height - maxBar - (int) (available * (1.0F - BODY_FILL_FRACTION) * 0.5F);
        float yaw = (float) Math.sin(time * 0.012D) * 0.15F;
        g.m_280588_(0, maxBar, width, height - maxBar);
        try {
            // The flag is reset in finally, so it never stays true after a throw. m_280618_ there
            // pairs with the m_280588_ call above.
            renderingPortrait = true;
            InventoryScreen.renderEntityInInventoryFollowsAngle(g, width / 2, center, Math.max(1, scale), yaw, 0.0F, owner);
        } finally {
            renderingPortrait = false;
            g.m_280618_();
        }

        // "MOVE IT!" text in gold with a drop shadow during the impact and outro phases.
        CinematicSequence.Phase phase = SEQUENCE.phase(time);
        if (phase == CinematicSequence.Phase.IMPACT || phase == CinematicSequence.Phase.OUTRO) {
            int alpha = (int) (255.0F * endFade);
            // Skips near-invisible text. The first draw is a black copy offset by one pixel,
            // serving as the shadow.
            if (alpha > 8) {
                String text = "MOVE IT!";
                int textX = width / 2 - mc.f_91062_.m_92895_(text) / 2;
                int textY = maxBar + 14;
                g.m_280056_(mc.f_91062_, text, textX + 1, textY + 1, alpha << 24, false);
                g.m_280056_(mc.f_91062_, text, textX, textY, (alpha << 24) | 0xFFE066, false);
            }
        }
    }
}
