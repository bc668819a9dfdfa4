package com.zenrolio.bluelocksoccer.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Aplica o escalonamento da hitbox conforme a altura do jogador. */
@Mod.EventBusSubscriber(modid = "redkey")
public class HeightHitboxListener {
    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) return;
        float scale = HeightSystem.getHitboxScale(player);
        if (player instanceof ServerPlayer sp) {
            // The trait bonus is added only for server players. On the client the size comes from
            // height alone.
            scale += LongStridesTrait.getHitboxScaleBonus(sp);
        }
        // An exact scale of 1 leaves the vanilla size untouched.
        if (scale == 1f) return;

        // Escala as novas dimensões do jogador e recalcula a altura dos olhos.
        EntityDimensions mcNew = event.getNewSize();
        // Width and height scale uniformly. Passing true recomputes the eye height for the new
        // size.
        EntityDimensions scaled = mcNew.m_20388_(scale);
        event.setNewSize(scaled, true);
    }
}
