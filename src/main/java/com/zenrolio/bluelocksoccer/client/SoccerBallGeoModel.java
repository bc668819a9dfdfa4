/*
 * Supplies GeckoLib with the soccer ball's geometry, texture and animation resources, all in the
 * redkey namespace.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** GeckoLib model binding for {@link SoccerBallEntity}. */
public class SoccerBallGeoModel extends GeoModel<SoccerBallEntity> {

    /**
     * Built once; each getter returns its constant whatever the entity, so every ball shares one
     * model, texture and animation.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("redkey", "geo/soccer_ball.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("redkey", "textures/entity/soccer_ball.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("redkey", "animations/soccer_ball.animation.json");

    @Override
    public ResourceLocation getModelResource(SoccerBallEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SoccerBallEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SoccerBallEntity animatable) {
        return ANIMATION;
    }
}
