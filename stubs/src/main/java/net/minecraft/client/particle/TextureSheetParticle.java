// Stand-in for the host, not the host: a particle drawn from an atlas sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Unlike the game's class, this has no pick-sprite or sprite-from-age helper, so only m_108337_
 * sets the sprite.
 */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void m_108337_(TextureAtlasSprite sprite) {
        this.f_108321_ = sprite;
    }

    protected float m_5970_() { return f_108321_.m_118409_(); }
    protected float m_5952_() { return f_108321_.m_118410_(); }
    protected float m_5951_() { return f_108321_.m_118411_(); }
    protected float m_5950_() { return f_108321_.m_118412_(); }

    @Override
    public String toString() {
        return super.toString() + (f_108321_ == null ? "" : " sprite " + f_108321_.name);
    }
}
