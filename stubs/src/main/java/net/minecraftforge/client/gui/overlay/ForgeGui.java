// Stand-in for the host, not the host: the in-game GUI handed to overlays (the mod's overlays use none of it).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
