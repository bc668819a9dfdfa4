// Stand-in for the host, not the host: lets listeners move HUD parts (the chat panel).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;

import net.minecraftforge.eventbus.api.Event;

/**
 * This stub carries only the window, unlike Forge, whose event also hands listeners the
 * GuiGraphics and partial tick.
 */
public class CustomizeGuiOverlayEvent extends Event {
    private final Window window;

    public CustomizeGuiOverlayEvent(Window window) {
        this.window = window;
    }

    public Window getWindow() {
        return window;
    }

    public static class Chat extends CustomizeGuiOverlayEvent {
        private int posX;
        private int posY;

        public Chat(Window window, int posX, int posY) {
            super(window);
            this.posX = posX;
            this.posY = posY;
        }

        public int getPosX() {
            return posX;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public int getPosY() {
            return posY;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }
    }
}
