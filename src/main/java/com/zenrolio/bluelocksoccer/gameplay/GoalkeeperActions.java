/*
 * Handles a goalkeeper's dive key and runs the per-tick work for dives, held balls and predicted
 * ball paths. onDiveKey either throws a ball the keeper already controls through superThrow, or
 * starts a dive by recording it in DIVING and setting a cooldown in COOLDOWN. At the end of each
 * server tick, cooldowns count down, and saveSweep runs for each active dive until it catches or
 * parries a ball or the dive runs out. For every keeper inside their own area, the tick also
 * applies an effect, counts HOLDING toward an automatic throw and draws trajectoryLine. All three
 * maps are keyed by player UUID and are cleared on logout.
 */
package com.zenrolio.bluelocksoccer.gameplay;

import com.zenrolio.bluelocksoccer.GameplayConfig;
import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.ability.GoalkeeperMode;
import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.ZoneRules;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "redkey")
public final class GoalkeeperActions {

    // mergulho: 12 ticks (0,6s)
    private static final int DIVE_TICKS = 12;
    /**
     * Cooldowns are set when a dive starts and counted down in tick; a forward dive blocks the key
     * for 20 ticks, a side dive for 12.
     */
    private static final int FORWARD_COOLDOWN = 20;
    private static final int SIDE_COOLDOWN = 12;
    // 6s segurando -> arremesso automatico
    private static final int AUTO_THROW_TICKS = 120;
    /**
     * Distance from a point 0.7 above the keeper's feet within which saveSweep counts a ball as
     * reached; the entity query box is one block wider so balls near the edge still get this exact
     * check.
     */
    private static final double DIVE_REACH = 2.1;
    /**
     * Flow given through FlowSystem for each catch or parry.
     */
    private static final float SAVE_FLOW = 12f;

    /** side: -1 esquerda, 0 frente, +1 direita. */
    private record Dive(int side, int ticksLeft) {
    }

    /**
     * Active dives by player; an entry lives until saveSweep succeeds, its ticks run out, or the
     * player is offline or dead.
     */
    private static final Map<UUID, Dive> DIVING = new HashMap<>();
    /**
     * Remaining cooldown ticks; entries are removed once they reach zero, so a missing key means
     * the dive is ready.
     */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();
    /**
     * Consecutive ticks a keeper has controlled the ball inside their area; removed when they lose
     * the ball or leave keeper mode or the area.
     */
    private static final Map<UUID, Integer> HOLDING = new HashMap<>();

    private GoalkeeperActions() {
    }

    // ---------------- Tecla K: mergulho / arremesso com bola ----------------

