/*
 * Consumable token that, when used on the server, equips one character, dribble or trait
 * identified by its unlock key through AbilityPermissions, then refreshes dependent state and
 * consumes one item. Traits also need a free slot and trigger TraitEffects.reapply and
 * HudIconsSync; characters resync the loadout and HUD icons; dribbles only equip. A refused use
 * (already equipped, or no free trait slot) leaves the stack untouched and shows an action-bar
 * message.
 */
package com.zenrolio.bluelocksoccer.item;

import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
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
 * Item consumível que equipa um character, dribble ou trait quando usado.
 */
public class CharacterTokenItem extends Item {
    /**
     * Selects which check-and-equip branch of the use handler runs.
     */
    private final Category category;
    /**
     * Key passed to every AbilityPermissions check and equip call, while displayName only prefixes
     * the chat and action-bar messages.
     */
    private final String unlockKey;
    private final String displayName;

    public enum Category { CHARACTER, DRIBBLE, TRAIT }

    public CharacterTokenItem(Properties props, Category category, String unlockKey, String displayName) {
        super(props);
        this.category = category;
        this.unlockKey = unlockKey;
        this.displayName = displayName;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Client-side calls and non-server players get the stack back unchanged, so all equip
        // logic and consumption happen only on the server.
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (category == Category.TRAIT) {
            if (AbilityPermissions.isTraitEquipped(sp, unlockKey)) {
                sp.m_5661_(Component.m_237113_(displayName + Lang.tr(" já está equipado.")), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (!AbilityPermissions.hasFreeTraitSlot(sp)) {
                sp.m_5661_(Component.m_237113_(Lang.tr("Já tem 2 traits equipados (o máximo). Use o item Remove All Traits primeiro.")), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            AbilityPermissions.equipTrait(sp, unlockKey);
            // Order matters: the trait is recorded before effects are reapplied and icons synced,
            // so both are computed from the updated trait set.
            TraitEffects.reapply(sp);
            HudIconsSync.sync(sp);
        } else {
            // DRIBBLE is the only other category that reaches this point, so the false branch of
            // the ternary covers it.
            boolean alreadyEquipped = category == Category.CHARACTER
                    ? AbilityPermissions.isCharacterEquipped(sp, unlockKey)
                    : AbilityPermissions.isDribbleEquipped(sp, unlockKey);
            if (alreadyEquipped) {
                sp.m_5661_(Component.m_237113_(displayName + Lang.tr(" já está equipado.")), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (category == Category.CHARACTER) {
                AbilityPermissions.equipCharacter(sp, unlockKey);
                AbilityLoadout.syncLoadoutToClient(sp);
                HudIconsSync.sync(sp);
            } else {
                AbilityPermissions.equipDribble(sp, unlockKey);
            }
        }
        // Reached only after a successful equip; shrinks the stack by one, e.g. a stack of 3
        // becomes 2.
        stack.m_41774_(1);
        // false sends the confirmation to chat, unlike the refusals, which go to the action bar.
        sp.m_5661_(Component.m_237113_(displayName + Lang.tr(" equipado!")), false);
        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1f, 1f);
        return InteractionResultHolder.m_19090_(stack);
    }
}
