/*
 * On each server-player login, reapplies the height attributes and trait passives, then sends the
 * loadout, held copied ability and HUD icons to that client.
 */
package com.zenrolio.bluelocksoccer.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reaplica height attributes, traits e pacote de loadout ao logar.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class HeightLoginListener {
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are handled, since the event's entity is typed as a general
        // player and every call below needs the server-side type.
        if (event.getEntity() instanceof ServerPlayer player) {
            HeightSystem.applyAttributes(player);
            // Reaplica passivas das traits
            TraitEffects.reapply(player);
            com.zenrolio.bluelocksoccer.ability.AbilityLoadout.syncLoadoutToClient(player);
            com.zenrolio.bluelocksoccer.ability.PerfectCopyAbility.syncHeldAbility(player);
            com.zenrolio.bluelocksoccer.ability.HudIconsSync.sync(player);
        }
    }
}
