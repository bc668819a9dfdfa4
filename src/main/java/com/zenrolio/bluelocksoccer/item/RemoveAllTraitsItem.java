/*
 * Consumable that, on the server, clears every equipped trait through AbilityPermissions, then
 * reapplies trait effects and resyncs HUD icons so both match the now empty set. If nothing is
 * equipped, the use is refused with an action-bar message and the item is kept.
 */
package com.zenrolio.bluelocksoccer.item;

import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.HudIconsSync;
import com.zenrolio.bluelocksoccer.ability.TraitEffects;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Item consumível que limpa todos os traits equipados do jogador.
 */
public class RemoveAllTraitsItem extends Item {
    public RemoveAllTraitsItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // Checking for an empty trait list first means the item is not spent on a use that would
        // change nothing.
        if (AbilityPermissions.getEquippedTraits(sp).isEmpty()) {
            sp.m_5661_(Component.m_237113_(Lang.tr("Você não tem nenhum trait equipado.")), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        AbilityPermissions.clearAllTraits(sp);
        // Must follow clearAllTraits so that effects from the removed traits are recomputed from
        // the empty list.
        TraitEffects.reapply(sp);
        HudIconsSync.sync(sp);
        // Only one item is consumed, even when several traits were removed.
        stack.m_41774_(1);
        sp.m_5661_(Component.m_237113_(Lang.tr("Todos os traits foram removidos.")), false);
        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 1f, 1f);
        return InteractionResultHolder.m_19090_(stack);
    }
}