    public static void onDiveKey(ServerPlayer player, int side) {
        // Both refusals show their message on the action bar (the true flag) and leave all dive
        // state untouched.
        if (!GoalkeeperMode.isGoalkeeper(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Mergulho só no modo goleiro (tecla K).")), true);
            return;
        }
        if (!ZoneRules.keeperHands(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Goleiro só mergulha dentro da própria área.")), true);
            return;
        }
        // The held-ball check comes before the dive and cooldown checks, so a keeper holding the
        // ball can throw even mid-dive or while on cooldown.
        SoccerBallEntity held = BallPossessionManager.getControlledBall(player.m_20148_());
        if (held != null) {
            superThrow(player, held);
            return;
        }
        if (DIVING.containsKey(player.m_20148_())) {
            return;
        }
        if (COOLDOWN.getOrDefault(player.m_20148_(), 0) > 0) {
            return;
        }
        Vec3 look = flatLook(player);
        // left is look turned 90 degrees in the horizontal plane: facing yaw 0, look is (0,0,1)
        // and left is (1,0,0).
        Vec3 left = new Vec3(look.f_82481_, 0, -look.f_82479_);
        Vec3 vel;
        // Side -1 scales left by 0.40, giving a dive to the left, and side +1 pushes the opposite
        // way; a forward dive uses 0.32 along look with less lift (0.20 against 0.26).
        if (side == 0) {
            // mergulho pra frente
            vel = look.m_82490_(0.32).m_82520_(0, 0.20, 0);
        } else {
            // mergulho lateral
            vel = left.m_82490_(-side * 0.40).m_82520_(0, 0.26, 0);
        }
        player.m_20256_(vel);
        // Marks the player's motion as changed so the new velocity is pushed to the client as well
        // as applied on the server.
        player.f_19864_ = true;
        // Registering the dive is what makes tick run saveSweep for this player on each of the
        // next DIVE_TICKS ticks.
        DIVING.put(player.m_20148_(), new Dive(side, DIVE_TICKS));
        COOLDOWN.put(player.m_20148_(), side == 0 ? FORWARD_COOLDOWN : SIDE_COOLDOWN);
        String anim = side == 0 ? "keeper_dive_forward" : side < 0 ? "keeper_dive_left" : "keeper_dive_right";
        PlayerAnims.playFullBody(player, PlayerAnims.id(anim), 20);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7f, 0.8f);
    }

    /**
     * Releases the ball, launches it with fixed tuning, makes the keeper immune to tackles for 12
     * ticks and clears the hold counter, so the automatic throw in tick cannot fire again for this
     * hold.
     */
    public static void superThrow(ServerPlayer player, SoccerBallEntity ball) {
        BallPossessionManager.releaseBall(player);
        // Pitch is capped at -18, so looking level or down (pitch 10, say) still throws upward at
        // -18, while looking higher (-40) keeps that steeper angle.
        float pitch = Math.min(player.m_146909_(), -18F);
        // Percurso fixo, independente do charge
        ball.tuneNextShot(1.6761904761904762, 1.00, 0.988, 34);
        ball.kickWithRotation(player, 1.75F, pitch, player.m_146908_(), false);
        // imunidade a desarme logo apos o arremesso
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 12);
        PlayerAnims.playFullBody(player, PlayerAnims.id("keeper_throw"), 20);
        HOLDING.remove(player.m_20148_());
        player.m_5661_(Component.m_237113_(Lang.tr("§bSuper Arremesso!")), true);
    }

    /** Goleiro em modo goleiro dentro da propria area protege a bola de roubo. */
    public static boolean protectsBall(ServerPlayer player) {
        // Same two conditions as the dive key plus actual ball control, so it is false for any
        // keeper who is not holding a ball.
        return GoalkeeperMode.isGoalkeeper(player) && ZoneRules.keeperHands(player)
                && BallPossessionManager.getControlledBall(player.m_20148_()) != null;
    }

    /**
     * True from dive start until tick or logout removes the entry.
     */
    public static boolean isDiving(UUID id) {
        return DIVING.containsKey(id);
    }

    // ---------------- Tick ----------------

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase; every counter in this class is measured in
        // these ticks.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // All cooldowns go down by one, then those at or below zero are dropped: a 12-tick
        // cooldown is gone after 12 tick ends.
        COOLDOWN.replaceAll((id, v) -> v - 1);
        COOLDOWN.values().removeIf(v -> v <= 0);

