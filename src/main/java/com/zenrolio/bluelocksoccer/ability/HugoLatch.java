package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * <b>Trava de Engrenagem</b>: o Hugo avança até o adversário e GRUDA nele,
 * acompanhando cada passo e travando os movimentos dos dois por alguns ticks.
 * A bola que o alvo conduzia é solta.
 *
 * <p>A cada tick do servidor o Hugo é reposicionado atrás do alvo. Se não
 * alcançar o alvo durante a aproximação, a trava é cancelada.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class HugoLatch {
    /** Ticks pra alcançar o alvo se não colar de primeira. */
    private static final int APPROACH_TICKS = 8;
    /**
     * Horizontal distance at which the approach turns into the latch.
     */
    private static final double REACH = 1.4;
    /** Distância atrás do alvo e deslocamento lateral onde o Hugo gruda. */
    private static final double BEHIND = 0.55;
    private static final double SIDE = 0.22;

    private static final class Latch {
        final ServerPlayer target;
        /**
         * Decremented once per approach tick. When it reaches 0 the entry is dropped without
         * locking anyone.
         */
        int approach = APPROACH_TICKS;
        /** Ticks de trava restantes; {@code -1} enquanto ainda aproxima. */
        int held = -1;

        Latch(ServerPlayer target) {
            this.target = target;
        }
    }

    private static final Map<UUID, Latch> LATCHES = new HashMap<>();

    private HugoLatch() {}

    public static void start(ServerPlayer hugo, ServerPlayer target) {
        // Starting again replaces any earlier latch by the same Hugo. The 48-tick immunity covers
        // 8 approach ticks plus 40 latch ticks.
        LATCHES.put(hugo.m_20148_(), new Latch(target));
        // Imunidade ao desarme durante a aproximação e a trava.
        BallPossessionManager.grantTackleImmunity(hugo.m_20148_(), 48);
    }

    /** True enquanto o Hugo está grudado nesse jogador (trava ativa). */
    public static boolean isLatched(UUID player) {
        // Scans every latch. Only held >= 0 counts, so a target still being approached is not
        // reported as latched.
        for (Latch l : LATCHES.values()) {
            if (l.held >= 0 && l.target.m_20148_().equals(player)) return true;
        }
        return false;
    }

    /** Direção "frente" do alvo no chão. */
    private static Vec3 targetForward(ServerPlayer target) {
        double yawRad = Math.toRadians(target.m_146908_());
        // Yaw 0 gives +Z, and yaw 90 gives −X.
        return new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
    }

    private static void glue(ServerPlayer hugo, ServerPlayer target) {
        Vec3 fwd = targetForward(target);
        // Pequena variação lateral pra não grudar exatamente no eixo
        Vec3 right = new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_);
        // The point sits 0.55 behind the target and 0.22 to its side. Y is taken from the target,
        // so Hugo matches its height.
        Vec3 spot = target.m_20182_().m_82546_(fwd.m_82490_(BEHIND)).m_82549_(right.m_82490_(SIDE));
        hugo.m_6021_(spot.f_82479_, target.m_20186_(), spot.f_82481_);
        hugo.m_146922_(target.m_146908_());
        hugo.m_5616_(target.m_146908_());
        hugo.f_20883_ = target.m_146908_();
        // Zeroing velocity keeps Hugo from drifting between the per-tick repositionings.
        hugo.m_20256_(Vec3.f_82478_);
        hugo.f_19864_ = true;
    }

    private static void latch(ServerPlayer hugo, Latch latch) {
        ServerPlayer target = latch.target;
        int ticks = 40; // 2s de trava
        latch.held = ticks;
        // Trava o movimento dos dois.
        AbilityMovementLock.lock(hugo, ticks);
        AbilityMovementLock.lock(target, ticks);
        // Trava dura do alvo: slowness forte, sem corrida e sem subir.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 200, false, false, false));
        target.m_6858_(false);
        target.m_20334_(0.0, Math.min(0.0, target.m_20184_().f_82480_), 0.0);
        target.f_19864_ = true;
        // A bola que ele vinha conduzindo é solta pra frente, e ninguém a
        // domina automaticamente durante a trava.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(target.m_20148_());
        if (ball != null) {
            // The ball is released before it is pushed. Auto-dominate stays blocked for the 40
            // latch ticks, so nobody picks it up on contact.
            BallPossessionManager.releaseBall(target);
            Vec3 fwd = targetForward(target);
            ball.m_20334_(fwd.f_82479_ * 0.22, 0.12, fwd.f_82481_ * 0.22);
            ball.f_19812_ = true;
            ball.blockAutoDominate(ticks);
        }
        glue(hugo, target);

        PlayerAnims.play(target, PlayerAnims.id("gear_latched"), 1f, 2, 4, 10, false);
        ShotFx.gearLock(hugo, target, ticks);
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11745_,
                SoundSource.PLAYERS, 1.4f, 0.6f);
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11679_,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        target.m_5661_(Component.m_237113_(Lang.tr("§6O Hugo grudou em você!")), true);
        hugo.m_5661_(Component.m_237113_(Lang.tr("§6Trava de Engrenagem!")), true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || LATCHES.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Iterates over a copy because latch completion and end() remove entries during the loop.
        for (Map.Entry<UUID, Latch> entry : List.copyOf(LATCHES.entrySet())) {
            ServerPlayer hugo = server.m_6846_().m_11259_(entry.getKey());
            Latch latch = entry.getValue();
            ServerPlayer target = latch.target;
            // Ends when Hugo is offline or dead, the target is dead or a spectator, or the two are
            // in different levels.
            if (hugo == null || !hugo.m_6084_() || !target.m_6084_() || target.m_5833_()
                    || target.m_9236_() != hugo.m_9236_()) {
                end(entry.getKey(), hugo, target);
                continue;
            }
            if (latch.held < 0) {
                // Fase de aproximação: avança pra colar
                Vec3 to = target.m_20182_().m_82546_(hugo.m_20182_()).m_82542_(1, 0, 1);
                if (to.m_82553_() <= REACH) {
                    latch(hugo, latch);
                } else if (--latch.approach <= 0) {
                    LATCHES.remove(entry.getKey()); // não conseguiu alcançar
                } else {
                    // A fixed 0.85 per tick toward the target. Hugo's vertical velocity is kept.
                    Vec3 v = to.m_82541_().m_82490_(0.85);
                    hugo.m_20334_(v.f_82479_, hugo.m_20184_().f_82480_, v.f_82481_);
                    hugo.f_19864_ = true;
                }
                continue;
            }
            // Fase da trava: gruda e contagem
            glue(hugo, target);
            // Glue runs before the countdown, so a 40-tick latch repositions Hugo on 40 ticks and
            // ends on the last one.
            if (--latch.held <= 0) {
                end(entry.getKey(), hugo, target);
            }
        }
    }

    private static void end(UUID hugoId, ServerPlayer hugo, ServerPlayer target) {
        LATCHES.remove(hugoId);
        // Destrava os dois e para as animações.
        if (hugo != null) {
            AbilityMovementLock.unlock(hugo);
            PlayerAnims.stop(hugo, PlayerAnims.id("gear_lock"));
        }
        if (target != null) {
            AbilityMovementLock.unlock(target);
            PlayerAnims.stop(target, PlayerAnims.id("gear_latched"));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        LATCHES.remove(id); // se o Hugo sair, a trava acaba
        // Also drops any latch whose target is the player leaving.
        LATCHES.values().removeIf(l -> l.target.m_20148_().equals(id));
    }
}
