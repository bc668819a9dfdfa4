package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.entity.ZenroLioManEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ZenroLioManRenderer extends GeoEntityRenderer<ZenroLioManEntity> {

    public ZenroLioManRenderer(EntityRendererProvider.Context context) {
        // Each renderer builds its own ZenroLioManGeoModel, which supplies all resource paths.
        super(context, new ZenroLioManGeoModel());
        // Shadow radius
        this.f_114477_ = 0.4f;
    }
}
