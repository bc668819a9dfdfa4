package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SoccerBallRenderer extends GeoEntityRenderer<SoccerBallEntity> {

    // Scales the model up from its native size.
    private static final float VISUAL_SCALE = 1.65f;

    public SoccerBallRenderer(EntityRendererProvider.Context context) {
        super(context, new SoccerBallGeoModel());
        // shadow radius
        this.f_114477_ = 0.21f;
    }

    /** While the ball is carried, offset its render position to the carrier's interpolated position plus the carry
     *  offset, so it follows the carrier smoothly. Null carrier → default offset. */
    @Override
    public Vec3 m_7860_(SoccerBallEntity ball, float partialTick) {
        // Without a carrier, the ball renders at its own position as usual.
        LivingEntity carrier = ball.carryPoseOwner();
        if (carrier == null) {
            return super.m_7860_(ball, partialTick);
        }
        // Both positions are interpolated with the same partialTick. The returned offset is
        // carrier position + carryPoseOffset − ball position, so the ball is drawn at the
        // carrier's position plus the offset, however far its own position lags.
        Vec3 headPos = new Vec3(carrier.f_19790_, carrier.f_19791_, carrier.f_19792_)
                .m_165921_(carrier.m_20182_(), partialTick);
        Vec3 ballPos = new Vec3(ball.f_19790_, ball.f_19791_, ball.f_19792_)
                .m_165921_(ball.m_20182_(), partialTick);
        return headPos.m_82549_(ball.carryPoseOffset()).m_82546_(ballPos);
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack,
                                    SoccerBallEntity animatable, BakedGeoModel model, boolean isReRender,
                                    float partialTick, int packedLight, int packedOverlay) {
        // Both axes get the same factor, so proportions hold: a width scale of 1 draws at 1.65.
        // The shadow radius set in the constructor is not scaled.
        super.scaleModelForRender(widthScale * VISUAL_SCALE, heightScale * VISUAL_SCALE, poseStack,
                animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
