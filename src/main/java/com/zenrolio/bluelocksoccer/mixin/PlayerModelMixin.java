/*
 * Wraps PlayerModel.setupAnim so that ClientAnimator can layer custom poses on players. At the
 * start of every call restore runs, then the vanilla method computes its pose, and on return apply
 * adds the animation for the player being drawn.
 */
package com.zenrolio.bluelocksoccer.mixin;

import com.zenrolio.bluelocksoccer.anim.ClientAnimator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    @Inject(method = "setupAnim", at = @At("HEAD"))
    private void redkey$restorePlayerAnimation(
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // Runs for every entity rendered with this model, before the vanilla posing, so restore is
        // called even when the entity is not a Player.
        ClientAnimator.restore((PlayerModel) (Object) this);
    }

    @Inject(method = "setupAnim", at = @At("RETURN"))
    private void redkey$applyPlayerAnimation(
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // Only players receive the custom animation; other entities keep the vanilla pose.
        if (!(entity instanceof Player player)) {
            return;
        }

        // The current frame's partial tick is read from the client instance and passed to apply
        // together with the player.
        float partialTick = Minecraft.m_91087_().m_91296_();
        ClientAnimator.apply((PlayerModel) (Object) this, player, partialTick);
    }
}
