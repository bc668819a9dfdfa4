package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.entity.GoalkeeperEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Geo model for the goalkeeper entity. Team 1 uses the red texture,
 * everyone else the default one.
 */
public class GoalkeeperGeoModel extends GeoModel<GoalkeeperEntity>
{
    /**
     * Geometry and animation are shared by every goalkeeper; only the texture varies.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("redkey", "geo/goalkeeper.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("redkey", "textures/entity/goalkeeper.png");
    // Red-team uniform: same geo, other texture, selected by the entity's team.
    private static final ResourceLocation TEXTURE_RED =
            new ResourceLocation("redkey", "textures/entity/goalkeeper_red.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("redkey", "animations/goalkeeper.animation.json");

    @Override
    public ResourceLocation getModelResource(GoalkeeperEntity animatable)
    {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GoalkeeperEntity animatable)
    {
        // Only team value 1 gets the red texture; any other value uses the default.
        return animatable.team() == 1 ? TEXTURE_RED : TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GoalkeeperEntity animatable)
    {
        return ANIMATION;
    }
}