        // mergulhos: varredura de defesa enquanto o corpo atravessa a bola; o cooldown
        // ja foi aplicado no inicio do mergulho, independentemente do resultado.
        var divIt = DIVING.entrySet().iterator();
        while (divIt.hasNext()) {
            var entry = divIt.next();
            // Dives of players who are offline or dead are dropped without a sweep.
            ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
            if (p == null || !p.m_6084_()) {
                divIt.remove();
                continue;
            }
            Dive dive = entry.getValue();
            // The sweep runs only while the keeper holds no ball, so a keeper who already has one
            // just waits out the dive.
            if (BallPossessionManager.getControlledBall(p.m_20148_()) == null) {
                // goleiro ainda nao pegou a bola; uma defesa encerra o mergulho
                if (saveSweep(p)) {
                    divIt.remove();
                    continue;
                }
            }
            // A 12-tick dive gets at most 12 sweeps: ticksLeft drops to 11 after the first, and
            // the entry is removed when it reaches 0.
            int left = dive.ticksLeft() - 1;
            if (left <= 0) {
                divIt.remove();
            } else {
                entry.setValue(new Dive(dive.side(), left));
            }
        }

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Keepers out of keeper mode or out of their area lose their hold count at once, so
            // the automatic-throw timer restarts from zero.
            if (!GoalkeeperMode.isGoalkeeper(p) || !ZoneRules.keeperHands(p)) {
                HOLDING.remove(p.m_20148_());
                continue;
            }
            if (p.f_19797_ % 10 == 0) {
                // A 25-tick effect at amplifier 1, with no particles or icon, is reapplied every
                // 10 ticks of the player's tick counter, so it never lapses while the keeper stays
                // in the area.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 25, 1, false, false, false));
            }
            SoccerBallEntity held = BallPossessionManager.getControlledBall(p.m_20148_());
            if (held != null) {
                // merge starts the count at 1 and adds 1 each tick: the warning appears at 80, and
                // superThrow fires at 120 and removes the entry.
                int h = HOLDING.merge(p.m_20148_(), 1, Integer::sum);
                if (h == 80) {
                    p.m_5661_(Component.m_237113_(Lang.tr("§eSolta a bola! Super Arremesso automático em 2s.")), true);
                }
                if (h >= AUTO_THROW_TICKS) {
                    superThrow(p, held);
                }
            } else {
                HOLDING.remove(p.m_20148_());
            }
            // The predicted path is redrawn every other tick.
            if (p.f_19797_ % 2 == 0) {
                trajectoryLine(p);
            }
        }
    }

    /**
     * Varre bolas ao alcance do mergulho: bola lenta e agarrada, bola rapida e espalmada.
     * Retorna true se houve defesa.
     */
    private static boolean saveSweep(ServerPlayer keeper) {
        // Reach is measured from 0.7 above the keeper's feet; only balls that are loose, not held
        // by a keeper, not unblockable and playable by this keeper are considered.
        Vec3 reach = keeper.m_20182_().m_82520_(0, 0.7, 0);
        AABB area = keeper.m_20191_().m_82400_(DIVE_REACH + 1.0);
        for (SoccerBallEntity ball : keeper.m_284548_().m_6443_(SoccerBallEntity.class, area,
                b -> !b.isControlled() && !b.isGoalkeeperHeld() && !b.isUnblockable()
                        && b.canBePlayedBy(keeper))) {
            if (ball.m_20182_().m_82554_(reach) > DIVE_REACH) {
                continue;
            }
            // Below 2.2 blocks per tick the ball is caught with forceClaim; at 2.2 or more it is
            // parried along the keeper's horizontal facing at 45% of its speed plus 0.35 lift,
            // e.g. speed 3.0 goes out at 1.35.
            double speed = ball.m_20184_().m_82553_();
            if (speed < 2.2) {
                BallPossessionManager.forceClaim(keeper, ball);
                Fx.burst(keeper.m_284548_(), FxShape.SPARK, ball.m_20185_(), ball.m_20186_(), ball.m_20189_(), 8,
                        0.15, 0xFFFFFF, 0.8f, 0.2f, 8);
                keeper.m_5661_(Component.m_237113_(Lang.tr("§aDefesa!")), true);
            } else {
                Vec3 out = flatLook(keeper).m_82490_(speed * 0.45).m_82520_(0, 0.35, 0);
                ball.parryByPlayer(keeper, out);
                Fx.burst(keeper.m_284548_(), FxShape.IMPACT_PUFF, ball.m_20185_(), ball.m_20186_(), ball.m_20189_(), 10,
                        0.2, 0xE8F4FF, 0.9f, 0.3f, 10);
                keeper.m_5661_(Component.m_237113_(Lang.tr("§aEspalmou!")), true);
            }
            keeper.m_9236_().m_5594_(null, keeper.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 0.9f, 1.0f);
            // Either outcome gives flow and returns true for the first ball in range, so one sweep
            // saves at most one ball and ends the dive in tick.
            FlowSystem.addFlow(keeper, SAVE_FLOW);
            return true;
        }
        return false;
    }

    // ---------------- Trajetoria prevista ----------------

    private static void trajectoryLine(ServerPlayer keeper) {
        // Simulates a 26-step path for each ball within 40 blocks that is heading toward this
        // keeper and draws dust along it, sending the particles to this keeper alone.
        ServerLevel level = keeper.m_284548_();
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(1f, 1f, 1f), 0.6f);
        for (SoccerBallEntity ball : level.m_45976_(SoccerBallEntity.class, keeper.m_20191_().m_82400_(40))) {
            UUID controllerId = BallPossessionManager.getControllerId(ball);
            Vec3 vel;
            Vec3 pos;
            // A controlled ball is projected as if its opposing controller shot it now: the
            // direction comes from their yaw and pitch, with 0.3 extra lift and speed 2.2; balls
            // held by the keeper or a teammate are skipped.
            if (controllerId != null) {
                ServerPlayer chaser = keeper.m_20194_().m_6846_().m_11259_(controllerId);
                if (chaser == null || chaser == keeper || TeamManager.isSameTeam(chaser, keeper)) {
                    continue;
                }
                double yaw = Math.toRadians(chaser.m_146908_());
                double pitch = Math.toRadians(chaser.m_146909_());
                vel = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch) + 0.3,
                        Math.cos(yaw) * Math.cos(pitch)).m_82490_(2.2);
                pos = ball.m_20182_();
            } else {
                // A loose ball uses its real velocity and is skipped when its horizontal speed is
                // under 0.6 or a keeper holds it.
                vel = ball.m_20184_();
                if (vel.m_165924_() < 0.6 || ball.isGoalkeeperHeld()) {
                    continue;
                }
                pos = ball.m_20182_();
            }
            // soh projeta bola vindo na direcao do goleiro
            if (vel.m_82542_(1, 0, 1).m_82526_(keeper.m_20182_().m_82546_(pos).m_82542_(1, 0, 1)) <= 0) {
                continue;
            }
            double g = GameplayConfig.GRAVITY.get();
            for (int i = 0; i < 26; i++) {
                // Each step moves by the velocity, then applies 2% horizontal drag and the
                // configured gravity.
                pos = pos.m_82549_(vel);
                vel = new Vec3(vel.f_82479_ * 0.98, vel.f_82480_ - g, vel.f_82481_ * 0.98);
                // Falling more than 0.2 below the ball's current height counts as a bounce: the
                // point goes back to that height and the vertical speed reverses at 40%, e.g. -0.5
                // becomes 0.2.
                if (pos.f_82480_ < ball.m_20186_() - 0.2 && vel.f_82480_ < 0) {
                    pos = new Vec3(pos.f_82479_, ball.m_20186_(), pos.f_82481_);
                    vel = new Vec3(vel.f_82479_, -vel.f_82480_ * 0.40, vel.f_82481_);
                }
                // Dust is drawn on even steps only, so at most 13 points per ball.
                if (i % 2 == 0) {
                    level.m_8624_(keeper, dust, true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 1, 0, 0, 0, 0);
                }
                // 2025 is 45 squared; comparing squared distance avoids a square root.
                if (pos.m_82557_(keeper.m_20182_()) > 2025) {
                    break; // > 45 blocos
                }
            }
        }
    }

    /**
     * Unit horizontal facing from yaw alone, e.g. yaw 90 gives (-1,0,0).
     */
    private static Vec3 flatLook(ServerPlayer player) {
        double yaw = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears all three maps so a player who rejoins starts with no dive, cooldown or hold
        // count.
        UUID id = event.getEntity().m_20148_();
        DIVING.remove(id);
        COOLDOWN.remove(id);
        HOLDING.remove(id);
    }
}
