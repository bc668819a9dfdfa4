// Stand-in for the host, not the host: a GUI widget with bounds and click hit-testing.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public int f_93620_;
    public int f_93621_;
    protected int f_93618_;
    protected int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            Minecraft mc = Minecraft.m_91087_();
            // Only the centred label is drawn, in white or grey; the game's widget also paints its
            // background and tracks hover state.
            g.m_280137_(mc.f_91062_, message.getString(), f_93620_ + f_93618_ / 2, f_93621_ + (f_93619_ - 8) / 2,
                    f_93623_ ? 0xFFFFFF : 0xA0A0A0);
        }
    }

    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= f_93620_ && mouseY >= f_93621_
                && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        // No press sound is played before the click handler, unlike the game's widget.
        m_5716_(mouseX, mouseY);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) {}

    /** Host: "text x y w h active" for the console's screen listing. */
    @Override
    public String toString() {
        return "\"" + message.getString() + "\" " + f_93620_ + " " + f_93621_ + " " + f_93618_ + " " + f_93619_
                + (f_93623_ ? " active" : " inactive") + (f_93624_ ? "" : " hidden");
    }
}
