/*
 * Lets an authorized player who is not dominating the ball jump and send a nearby airborne ball as
 * a lob along their yaw. tryUse runs its checks in order: permission, no possession, no cooldown,
 * then a ball from findNearestAerialBall. It writes the cooldown only after every check passes, so
 * a failed attempt costs nothing. lobVelocity uses heightAboveGround to size the horizontal speed.
 * The static COOLDOWNS map is shared with onServerTick, which counts each entry down once per
 * server tick, syncs it to its owner if online, and drops it at zero.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.GameplayConfig;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class SaltoDoMonstroAbility {
    private static final int COOLDOWN_TICKS = CooldownScale.of(160);
    private static final double DETECTION_RADIUS = 5.0;
    /**
     * A ball counts as aerial only when its y is strictly more than 0.2 above the player's eye
     * height, so a ball exactly on that line is skipped.
     */
    private static final double MIN_HEIGHT_ABOVE_EYES = 0.2;
    private static final double JUMP_VELOCITY = 0.5;
    private static final float KICK_FORCE_MULTIPLIER = 0.9f;
    private static final double LOB_DISTANCE = 7.0;
    private static final double LOB_LIFT = 0.42;
    /**
     * Maps player UUID to remaining cooldown ticks; a missing entry reads as 0, which means ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "bachira");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Só funciona sem estar com a bola.")), true);
            return;
        }
        // On cooldown the call returns with no message, unlike the other failed checks.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        SoccerBallEntity ball = findNearestAerialBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Nenhuma bola no ar por perto.")), true);
            return;
        }

        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        // Pula do chao e faz toque aereo (estilo one-touch)
        player.m_20334_(player.m_20184_().f_82479_, JUMP_VELOCITY, player.m_20184_().f_82481_);
        player.f_19864_ = true;

        // Solta a bola se estiver controlada e chuta
        if (ball.isControlled()) {
            ball.setController(null);
        }
        ball.kickWithRotation(player, KICK_FORCE_MULTIPLIER, player.m_146909_(), player.m_146908_(), false);
        // The vector from lobVelocity is passed to the ball after kickWithRotation has run. Its
        // vertical part is LOB_LIFT and its horizontal part is sized from the ball's current
        // height.
        ball.m_20256_(lobVelocity(player, ball));
        ball.f_19812_ = true;
        ball.f_19864_ = true;
        ball.setShotVisual(EgoStyle.BACHIRA);

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ModParticles.BACHIRA_GOLD.get(), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 7, 0.3D, 0.3D, 0.3D, 0.03D);
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.7f, 1.1f);
        }

        player.m_5661_(Component.m_237113_(Lang.tr("§6Salto do Monstro!")), true);
    }

    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    /**
     * Velocidade de um lobe na direcao do olhar do jogador que aterrissa a cerca de
     * LOB_DISTANCE blocos: simula a queda com a gravidade configurada partindo de
     * LOB_LIFT e ajusta a velocidade horizontal ao arrasto de 0.98 por tick.
     */
    private static Vec3 lobVelocity(ServerPlayer player, SoccerBallEntity ball) {
        double yaw = Math.toRadians(player.m_146908_());
        // Unit horizontal direction from yaw: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        Vec3 dir = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        double height = heightAboveGround(ball);
        double g = GameplayConfig.GRAVITY.get();
        double y = height;
        double vy = LOB_LIFT;
        int ticks = 0;
        // Steps the fall tick by tick until y is no longer above 0, capped at 200 ticks; no drag
        // is applied to the vertical motion here. With height 2.0 and a configured gravity of
        // 0.08, y peaks near 3.32 on tick 6 and first goes below zero on tick 15, so ticks ends at
        // 15. With height 0 the loop never runs and ticks stays 0.
        while (y > 0.0 && ticks < 200) {
            y += vy;
            vy -= g;
            ticks++;
        }
        // This is the sum of 0.98^k for k from 0 to ticks-1: blocks travelled per unit of starting
        // horizontal speed under 0.98 drag per tick. For 15 ticks it is (1 - 0.7386) / 0.02, about
        // 13.07, so speed becomes 7 / 13.07, about 0.54.
        double reach = (1.0 - Math.pow(0.98, ticks)) / (1.0 - 0.98);
        // Clamping reach to at least 1 keeps the division finite when ticks is 0, which gives a
        // speed of 7.0.
        double speed = LOB_DISTANCE / Math.max(1.0, reach);
        return dir.m_82490_(speed).m_82520_(0.0, LOB_LIFT, 0.0);
    }

    /**
     * Altura da bola acima do primeiro bloco que nao e ar abaixo dela
     * (procura ate 12 blocos; sem chao, assume 2.0).
     */
    private static double heightAboveGround(SoccerBallEntity ball) {
        BlockPos.MutableBlockPos pos = ball.m_20183_().m_122032_();
        for (int i = 0; i < 12; i++) {
            if (!ball.m_9236_().m_8055_(pos.m_7495_()).m_60795_()) {
                // Height is measured to pos's y, the cell just above the non-air block, and
                // clamped so a ball sunk into that cell gives 0.
                return Math.max(0.0, ball.m_20186_() - pos.m_123342_());
            }
            pos.m_122173_(Direction.DOWN);
        }
        return 2.0;
    }

    private static SoccerBallEntity findNearestAerialBall(ServerPlayer player) {
        // Bola acima da cabeça, dentro do raio
        AABB search = player.m_20191_().m_82400_(DETECTION_RADIUS);
        SoccerBallEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        // The search box is the player's bounding box grown by 5 on every side, so balls in its
        // corners farther than 5 away can still match; no sphere check follows. Controlled balls
        // are skipped.
        for (SoccerBallEntity ball : player.m_9236_().m_45976_(SoccerBallEntity.class, search)) {
            if (ball.m_213877_() || ball.isControlled()) continue;
            if (ball.m_20186_() <= player.m_20188_() + MIN_HEIGHT_ABOVE_EYES) continue;
            double distSqr = player.m_20280_(ball);
            // The comparison is strict, so on equal distance the first ball listed wins.
            if (distSqr < closestDistSqr) {
                closestDistSqr = distSqr;
                closest = ball;
            }
        }
        return closest;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        // Entries are decremented before the sync, so a fresh cooldown of N is first sent as N-1.
        // Entries for offline players keep counting down.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    // The value is clamped so the packet never carries a negative number; an entry
                    // that reaches 0 is sent once as 0 before the removal below.
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("salto_do_monstro", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
