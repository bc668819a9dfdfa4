/*
 * Creates and draws additive-blended, fully lit effect particles whose sprite frame, spin and size
 * and alpha curves come from the shape in EgoFxOptions. The nested Provider checks each spawn
 * request before building a particle: the values must be finite, the particle must be near the
 * camera, and a per-tick budget must not be used up. That budget lives in static fields shared by
 * every provider. Each tick the particle advances its roll and recomputes size and alpha from the
 * elapsed fraction. Rendering then draws two XZ-plane quads for flat shapes, or three passes that
 * overwrite size, alpha and colour and then restore them.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.vfx.EgoFxOptions;
import com.zenrolio.bluelocksoccer.vfx.FxShape;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.ref.WeakReference;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Additive-blended effect particle drawn from the particle atlas.
 *
 * <p>Each {@link FxShape} picks its sprite frame and its size/fade curve.
 * Flat shapes are drawn as quads lying on the XZ plane; the others as three
 * stacked camera-facing passes.
 */
public class EgoFxParticle extends TextureSheetParticle
{
    /** Per-tick spawn budget, reset whenever the level or the game time changes. */
    private static WeakReference<ClientLevel> budgetLevel = new WeakReference<>(null);
    /**
     * Game time, read with m_46467_, of the level the current budget belongs to; together with
     * budgetLevel it decides when spawnedThisTick starts again from zero.
     */
    private static long budgetTick;
    /**
     * Shared by every Provider and every option value, so all spawns in one tick draw from the
     * same count.
     */
    private static int spawnedThisTick;

    /**
     * The SRC_ALPHA/ONE colour factors add each particle's colour, scaled by alpha, onto what is
     * already drawn, so overlapping particles brighten instead of hiding each other. Depth writes
     * are off for the same reason. Culling is off so the XZ quads show from above and from below.
     */
    private static final ParticleRenderType ADDITIVE = new ParticleRenderType()
    {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager manager)
        {
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        // Ends the batch on the tesselator, then puts depth writes, culling and blending back to
        // their defaults, so the state set when the batch began does not carry into later
        // rendering.
        @Override
        public void m_6294_(Tesselator tesselator)
        {
            tesselator.m_85914_();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }

        @Override
        public String toString()
        {
            return "REDKEY_ADDITIVE";
        }
    };

    private final FxShape shape;
    private final float baseSize;
    private final float baseAlpha;
    private final float spin;

