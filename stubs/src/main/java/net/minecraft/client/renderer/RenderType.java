// Stand-in for the host, not the host: a render type (a name and texture; no GL state).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType TRANSLUCENT = new RenderType("translucent", null);
    public final String name;
    public final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_110466_() { return TRANSLUCENT; }
    /**
     * A new instance is made on each call, so two calls with one texture give different objects;
     * vanilla caches these render types per texture.
     */
    public static RenderType m_110446_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType m_234338_(ResourceLocation texture) { return new RenderType("entity_translucent_emissive", texture); }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
