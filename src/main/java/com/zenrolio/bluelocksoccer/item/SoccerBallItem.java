/*
 * Places a SoccerBallEntity against the clicked block face with gravity turned off, on the server
 * only, plays a placement sound and counts the item use in the player's stats. Players in creative
 * mode keep the item; all others lose one.
 */
package com.zenrolio.bluelocksoccer.item;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Usar bola (item) em um bloco coloca a entidade de bola ali, sem gravidade.
 * Fora do modo criativo, o item é consumido.
 */
public class SoccerBallItem extends Item {
    public SoccerBallItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        // Offsets the position by the clicked face so the ball sits in the neighbouring block,
        // e.g. clicking the top of a block at y 64 places it at y 65.
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        if (!level.f_46443_) {
            SoccerBallEntity ball = new SoccerBallEntity(ModEntities.SOCCER_BALL.get(), level);
            // Adding 0.5 centres the ball on X and Z within the block, while Y stays at the
            // block's bottom edge.
            ball.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            ball.m_20242_(true);
            level.m_7967_(ball);
            level.m_5594_(null, pos, SoundEvents.f_12642_, SoundSource.BLOCKS, 0.8f, 1.0f);
        }
        ItemStack stack = ctx.m_43722_();
        // Null when no player triggered the use; in that case neither the stats nor the stack
        // change.
        if (player != null) {
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            // Runs on both sides, so the client's stack shrinks in step with the server's.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
