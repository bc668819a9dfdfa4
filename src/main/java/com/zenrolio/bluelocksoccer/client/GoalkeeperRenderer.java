/*
 * Draws the goalkeeper through GeckoLib's entity renderer, using GoalkeeperGeoModel for the model,
 * texture and animation files, with a shadow radius of 0.4.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.entity.GoalkeeperEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the goalkeeper entity.
 */
public class GoalkeeperRenderer extends GeoEntityRenderer<GoalkeeperEntity>
{
    public GoalkeeperRenderer(EntityRendererProvider.Context context)
    {
        super(context, new GoalkeeperGeoModel());
        this.f_114477_ = 0.4F; // shadow radius
    }
}
