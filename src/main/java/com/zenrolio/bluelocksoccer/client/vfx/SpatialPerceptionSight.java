/*
 * Draws a landing preview for a ball in flight. It starts from the ball's velocity, or from its
 * last-tick displacement when that is larger, and steps a ballistic model forward tick by tick for
 * up to MAX_TICKS. The model stops at the first descending step whose block just below fails the
 * m_83281_ test. At that impact point it draws a pulsing ring, an inner disc and a rotating
 * four-arm cross, then places glints along the sampled path points.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.GameplayConfig;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Prévia da trajetória da bola em voo: pontos ao longo do caminho simulado e um anel com
 * cruz giratória no ponto de queda.
 */
final class SpatialPerceptionSight {
    /**
     * BLUE colours the ring and disc; CORE colours the cross arms and the path glints.
     */
    private static final int BLUE = 0x5BE38A;
    private static final int CORE = 0xD8FFE6;

    /** Limite da simulação (~4 s). */
    private static final int MAX_TICKS = 80;

    private SpatialPerceptionSight() {
    }

    static void render(GlowMesh mesh, ClientLevel level, SoccerBallEntity ball, float partial, double time) {
        if (ball.isControlled() || ball.m_20096_()) {
            return;
        }

        Vec3 position = new Vec3(
                Mth.m_14139_(partial, ball.f_19854_, ball.m_20185_()),
                Mth.m_14139_(partial, ball.f_19855_, ball.m_20186_()),
                Mth.m_14139_(partial, ball.f_19856_, ball.m_20189_())
        );
        Vec3 velocity = ball.m_20184_();
        // Deslocamento observado desde o último tick; prevalece quando é bem maior que a velocidade.
        Vec3 teleportDelta = ball.m_20182_().m_82492_(ball.f_19854_, ball.f_19855_, ball.f_19856_);
        // Lengths are compared squared, as the 0.05 * 0.05 threshold below shows. For example,
        // velocity 0.2 gives 0.04, so any displacement whose squared length is above 0.01 (above
        // 0.1 in length) replaces it; displacements below 1.0E-4 are ignored.
        if (teleportDelta.m_82556_() > velocity.m_82556_() * 0.25 && teleportDelta.m_82556_() > 1.0E-4) {
            velocity = teleportDelta;
        }
        if (velocity.m_82556_() < 0.05 * 0.05) {
            return;
        }

        // Simula balística tick a tick: gravidade no eixo vertical, arrasto só no horizontal.
        double gravity = GameplayConfig.GRAVITY.get();
        Vec3 impact = null;
        int ticks = 0;
        Vec3 cursor = position;
        double vx = velocity.f_82479_;
        double vy = velocity.f_82480_;
        double vz = velocity.f_82481_;
        java.util.List<Vec3> samples = new java.util.ArrayList<>();

        // Gravity is applied before the move and drag after it, so the first step keeps the full
        // horizontal speed.
        while (ticks < MAX_TICKS) {
            vy -= gravity;
            Vec3 nextPos = cursor.m_82520_(vx, vy, vz);
            vx *= 0.98;
            vz *= 0.98;

            // Probing 0.01 under the point makes a point lying exactly on a block's top face test
            // the block beneath it.
            BlockPos below = BlockPos.m_274561_(nextPos.f_82479_, nextPos.f_82480_ - 0.01, nextPos.f_82481_);
            // Only descending steps count, so a ball still rising next to a wall or floor does not
            // end the path early.
            if (vy < 0.0 && !level.m_8055_(below).m_60812_(level, below).m_83281_()) {
                // Y snaps to the top face of the hit block.
                impact = new Vec3(nextPos.f_82479_, below.m_123342_() + 1, nextPos.f_82481_);
                break;
            }
            // Samples are taken on steps 0, 3, 6 and so on; the impact step itself is never
            // sampled.
            if (ticks % 3 == 0) {
                samples.add(nextPos);
            }
            cursor = nextPos;
            ticks++;
        }

        if (impact == null || ticks < 2) {
            return;
        }

        Vec3 landing = impact.m_82520_(0.0, 0.04, 0.0);
        // The ring widens with flight time: 20 ticks gives 0.45 + 0.7 = 1.15, and from 50 ticks on
        // it stays at 2.2.
        double radius = Mth.m_14008_(0.45 + ticks * 0.035, 0.45, 2.2);
        // Alpha factor swings between 0.5 and 1.0.
        float pulse = (float) (0.75 + 0.25 * Math.sin(time * 0.5));

        mesh.flatRing(landing, radius - 0.07, radius + 0.07, BLUE, 0.85F * pulse, 0.85F * pulse, 40, true);
        mesh.flatRing(landing, 0.0, 0.35, BLUE, 0.45F, 0.1F, 20, true);

        // Cruz girando lentamente sobre o anel.
        double rotation = time * 0.03;
        for (int i = 0; i < 4; i++) {
            double ang = i * Math.PI / 2.0 + rotation;
            Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
            mesh.flatLine(
                    landing.m_82549_(dir.m_82490_(radius * 0.45)),
                    landing.m_82549_(dir.m_82490_(radius + 0.3)),
                    0.05,
                    CORE,
                    0.9F
            );
        }

        // Pontos ao longo do caminho, mais fortes perto da bola.
        for (int i = 0; i < samples.size(); i++) {
            // The glint brightness falls along the path; with 4 samples, k is 1, 0.75, 0.5 and
            // 0.25, giving alpha 0.8, 0.65, 0.5 and 0.35.
            float k = 1.0F - (float) i / Math.max(1, samples.size());
            mesh.glint(samples.get(i), 0.07, CORE, 0.6F * k + 0.2F);
        }
    }
}
