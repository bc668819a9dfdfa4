/*
 * Server-side volley ability, gated by the "shidou" permission. tryUse checks permission and
 * cooldown, then picks an eligible ball: the player's own controlled ball first, otherwise the
 * nearest valid one within range. It hands the reach re-check and the volley action to
 * AbilityTimeline, and starts the cooldown only when that call returns true. The server tick
 * handler counts every cooldown down once per tick and syncs it to the owning client. Cooldowns
 * are dropped on logout and server stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class DragonVolleyAbility {

    /**
     * Cooldown length after CooldownScale. onServerTick also compares against COOLDOWN_TICKS - 1
     * to spot the first tick after a use.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(180);
    private static final double SEARCH_RANGE = 3.0;
    private static final float FORCE_MULTIPLIER = 1.6f;

    /**
     * Remaining cooldown ticks per player, shared by tryUse and the tick handler. No entry means
     * ready, because getCooldownTicks defaults to 0.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "shidou");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A player still on cooldown gets no message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        SoccerBallEntity ball = findAirborneBall(player);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola no ar por perto.")), true);
            return;
        }
        if (!validBall(player, ball)) return;

        // The reach test passed to the timeline allows 0.5 more than SEARCH_RANGE (3.5 in total),
        // so a ball that drifts slightly still qualifies. The cooldown starts only if at() returns
        // true.
        if (!AbilityTimeline.at(player, "dragon_volley", 6,
                () -> AbilityActionGuard.canReach(player, ball, SEARCH_RANGE + 0.5),
                () -> volley(player, ball))) {
            return;
        }
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
    }

    private static void volley(ServerPlayer player, SoccerBallEntity ball) {
        ShotTuning.prepare(ball, AbilityLoadout.AbilityId.DRAGON_VOLLEY);
        // Kick force is FORCE_MULTIPLIER times the trait bonus, e.g. a bonus of 1.25 gives 1.6 *
        // 1.25 = 2.0.
        ball.kick(player, FORCE_MULTIPLIER * PredatorEyeTrait.getForceBonus(player), false);
        ball.setShotVisual(EgoStyle.SHIDOU);
        player.m_9236_().m_5594_(null, ball.m_20183_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    /**
     * A ball is valid only within SEARCH_RANGE. A held ball also needs a holder in this level for
     * whom m_20096_ is false. A loose ball is valid only when m_20096_ is false for the ball
     * itself.
     */
    private static boolean validBall(ServerPlayer player, SoccerBallEntity ball) {
        if (!AbilityActionGuard.canReach(player, ball, SEARCH_RANGE)) return false;
        UUID controller = BallPossessionManager.getControllerId(ball);
        if (controller != null) {
            Player holder = player.m_284548_().m_46003_(controller);
            if (holder == null || holder.m_20096_()) return false;
            // The player may volley a ball they control or one held by an opponent, never one held
            // by a teammate.
            return controller.equals(player.m_20148_()) || !TeamManager.isSameTeam(player, holder);
        }
        return !ball.m_20096_();
    }

    public static void forceActivate(ServerPlayer player) {
        tryUse(player);
    }

    /**
     * Prefers the player's controlled ball. Otherwise it searches the player's bounding box grown
     * by SEARCH_RANGE on every side, keeps only valid balls, and returns the one with the smallest
     * m_20280_ value, or null when none passes.
     */
    private static SoccerBallEntity findAirborneBall(ServerPlayer player) {
        SoccerBallEntity controlled = BallPossessionManager.getControlledBall(player.m_20148_());
        if (controlled != null && validBall(player, controlled)) return controlled;
        return player.m_9236_().m_6443_(SoccerBallEntity.class, player.m_20191_().m_82400_(SEARCH_RANGE), ball -> validBall(player, ball))
                .stream().min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each cooldown drops by one per server tick rather than
        // two.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        // The decrement happens before syncing, so clients receive the value after this tick.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (Map.Entry<UUID, Integer> e : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
                // The client gets a sync on the first tick after a use (COOLDOWN_TICKS - 1) and
                // then whenever the remaining ticks are a multiple of 5, including the final 0.
                if (p != null && (e.getValue() == COOLDOWN_TICKS - 1 || e.getValue() % 5 == 0)) {
                    int sendTicks = Math.max((int) e.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                            new AbilityCooldownSyncPacket("dragon_volley", sendTicks));
                }
            }
        }
        // Removal comes after the sync, so an entry that reaches 0 still sends its 0 before it
        // disappears.
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    /**
     * A logged-out player's cooldown is discarded, so it is not kept across a logout.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { COOLDOWNS.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { COOLDOWNS.clear(); }
}
