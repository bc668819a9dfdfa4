/*
 * Draws a short-lived effect for one rushing player: two mirrored fans of five curved pink plumes,
 * three streaks along the player's recent positions, and glints on those positions. The owner
 * calls tick once per game tick and drops the effect when tick returns false. It calls render
 * every frame, and stop only shortens the active phase. While active, tick records up to ten
 * positions and keeps the heading and culling box current. After end, the path freezes and render
 * fades everything out over FADE ticks.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoPalette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class DemonRushEffect {
    static final int PINK = 0xFF2E9A;
    /**
     * Ticks after end during which tick keeps the effect alive and render fades it out.
     */
    private static final int FADE = 7;

    private final long start;
    private long end;
    private final List<Vec3> path = new ArrayList<>();
    private Vec3 dir;
    private AABB bounds;

    DemonRushEffect(Player player, float duration, float age) {
        // Backdated by the age already elapsed, so an effect received mid-way resumes in phase;
        // time 1000 with age 3.7 gives start 997, since the cast truncates.
        start = player.m_9236_().m_46467_() - (int) age;
        // The active phase is capped at 14 ticks: duration 20.2 gives min(14, 21) = 14, and
        // duration 5.1 gives 6.
        end = start + Math.min(14, (int) Math.ceil(duration));
        dir = Vec3.m_82498_(0.0f, player.m_146908_());
        path.add(player.m_20182_());
        bounds = player.m_20191_().m_82400_(3.0);
    }

    void stop(long now) {
        // Taking the minimum means stop can end the effect early but never extend it.
        end = Math.min(end, now);
    }

    AABB bounds() {
        return bounds;
    }

    boolean tick(Player player, long now) {
        // Returning false tells the caller to drop the effect, here for a missing, dead or
        // spectating player or once the fade-out is over.
        if (player == null || !player.m_6084_() || player.m_5833_() || now > end + FADE) {
            return false;
        }

        Vec3 pos = player.m_20182_();
        Vec3 last = path.get(path.size() - 1);
        // A jump of more than 10 blocks (squared distance over 100) ends the effect instead of
        // drawing a streak across it.
        if (pos.m_82557_(last) > 100.0) {
            return false;
        }

        // The path grows only while active and only after a move of more than 0.1 block, so the
        // fading phase keeps a frozen path.
        if (now <= end && pos.m_82557_(last) > 0.01) {
            Vec3 flat = pos.m_82546_(last).m_82542_(1.0, 0.0, 1.0);
            // Pure vertical movement leaves the previous heading, which avoids normalising a
            // near-zero vector.
            if (flat.m_82556_() > 1.0e-3) {
                dir = flat.m_82541_();
            }
            path.add(pos);
            if (path.size() > 10) {
                path.remove(0);
            }
        }
        // The box spans the oldest point to the current one, grown by 3, so the culling test also
        // covers plumes and streak offsets.
        bounds = new AABB(path.get(0), pos).m_82400_(3.0);
        return true;
    }

    void render(GlowMesh mesh, Player player, float partial, double now) {
        double age = now - start;
        // Ramps from 0 to 1 over the first 2 ticks, then falls linearly after end: at end + 3.5
        // the fade is 1 - 3.5/7 = 0.5.
        float fade = now <= end
                ? (float) Math.min(1.0, age / 2.0)
                : (float) Math.max(0.0, 1.0 - (now - end) / FADE);
        if (fade <= 0.0f) {
            return;
        }

        Vec3 feet = new Vec3(
                Mth.m_14139_(partial, player.f_19854_, player.m_20185_()),
                Mth.m_14139_(partial, player.f_19855_, player.m_20186_()),
                Mth.m_14139_(partial, player.f_19856_, player.m_20189_()));
        // Horizontal perpendicular to dir, used for left/right offsets.
        Vec3 side = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        Vec3 root = feet.m_82549_(dir.m_82490_(0.35)).m_82520_(0.0, 1.05, 0.0);

        for (int side_i = -1; side_i <= 1; side_i += 2) {
            for (int i = 0; i < 5; i++) {
                double splay = 0.25 + i * 0.2;
                // Plume 0 is 2.4 long and plume 4 is 1.4, and all are scaled from 0.7 up to 1.0
                // over the first 3 ticks of age.
                double length = (2.4 - i * 0.25) * (0.7 + 0.3 * Math.min(1.0, age / 3.0));
                double wave = Math.sin(now * 0.55 + i * 0.9 + side_i) * 0.12;
                List<Vec3> feather = new ArrayList<>(8);
                for (int k = 0; k <= 7; k++) {
                    // u runs from 0 to 1 along eight points, so each plume reaches backwards,
                    // spreads sideways with a small sine sway, and rises with a slight u² droop.
                    double u = k / 7.0;
                    Vec3 offset = dir.m_82490_(-length * u)
                            .m_82549_(side.m_82490_(side_i * (splay * u * 1.4 + wave * u)))
                            .m_82520_(0.0, length * u * (0.45 + i * 0.12) - u * u * 0.25, 0.0);
                    feather.add(root.m_82549_(offset));
                }
                // Outer plumes are thinner and fainter: plume 4 has width 0.16 and alpha 0.53 ×
                // fade.
                mesh.plume(feather, 0.26 - i * 0.025, PINK, fade * (0.85f - i * 0.08f));
            }
        }

        // A streak needs at least two recorded points.
        if (path.size() >= 2) {
            for (int lane = -1; lane <= 1; lane++) {
                List<Vec3> streak = new ArrayList<>(path.size() + 1);
                for (Vec3 old : path) {
                    // The three lanes sit 0.28 apart sideways and 0.08, 0.33 and 0.58 above the
                    // path, and the middle lane is white.
                    streak.add(old.m_82549_(side.m_82490_(lane * 0.28)).m_82520_(0.0, 0.08 + 0.25 * (lane + 1), 0.0));
                }
                // Ends at the interpolated feet, so the streak reaches the player smoothly between
                // ticks.
                streak.add(feet.m_82549_(side.m_82490_(lane * 0.28)).m_82520_(0.0, 0.08 + 0.25 * (lane + 1), 0.0));
                mesh.ribbon(streak, 0.05, lane == 0 ? 0xFFFFFF : PINK, fade * 0.8f, true);
            }
        }

        // Glints are skipped in the glow pass. They start from the newest point, use up to 8
        // points, and each older one sits higher, is larger and fainter (i = 7 has alpha 0.105 ×
        // fade).
        if (!mesh.glowPass()) {
            for (int i = 0; i < Math.min(path.size(), 8); i++) {
                Vec3 spark = path.get(path.size() - 1 - i);
                mesh.glint(
                        spark.m_82520_(0.0, 0.2 + i * 0.03, 0.0),
                        0.25 + i * 0.07,
                        EgoPalette.blend(0x8A7E70, PINK, 0.15f),
                        fade * (0.35f - i * 0.035f));
            }
        }
    }
}
