/*
 * Block that owns one field zone in FieldZoneRegistry: placing it registers DEFAULT_RADIUS at its
 * position, removing it unregisters that position, and using it steps the stored radius by STEP
 * within MIN_RADIUS to MAX_RADIUS.
 */
package com.zenrolio.bluelocksoccer.block;

import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class FieldConfigBlock extends Block {
    private static final int STEP = 10, MIN_RADIUS = 10, MAX_RADIUS = 300, DEFAULT_RADIUS = 60;
    public FieldConfigBlock(BlockBehaviour.Properties p) { super(p); }

    /**
     * Registers only when l.f_46443_ is false and the previous state o was a different block, so a
     * state change within the same block keeps an adjusted radius.
     */
    @Override public void m_6807_(BlockState s, Level l, BlockPos p, BlockState o, boolean moving) {
        super.m_6807_(s, l, p, o, moving);
        if (!l.f_46443_ && !o.m_60713_(s.m_60734_())) FieldZoneRegistry.register(l, p, DEFAULT_RADIUS);
    }
    @Override public void m_6810_(BlockState s, Level l, BlockPos p, BlockState ns, boolean moving) {
        if (!l.f_46443_ && !ns.m_60713_(s.m_60734_())) FieldZoneRegistry.unregister(l, p);
        super.m_6810_(s, l, p, ns, moving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        var current = FieldZoneRegistry.findNearestZone(level, pos);
        // The stored radius is reused only when the nearest zone is centred on this block;
        // otherwise counting starts from DEFAULT_RADIUS. E.g. 60 becomes 70, or 50 when
        // player.m_6144_() is true; 300 plus 10 clamps back to 300, and 10 minus 10 back to 10.
        int radius = current != null && current.center().equals(pos) ? current.radius() : DEFAULT_RADIUS;
        radius += player.m_6144_() ? -STEP : STEP;
        radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
        FieldZoneRegistry.register(level, pos, radius);
        sp.m_5661_(Component.m_237113_(Lang.tr("§bRaio do campo: §f") + radius + "m"), true);
        return InteractionResult.CONSUME;
    }
}