    protected EgoFxParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                            EgoFxOptions options, SpriteSet sprites)
    {
        super(level, x, y, z);
        this.shape = options.shape();
        // The frame index comes from the shape's ordinal against FxShape.SPRITE_DIVISOR, so adding
        // or reordering FxShape constants changes which frame each shape gets.
        this.m_108337_(sprites.m_5819_(this.shape.ordinal(), FxShape.SPRITE_DIVISOR));

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_107226_ = 0.0F; // no gravity
        this.f_172258_ = 0.9F; // per-tick damping applied in tick()
        this.f_107219_ = false; // no block collision

        this.f_107227_ = options.red();
        this.f_107228_ = options.green();
        this.f_107229_ = options.blue();
        // Kept apart from the live alpha and size because the tick curves rewrite those every tick
        // from these base values.
        this.baseAlpha = options.alpha();
        this.f_107230_ = this.baseAlpha;
        this.baseSize = options.size();
        this.f_107663_ = this.baseSize;
        this.f_107225_ = options.lifetime();

        // The direction of spin is picked at random for each particle; its magnitude is the
        // shape's spinSpeed.
        this.spin = this.shape.spinSpeed() * (this.f_107223_.m_188499_() ? 1.0F : -1.0F);
        if (this.shape.randomRoll())
        {
            this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
            this.f_107204_ = this.f_107231_;
        }
    }

    @Override
    public ParticleRenderType m_7556_()
    {
        return ADDITIVE;
    }

    @Override
    public int m_6355_(float partialTick)
    {
        return 0xF000F0; // fully lit: the field is an emissive effect, not world lighting
    }

    @Override
    public void m_5989_()
    {
        // Copied before super's tick and before spin is added, so f_107204_ holds the value
        // f_107231_ had at the start of this tick.
        this.f_107204_ = this.f_107231_;
        super.m_5989_();
        // Once super's tick has set f_107220_, the size and alpha curves are left untouched.
        if (this.f_107220_)
        {
            return;
        }

        this.f_107231_ += this.spin;
        // t is the ratio of f_107224_ to the lifetime, held between 0 and 1; both curve pairs
        // below are written in terms of t.
        float t = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);

        if (this.shape.isFlat())
        {
            // Flat shapes: grow quickly from a quarter of the base size and fade out fast.
            this.f_107663_ = this.baseSize * (0.25F + 1.75F * Mth.m_14116_(t));
            // Quadratic fade: at t = 0.5 alpha is a quarter of baseAlpha, and at t = 1 it is zero.
            this.f_107230_ = this.baseAlpha * (1.0F - t) * (1.0F - t);
        }
        else
        {
            // Volumetric shapes shrink and fade with eased curves.
            this.f_107663_ = this.baseSize * (1.0F - (t * t) * 0.85F);
            // Example at t = 0.5: size is 1 - 0.25*0.85 = 0.7875 of baseSize and alpha is 1 -
            // 0.125 = 0.875 of baseAlpha. At t = 1 the size bottoms out at 0.15 of baseSize and
            // alpha reaches zero.
            this.f_107230_ = this.baseAlpha * (1.0F - (t * t * t));
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick)
    {
        if (this.shape.isFlat())
        {
            this.renderFlat(buffer, camera, partialTick);
            return;
        }

        // Three passes: a wide faint halo, a colour body and a smaller, brighter core.
        // The particle's own size and colour are restored afterwards.
        float baseSizeNow = this.f_107663_;
        // Saved so the passes can overwrite the fields the superclass renderer reads and then put
        // them back. The tick does not recompute colour, so without the restore the colour would
        // grow brighter every frame.
        float baseAlphaNow = this.f_107230_;
        float baseRedNow = this.f_107227_;
        float baseGreenNow = this.f_107228_;
        float baseBlueNow = this.f_107229_;

        // Halo example: with size 1.0 and alpha 0.8, this pass draws at size 1.7 and alpha 0.104.
        this.f_107663_ = baseSizeNow * 1.7F;
        this.f_107230_ = baseAlphaNow * 0.13F;
        super.m_5744_(buffer, camera, partialTick);

        this.f_107663_ = baseSizeNow * 1.1F;
        this.f_107230_ = baseAlphaNow * 0.48F;
        super.m_5744_(buffer, camera, partialTick);

        this.f_107663_ = baseSizeNow * 0.98F;
        this.f_107230_ = baseAlphaNow * 0.62F;
        this.f_107227_ = Mth.m_14179_(0.5F, baseRedNow, 1.0F);
        this.f_107228_ = Mth.m_14179_(0.5F, baseGreenNow, 1.0F);
        this.f_107229_ = Mth.m_14179_(0.5F, baseBlueNow, 1.0F);
        super.m_5744_(buffer, camera, partialTick);

        this.f_107663_ = baseSizeNow;
        this.f_107230_ = baseAlphaNow;
        this.f_107227_ = baseRedNow;
        this.f_107228_ = baseGreenNow;
        this.f_107229_ = baseBlueNow;
    }

    /**
     * Draws the shape as quads lying on the XZ plane instead of facing the
     * camera: a wide faint outer quad and a brighter inner one.
     */
    private void renderFlat(VertexConsumer buffer, Camera camera, float partialTick)
    {
        Vec3 cam = camera.m_90583_();
        // Each axis comes from m_14139_ over the particle's two stored position fields at
        // partialTick, minus the camera position, so the vertices are given relative to the
        // camera.
        float x = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.m_7096_());
        float y = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.m_7098_());
        float z = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.m_7094_());
        // Each flat quad reaches this far on every side of the centre, so its side length is twice
        // this value, before the 1.55 factor for the outer quad.
        float size = this.m_5902_(partialTick);
        int light = this.m_6355_(partialTick);

        // Outer wash, then a hotter core near the centre.
        flatQuad(buffer, x, y, z, size * 1.55F, this.f_107230_ * 0.22F, this.f_107227_, this.f_107228_, this.f_107229_, light);
        flatQuad(buffer, x, y, z, size, this.f_107230_ * 0.85F,
                Mth.m_14179_(0.35F, this.f_107227_, 1.0F), Mth.m_14179_(0.35F, this.f_107228_, 1.0F),
                Mth.m_14179_(0.35F, this.f_107229_, 1.0F), light);
    }

    private void flatQuad(VertexConsumer buffer, float x, float y, float z, float size, float a,
                          float r, float g, float b, int light)
    {
        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();
        // The corners go (-,-), (-,+), (+,+), (+,-) in X and Z at a single height and cover the
        // sprite's full UV range. Culling is off in ADDITIVE, so this winding shows from either
        // side.
        buffer.m_5483_(x - size, y, z - size).m_7421_(u0, v0).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(x - size, y, z + size).m_7421_(u0, v1).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(x + size, y, z + size).m_7421_(u1, v1).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(x + size, y, z - size).m_7421_(u1, v0).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
    }

    /**
     * Engine provider: rejects non-finite input, culls particles more than 96
     * blocks from the camera and enforces a per-tick spawn budget.
     */
    public static class Provider implements ParticleProvider<EgoFxOptions>
    {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites)
        {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(EgoFxOptions options, ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz)
        {
            // Summing all six catches any NaN or infinite component in one test, because either
            // makes the sum non-finite. Large finite values whose sum overflows are also rejected.
            if (!Double.isFinite(x + y + z + vx + vy + vz))
            {
                return null;
            }
            Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
            // This value is compared against 96*96 and 32*32, so it is treated as a squared
            // distance and no square root is taken.
            double distance = camera.m_90583_().m_82557_(new Vec3(x, y, z));
            if (distance > 96.0 * 96.0)
            {
                return null;
            }
            // The level is compared by identity, along with its game time. This resets the count
            // on the first spawn of each new tick, or after a change of level. The weak reference
            // lets an old level be collected.
            if (budgetLevel.get() != level || budgetTick != level.m_46467_())
            {
                budgetLevel = new WeakReference<>(level);
                budgetTick = level.m_46467_();
                spawnedThisTick = 0;
            }
            // Beyond 32 blocks the per-tick budget is smaller.
            int limit = (distance > 32.0 * 32.0) ? 12 : 36;
            if (spawnedThisTick >= limit)
            {
                return null;
            }
            // Counted only after every check passes, so rejected requests do not use up the
            // budget.
            spawnedThisTick++;
            return new EgoFxParticle(level, x, y, z, vx, vy, vz, options, this.sprites);
        }
    }
}
