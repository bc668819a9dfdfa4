/*
 * Runs a sideways ball deflection ability. A permitted player near a ball knocks it perpendicular
 * to their view, gains brief tackle immunity and is held in place, then waits out a cooldown.
 * tryUse and forceActivate both go through activate, which differs only in whether permission and
 * cooldown are checked. Cooldowns live in one static map keyed by player id: activate fills it,
 * and the server tick handler counts it down, syncs it to each online owner and prunes it.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class DesvioDeVenenoAbility {

    /**
     * The cooldown is longer when an opposing player stands within reach at activation and shorter
     * when none does; both values pass through CooldownScale.
     */
    private static final int COOLDOWN_HIT_TICKS = CooldownScale.of(280);
    private static final int COOLDOWN_MISS_TICKS = CooldownScale.of(180);
    private static final double NEARBY_ENEMY_RANGE = 2.5;
    private static final double MAX_USE_RANGE = 2.5;
    /**
     * Number of ticks of tackle immunity and of movement lock applied on each activation.
     */
    private static final int IFRAME_TICKS = 12;
    private static final int STUN_TICKS = 30;

    /**
     * Remaining cooldown ticks per player id, where a missing entry means the ability is ready.
     * Entries are added by activate and removed by onServerTick once they reach zero or below.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "aiku");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player, int direction) {
        activate(player, direction, false);
    }

    /**
     * With force set, the permission and cooldown checks are skipped, but a ball within range is
     * still required. The cooldown is stored before any effect runs, so every use that gets past
     * the ball check starts the cooldown.
     */
    private static void activate(ServerPlayer player, int direction, boolean force) {
        if (!force && !isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (!force && getCooldownTicks(player.m_20148_()) > 0) return;

        SoccerBallEntity ball = findNearbyBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        // A direction of 0 is treated as 1, so a missing side input still pushes the ball to the
        // same side as direction 1.
        int effectiveDirection = direction != 0 ? direction : 1;
        boolean hasNearbyEnemy = hasEnemyNearby(player);
        int cooldown = hasNearbyEnemy ? COOLDOWN_HIT_TICKS : COOLDOWN_MISS_TICKS;
        COOLDOWNS.put(player.m_20148_(), cooldown);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), IFRAME_TICKS);

        // The ball is detached from whoever controls it before the push, whether that is the user
        // or another player.
        if (ball.isControlled()) {
            ball.setController(null);
        }

        // Empurra a bola para o lado, perpendicular ao olhar do jogador.
        Vec3 look = player.m_20154_();
        // Rotating the horizontal part of the look vector by a quarter turn gives (-z, 0, x), and
        // effectiveDirection picks the side. For example, looking along +Z (0,0,1) with direction
        // 1 gives (-1,0,0), so the ball gets velocity (-0.6, 0.08, 0). The vertical look component
        // is dropped without renormalizing, so looking steeply up or down gives a weaker push.
        Vec3 sideDir = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82490_(effectiveDirection);
        ball.m_5997_(sideDir.f_82479_ * 0.6, 0.08, sideDir.f_82481_ * 0.6);

        AbilityMovementLock.lock(player, STUN_TICKS);

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 0.5F, 1.5F);
            level.m_8767_(ModParticles.AIKU_RED.get(), player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(),
                    4, 0.45, 0.4, 0.45, 0.03);
        }
        player.m_5661_(Component.m_237113_(Lang.tr("§2Desvio de Veneno!")), true);
    }

    public static void forceActivate(ServerPlayer player) {
        activate(player, 1, true);
    }

    /**
     * Returns the ball nearest by squared distance inside the player's bounding box grown by
     * MAX_USE_RANGE, or null if no ball qualifies.
     */
    private static SoccerBallEntity findNearbyBall(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(MAX_USE_RANGE);
        SoccerBallEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;
        for (SoccerBallEntity ball : player.m_9236_().m_45976_(SoccerBallEntity.class, searchBox)) {
            if (ball.m_213877_()) continue;
            double distSqr = player.m_20280_(ball);
            if (distSqr < closestDistSqr) {
                closest = ball;
                closestDistSqr = distSqr;
            }
        }
        return closest;
    }

    /**
     * Returns true as soon as any other player in the same grown box is not on the user's team.
     * Teammates alone give false.
     */
    private static boolean hasEnemyNearby(ServerPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(MAX_USE_RANGE);
        for (Entity e : player.m_9236_().m_6249_(player, searchBox,
                x -> x instanceof ServerPlayer)) {
            if (e instanceof ServerPlayer other && !TeamManager.isSameTeam(player, other)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase. Each remaining value drops by one before it is
        // sent.
        if (event.phase != TickEvent.Phase.END) return;
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // Every online owner gets the value, clamped at 0, on every tick. Removal happens only
            // after sending, so the final 0 reaches the client: a stored 1 becomes 0, is sent as
            // 0, and is then removed.
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("desvio_de_veneno", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
