package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.anim.AnimInstance;
import com.zenrolio.bluelocksoccer.anim.AnimationLoader;
import com.zenrolio.bluelocksoccer.anim.ClientAnimator;
import com.zenrolio.bluelocksoccer.anim.PlayerAnimation;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Helper para tocar animacoes em qualquer jogador (local ou remoto) no cliente.
 */
public final class PlayerAnimationHandler {

    private PlayerAnimationHandler() {}

    /**
     * Toca uma animacao em um jogador especifico.
     * @param playerUuid UUID do jogador alvo
     * @param animationPath nome da animacao (ex: "slide_tackle")
     */
    public static void playAnimation(UUID playerUuid, String animationPath) {
        // Names resolve under the redkey namespace, so "slide_tackle" becomes redkey:slide_tackle;
        // unknown animations are silently ignored.
        PlayerAnimation animation = AnimationLoader.get(
                new ResourceLocation("redkey", animationPath));
        if (animation != null) {
            // Usa o ClientAnimator existente
            AnimInstance instance = new AnimInstance(
                    animation, 1.0f, 2, 3, 20, true);
            ClientAnimator.play(playerUuid, instance);
        }
    }
}
