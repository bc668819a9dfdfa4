// Stand-in for the host, not the host: texture manager (no textures are loaded).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
