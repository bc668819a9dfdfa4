/*
 * Runs a client-side quick-time step from a training prompt. It counts down 14 ticks, then sends
 * the pressed W/A/S/D index, -1 on timeout or -2 when closed mid-step, and waits until update
 * supplies the next prompt. A nonzero prompt status switches the screen to a result message. The
 * static lastClosed lets wasClosed check whether a given session's screen has already been closed.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.OpenTrainingPacket;
import com.zenrolio.bluelocksoccer.network.TrainingResultPacket;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The WASD quick-time screen for training. Each step shows a key and whether it should be pressed; the
 * chosen key, or a timeout, is sent to the server, which answers with the next step or the result.
 */
public final class TrainingQteScreen extends Screen {
    /**
     * The index into KEYS is the value sent in the packet and also picks the text in LABELS, so
     * both arrays must keep the same order.
     */
    private static final int[] KEYS = { GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D };
    private static final String[] LABELS = { "W", "A", "S", "D" };

    /** The session of the screen that was closed last. */
    private static UUID lastClosed;

    private OpenTrainingPacket prompt;
    /**
     * Counts ticks left in the current step. The value 14 is repeated in update and in the bar's
     * denominator, so all three must change together.
     */
    private int remaining = 14;
    /**
     * Set once a choice is sent, so no second packet goes out for this step until update clears
     * it.
     */
    private boolean waiting;
    /**
     * Captured at construction so tick can close the screen if the client's player or level object
     * is later replaced.
     */
    private final LocalPlayer owner = Minecraft.m_91087_().f_91074_;
    private final ClientLevel level = Minecraft.m_91087_().f_91073_;

    public TrainingQteScreen(OpenTrainingPacket prompt) {
        super(Component.m_237113_(Lang.tr("Treino")));
        this.prompt = prompt;
    }

    public UUID session() {
        return prompt.session();
    }

    public static boolean wasClosed(UUID session) {
        return session.equals(lastClosed);
    }

    /** @param next the new prompt; it restarts the timer unless it belongs to an earlier step */
    public void update(OpenTrainingPacket next) {
        // Only prompts for an earlier step are dropped. A prompt for the same step is accepted,
        // such as one carrying a nonzero status for that step.
        if (next.step() < prompt.step()) {
            return;
        }
        prompt = next;
        remaining = 14;
        waiting = false;
    }

    @Override
    public void m_86600_() {
        // Closes the screen when the client, player or level no longer match the captured ones, or
        // when the owner fails either state check.
        if (f_96541_ == null || f_96541_.f_91074_ != owner || f_96541_.f_91073_ != level
                || owner == null || !owner.m_6084_() || owner.m_5833_()) {
            if (f_96541_ != null) {
                f_96541_.m_91152_(null);
            }
            return;
        }
        if (prompt.status() != 0 || waiting) {
            return;
        }
        // The decrement happens before the test, so starting at 14 the timeout (-1) is sent on the
        // 14th tick.
        if (--remaining <= 0) {
            submit(-1);
        }
    }

    private void submit(int key) {
        // Guards against a key press and a timeout in the same step both sending a packet.
        if (waiting || prompt.status() != 0) {
            return;
        }
        waiting = true;
        ModNetworking.CHANNEL.sendToServer(new TrainingResultPacket(session(), prompt.step(), key));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (prompt.status() == 0) {
            for (int i = 0; i < KEYS.length; i++) {
                if (keyCode == KEYS[i]) {
                    submit(i);
                    return true;
                }
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7861_() {
        // Recorded before anything else, so wasClosed reports this session even when no packet is
        // sent.
        lastClosed = session();
        // Sends -2 only while a step is active and the client's connection object exists.
        if (prompt.status() == 0 && f_96541_ != null && f_96541_.m_91403_() != null) {
            ModNetworking.CHANNEL.sendToServer(new TrainingResultPacket(session(), prompt.step(), -2));
        }
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        g.m_280137_(f_96547_, Lang.tr("Treino: ") + prompt.type().name(), cx, cy - 80, 0xFFFFFF);
        if (prompt.status() != 0) {
            g.m_280137_(f_96547_, prompt.status() == 1
                            ? Lang.tr("Eu preciso continuar assim")
                            : Lang.tr("Eu preciso melhorar"), cx, cy,
                    prompt.status() == 1 ? 0x55FF55 : 0xFF5555);
            g.m_280137_(f_96547_, Lang.tr("Pressione ESC para fechar"), cx, cy + 20, 0xAAAAAA);
        } else {
            // Steps are zero-based, so step 0 shows as "1 / 10".
            g.m_280137_(f_96547_, (prompt.step() + 1) + " / 10", cx, cy - 60, 0xAAAAAA);
            int box = 30;
            int color = prompt.green() ? 0xFF2ECC71 : 0xFFE74C3C;
            g.m_280509_(cx - box, cy - box, cx + box, cy + box, color);
            // prompt.key() must be 0 to 3 to index LABELS.
            String label = LABELS[prompt.key()];
            g.m_280137_(f_96547_, label, cx, cy - 4, 0xFFFFFF);
            int px = 60;
            g.m_280509_(cx - px, cy + 45, cx + px, cy + 51, 0xFF444444);
            // For example, remaining 7 with partialTick 0.5 gives 6.5 / 14 ≈ 0.46, so the white
            // bar is about 55 of 120 pixels wide.
            float frac = Math.max(0f, remaining - partialTick) / 14f;
            g.m_280509_(cx - px, cy + 45, cx - px + (int) (px * 2 * frac), cy + 51, 0xFFFFFFFF);
            String hint = waiting ? "..."
                    : (prompt.green() ? Lang.tr("Aperta ") + label + "!" : Lang.tr("NÃO aperta nada (deixa passar)"));
            g.m_280137_(f_96547_, hint, cx, cy + 60, 0xCCCCCC);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
