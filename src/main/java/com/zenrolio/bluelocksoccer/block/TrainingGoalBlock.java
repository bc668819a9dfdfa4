/*
 * Practice goal that never scores: an uncontrolled ball entering it with m_165925_ of at least
 * 0.04 has its velocity cut, a sound plays, and its last kicker is told the goal does not count.
 */
package com.zenrolio.bluelocksoccer.block;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrainingGoalBlock extends Block {
    public TrainingGoalBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.m_7892_(state, level, pos, entity);
        if (level.f_46443_) return;
        if (entity instanceof SoccerBallEntity ball && !ball.isControlled()) {
            Vec3 v = ball.m_20184_();
            // Below 0.04 the ball passes unchanged, which also skips the sound and the message.
            if (v.m_165925_() < 0.04) return;
            // The first and third components shrink to 15% and the second is capped at 0.05: (1.0,
            // 0.3, 0.5) becomes (0.15, 0.05, 0.075), while a second component of -0.2 stays -0.2.
            ball.m_20334_(v.f_82479_ * 0.15, Math.min(v.f_82480_, 0.05), v.f_82481_ * 0.15);
            ball.f_19864_ = true;
            level.m_5594_(null, pos, SoundEvents.f_12639_, SoundSource.NEUTRAL, 1f, 0.8f);
            UUID lastKick = ball.getLastKickedByUUID();
            if (lastKick != null && level.m_7654_() != null) {
                ServerPlayer p = level.m_7654_().m_6846_().m_11259_(lastKick);
                if (p != null) p.m_5661_(Component.m_237113_(Lang.tr("§fGol de treino §7(não conta)")), true);
            }
        }
    }
}
