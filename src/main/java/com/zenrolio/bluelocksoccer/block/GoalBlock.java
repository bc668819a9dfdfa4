/*
 * Goal block for one side, chosen by isRedGoal, that passes any SoccerBallEntity inside it to
 * GoalScoring on the server. It keeps FieldSides aware of its position when placed, when removed,
 * and periodically while entities are inside it.
 */
package com.zenrolio.bluelocksoccer.block;

import com.zenrolio.bluelocksoccer.cards.FieldSides;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GoalBlock extends Block {
    private final boolean isRedGoal;

    public boolean isRedGoal() {
        return isRedGoal;
    }

    public GoalBlock(BlockBehaviour.Properties props, boolean isRedGoal) {
        super(props);
        this.isRedGoal = isRedGoal;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.m_7892_(state, level, pos, entity);
 // Re-registration happens only on ticks where m_46467_() is a multiple of 40, and only while some
 // entity is inside, so FieldSides is refreshed without a write on every contact; it needs a
 // ServerLevel, so it stays server-side despite coming before the f_46443_ check.
 if (level instanceof ServerLevel serverLevel && level.m_46467_() % 40L == 0)
            FieldSides.registerGoal(serverLevel, pos, isRedGoal);
        if (level.f_46443_) return;

        if (entity instanceof SoccerBallEntity ball) {
            GoalScoring.tryScore(level, pos, ball, isRedGoal);
        }
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        if (level instanceof ServerLevel serverLevel) FieldSides.registerGoal(serverLevel, pos, isRedGoal);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Unregistering is skipped when the new state is still this block, so a state change in
        // place keeps the goal registered.
        if (level instanceof ServerLevel serverLevel && !newState.m_60713_(this))
            FieldSides.unregisterGoal(serverLevel, pos);
        super.m_6810_(state, level, pos, newState, moving);
    }
}
