/*
 * Lets a player right-click a GoalkeeperEntity with the glove to set its team via assignTeam, then
 * reports the resulting team in the action bar. Any other target returns PASS, so normal
 * interaction with it continues.
 */
package com.zenrolio.bluelocksoccer.item;

import com.zenrolio.bluelocksoccer.entity.GoalkeeperEntity;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Clicar com esta luva em um GoalkeeperEntity atribui um time ao goleiro
 * e avisa o jogador de qual time ele ficou.
 */
public class GoalkeeperGloveItem extends Item {
    public GoalkeeperGloveItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof GoalkeeperEntity gk)) return InteractionResult.PASS;
        if (!player.m_9236_().f_46443_) {
            // assignTeam returns the team the goalkeeper now holds; 1 selects the red message and
            // any other value selects the blue one.
            int now = gk.assignTeam(player);
            String teamName = now == 1 ? Lang.tr("§cGoleiro do time vermelho: §fsó lança pra quem é do time vermelho.")
                                       : Lang.tr("§9Goleiro do time azul: §fsó lança pra quem é do time azul.");
            player.m_5661_(Component.m_237113_(teamName), true);
        }
        // Both sides return the same sided result, while the team change itself and the message
        // happen only on the server.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }
}
