/*
 * Supplies GeckoLib with fixed model, texture and animation locations for ZenroLioManEntity. Each
 * getter ignores its entity argument, so every instance renders with the same three files.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.entity.ZenroLioManEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Geo model that maps ZenroLioManEntity to its .geo.json, texture and
 * .animation.json files.
 */
public class ZenroLioManGeoModel extends GeoModel<ZenroLioManEntity> {

    /**
     * The redkey namespace matches the mod id in BunnyJump's subscriber annotation. File names use
     * blue_lock_man rather than the class name, so renaming one side means updating these strings.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("redkey", "geo/blue_lock_man.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("redkey", "textures/entity/blue_lock_man.png");

    private static final ResourceLocation ANIMATION =
            new ResourceLocation("redkey", "animations/blue_lock_man.animation.json");

    @Override
    public ResourceLocation getModelResource(ZenroLioManEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ZenroLioManEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ZenroLioManEntity animatable) {
        return ANIMATION;
    }
}
