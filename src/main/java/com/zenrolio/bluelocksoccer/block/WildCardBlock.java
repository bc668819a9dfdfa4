/*
 * Makes a block that opens the golden card screen through WildCards.open for the player who
 * interacts with it; the block keeps no state of its own and does nothing else.
 */
package com.zenrolio.bluelocksoccer.block;

import com.zenrolio.bluelocksoccer.cards.WildCards;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Right-click opens the WildCard golden card screen for that player, as /wildcard abrir does.
 */
public class WildCardBlock extends Block {
    public WildCardBlock(BlockBehaviour.Properties p) { super(p); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                InteractionHand hand, BlockHitResult hit) {
        // Only a ServerPlayer on a level whose f_46443_ is false gets past this check. Any other
        // call returns SUCCESS without opening anything, so WildCards.open never receives a player
        // that is not a ServerPlayer.
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        WildCards.open(sp);
        return InteractionResult.CONSUME;
    }
}
