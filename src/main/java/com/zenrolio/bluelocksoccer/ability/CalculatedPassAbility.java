/*
 * Passes the ball to the teammate closest to the centre of the player's view, or kicks it straight
 * when no teammate qualifies. use checks authorization, cooldown, ball and reach, then starts the
 * cooldown. It picks the target with findLookedAtPlayer and schedules pass through AbilityTimeline
 * with a delay of 7 behind a guard. pass either sends a homing kick to the locked target's UUID or
 * a tuned plain kick with the Sae visual. The tick handler counts cooldowns down and syncs them as
 * "calculated_pass".
 */
package com.zenrolio.bluelocksoccer.ability;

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

/**
 * Calculated Pass — Sae ego.
 * Picks the teammate the player is looking at and sends the ball to them with
 * a homing kick. If no teammate is inside the look cone, the ball is kicked
 * straight without homing.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class CalculatedPassAbility {

    /**
     * Scaled cooldown in ticks, decremented once per server tick by onServerTick.
     */
    private static final int    COOLDOWN_TICKS  = CooldownScale.of(100);
    private static final double TARGET_SEARCH_RADIUS = 44.0;
    private static final double TARGET_FOV_DOT       = 0.78;  // roughly 38° cone
    /**
     * Reach limit, compared squared (9.0) at press time and again by the delayed guard.
     */
    private static final double MAX_KICK_RANGE       = 3.0;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "sae");
    }
    public static int getCooldownTicks(UUID playerId) { return COOLDOWNS.getOrDefault(playerId, 0); }

    /**
     * The normal entry point, with every check applied.
     */
    public static void tryUse(ServerPlayer player) { use(player, false); }

    /**
     * force skips only the authorization and cooldown checks; a ball within reach is still
     * required.
     */
    private static void use(ServerPlayer player, boolean force) {
        if (!force && !isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        if (!force && getCooldownTicks(player.m_20148_()) > 0) return;
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }
        // Compared squared to avoid a square root: a ball 3.2 blocks away gives 10.24, which is
        // over 9.0 and is refused.
        if (player.m_20280_(ball) > MAX_KICK_RANGE * MAX_KICK_RANGE) {
            player.m_5661_(Component.m_237113_(Lang.tr("Bola longe demais.")), true);
            return;
        }
        // Set before the target search and the delay, so the cooldown runs even if the delayed
        // guard later blocks the pass.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        // Lock to who the player is looking at AT THE PRESS MOMENT — the strike aims
        // at them, not at whoever happens to be in front 7 ticks later.
        ServerPlayer target = findLookedAtPlayer(player);
        // With no locked target only reach is re-checked; with one, the target must also still
        // pass the two state checks used by findLookedAtPlayer, share the player's level and stay
        // on the same team.
        AbilityTimeline.at(player, "calculated_pass", 7,
                () -> AbilityActionGuard.canTouch(player, ball, MAX_KICK_RANGE)
                        && (target == null || (target.m_6084_() && !target.m_5833_()
                                && target.m_9236_() == player.m_9236_()
                                && TeamManager.isSameTeam(player, target))),
                () -> pass(player, ball, target));
    }

    private static void pass(ServerPlayer player, SoccerBallEntity ball, ServerPlayer target) {
        if (target != null) {
            ball.kickWithHoming(player, target.m_20148_(), 50, 0.75f, ModParticles.SAE_PINK.get());
        } else {
            // The fallback kick uses the same tuning, force and visual style path as the other ego
            // shots, keyed by this ability's id.
            ShotTuning.prepare(ball, AbilityLoadout.AbilityId.CALCULATED_PASS);
            ball.kick(player, 0.75f, false);
            ball.setShotVisual(EgoStyle.SAE);
        }
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12473_, SoundSource.PLAYERS, 0.6f, 1.3f);
        }
    }

    public static void forceActivate(ServerPlayer player) { use(player, true); }

    /**
     * The best score starts at the cone threshold, so only teammates with a dot product above 0.78
     * can win. Among them the one closest to the line of sight wins, not the nearest: a distant
     * teammate at dot 0.97 beats a close one at 0.85.
     */
    private static ServerPlayer findLookedAtPlayer(ServerPlayer player) {
        AABB box = player.m_20191_().m_82400_(TARGET_SEARCH_RADIUS);
        Vec3 look = player.m_20154_();
        ServerPlayer best = null;
        double bestDot = TARGET_FOV_DOT;
        for (Entity e : player.m_9236_().m_6249_(
                player, box, ent -> ent instanceof ServerPlayer)) {
            ServerPlayer other = (ServerPlayer) e;
            // A second radius check by squared distance trims the search box to a sphere.
            if (!other.m_6084_() || other.m_5833_()
                    || player.m_20280_(other) > TARGET_SEARCH_RADIUS * TARGET_SEARCH_RADIUS) continue;
            if (!TeamManager.isSameTeam(player, other)) continue;
            // Normalizing the offset makes the dot product depend on direction only, not on how
            // far away the teammate stands.
            Vec3 toOther = other.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            double dot = look.m_82526_(toOther);
            if (dot > bestDot) { bestDot = dot; best = other; }
        }
        return best;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Same countdown as the sibling abilities: decrement, send the value clamped at zero to
        // online owners, then drop entries at zero or below so the final 0 still reaches the
        // client.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, v) -> v - 1);
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv != null) {
            for (Map.Entry<UUID, Integer> e : COOLDOWNS.entrySet()) {
                ServerPlayer c = srv.m_6846_().m_11259_(e.getKey());
                if (c != null) {
                    int t = Math.max(e.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> c),
                            new AbilityCooldownSyncPacket("calculated_pass", t));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
