package com.zenrolio.bluelocksoccer.client.vfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Trilha de sprint: fita dupla dos pés e pegadas alternadas no chão.
 */
final class SprintTrailEffect {
    private static final int BLUE = 0x3FA9FF;
    private static final int CORE = 0xCFEFFF;

    /** Amostras mantidas por pé (uma por tick). */
    private static final int KEEP = 16;

    /** Fade-out curto depois que o sprint pára (linear, ~10 ticks). */
    private static final int FADE = 10;

    /** Pegada a cada N ticks. */
    private static final int PRINT_STEP = 5;

    private final long start;
    private long end;

    private final List<Vec3> left = new ArrayList<>();
    private final List<Vec3> right = new ArrayList<>();

    private final List<Vec3> prints = new ArrayList<>();
    private final List<Long> printTimes = new ArrayList<>();
    private AABB bounds;

    SprintTrailEffect(Player player, float duree, float age) {
        // Recua o início pela idade já decorrida do efeito.
        this.start = player.m_9236_().m_46467_() - (int) age;
        this.end = this.start + 60L; // fim provisório; stop() pode antecipá-lo
        this.bounds = player.m_20191_().m_82400_(4.0);
    }

    /** Sprint terminou. */
    void stop(long gameTime) {
        // This can only bring the end earlier, never extend it.
        this.end = Math.min(this.end, gameTime);
    }

    AABB bounds() {
        return this.bounds;
    }

    /** @return {@code false} quando expirou de vez. */
    boolean tick(Player player, long gameTime) {
        // A missing player, or one failing these checks, ends the effect at once with no fade.
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return false;
        }

        // Pegadas envelhecem por conta própria.
        while (!this.printTimes.isEmpty() && gameTime - this.printTimes.get(0) > KEEP * 1.5) {
            this.printTimes.remove(0);
            this.prints.remove(0);
        }

        // After the end, each tick drops one sample per foot, so a full 16-sample ribbon drains in
        // 16 ticks. The effect stays alive through the fade and while any ribbon or print remains.
        if (gameTime > this.end) {
            if (!this.left.isEmpty()) {
                this.left.remove(0);
                this.right.remove(0);
            }
            return gameTime <= this.end + FADE || !this.left.isEmpty() || !this.prints.isEmpty();
        }

        // Pontos dos pés: deslocados para os lados do corpo.
        double yaw = Math.toRadians(player.f_20883_);
        // Each foot is offset 0.16 to one side of the body yaw.
        Vec3 side = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw)).m_82490_(0.16);
        Vec3 feet = player.m_20182_().m_82520_(0.0, 0.06, 0.0);
        Vec3 stepL = feet.m_82549_(side);
        Vec3 stepR = feet.m_82546_(side);

        // Teleporte puxaria uma faixa falsa até o destino; nesse caso a trilha recomeça.
        if (!this.left.isEmpty() && this.left.get(this.left.size() - 1).m_82557_(stepL) > 100.0) {
            this.left.clear();
            this.right.clear();
        }
        this.left.add(stepL);
        this.right.add(stepR);
        // Left and right are always added and removed together, so they stay the same size. Only
        // left is checked for emptiness elsewhere.
        if (this.left.size() > KEEP) {
            this.left.remove(0);
            this.right.remove(0);
        }

        long age = gameTime - this.start;
        // A print is placed every 5 ticks of age, only while horizontal speed exceeds 0.1 per
        // tick. The parity of age/5 alternates the left and right foot.
        if (age % PRINT_STEP == 0 && player.m_20184_().m_165925_() > 0.01) {
            this.prints.add((age / PRINT_STEP) % 2 == 0 ? stepL : stepR);
            this.printTimes.add(gameTime);
        }

        // Bounds follow the feet each tick: 6 blocks out horizontally, 2 vertically.
        this.bounds = new AABB(feet, feet).m_82377_(6.0, 2.0, 6.0);
        return true;
    }

    void render(GlowMesh mesh, double time) {
        // Fade is linear over FADE ticks past the end. For example, 5 ticks after the end gives
        // 0.5.
        float fade = time <= this.end ? 1.0F : (float) Math.max(0.0, 1.0 - (time - this.end) / FADE);

        for (List<Vec3> foot : List.of(this.left, this.right)) {
            // A ribbon needs at least two points.
            if (foot.size() < 2) {
                continue;
            }
            // Corpo da fita + filete claro por cima.
            mesh.ribbon(foot, 0.20, BLUE, 0.85F * fade, true);
            mesh.ribbon(foot, 0.07, CORE, 1.0F * fade, true);
        }

        for (int i = 0; i < this.prints.size(); i++) {
            // Each print fades linearly from 1 to 0 over 24 ticks after it is placed.
            float age = (float) Mth.m_14008_(1.0 - (time - this.printTimes.get(i)) / 24.0, 0.0, 1.0);
            mesh.flatRing(this.prints.get(i), 0.0, 0.20, BLUE, 0.7F * age, 0.1F * age, 12, true);
        }
    }
}
