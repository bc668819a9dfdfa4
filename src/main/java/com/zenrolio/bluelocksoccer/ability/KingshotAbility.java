/*
 * Runs Barou's power shot. tryUse checks permission and cooldown, and ChemicalReactionSystem can
 * waive the cooldown; forceActivate skips both. activate needs a touchable ball, then hands a
 * delayed strike to AbilityTimeline. Only if that is accepted does it start the cooldown and lock
 * movement for the windup. strike kicks with boosted force, adds horizontal speed when the
 * attacker stands behind an opponent, releases possession and plays effects. Cooldowns sit in a
 * static UUID map that ticks down, syncs every fifth tick and is cleared on logout and server
 * stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.command.SecretBarouCommand;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModSounds;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Kingshot - Barou ability.
 *
 * Behavior:
 * - Requires a ball within touching range.
 * - After a short windup, kicks the ball with boosted power.
 * - Shooting from behind an opponent gives the shot extra horizontal speed.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class KingshotAbility {

    /**
     * Ticks stored in COOLDOWNS once a windup is accepted; the length comes from CooldownScale.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(240);
    /**
     * The same value is the strike delay and the movement lock, so the player stays locked until
     * the kick.
     */
    private static final int WINDUP_TICKS = 11;
    /**
     * Multiplied by the PredatorEyeTrait force bonus; for example, a bonus of 1.2 gives a kick
     * force of 1.8.
     */
    private static final float KICK_FORCE_MULTIPLIER = 1.5f;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "barou");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // The cooldown is bypassed only while ChemicalReactionSystem reports the no-cooldown state
        // for this player.
        if (getCooldownTicks(player.m_20148_()) > 0
                && !ChemicalReactionSystem.hasKingshotNoCooldown(player.m_20148_())) return;
        activate(player);
    }

    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        // canTouch with range 3.0 must pass before anything is scheduled; failing it sends a
        // message and costs no cooldown.
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (!AbilityActionGuard.canTouch(player, ball, 3.0)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        // The same touch check is handed to AbilityTimeline as the condition alongside strike;
        // when at returns false, activate ends before setting the cooldown or lock.
        if (!AbilityTimeline.at(player, "kingshot", WINDUP_TICKS,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0),
                () -> strike(player, ball))) return;
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        AbilityMovementLock.lock(player, WINDUP_TICKS);
    }

    private static void strike(ServerPlayer player, SoccerBallEntity ball) {
        // Stealth is decided at strike time, before the kick, and the boost below scales the
        // velocity the kick produces.
        boolean stealth = behindOpponent(player);

        ShotTuning.prepare(ball, AbilityLoadout.AbilityId.KINGSHOT);
        ball.kick(player, KICK_FORCE_MULTIPLIER * PredatorEyeTrait.getForceBonus(player), false);

        if (stealth) {
            // Backstab finisher: extra horizontal speed.
            Vec3 v = ball.m_20184_();
            // Only x and z are scaled; for example, (1.0, 0.4, 2.0) becomes (1.12, 0.4, 2.24).
            ball.m_20334_(v.f_82479_ * 1.12, v.f_82480_, v.f_82481_ * 1.12);
            player.m_5661_(
                    Component.m_237113_("§4§lSTEALTH SHOT!"), true);
        }

        ball.setShotVisual(EgoStyle.BAROU);
        BallPossessionManager.releaseBall(player);

        ServerLevel level = player.m_284548_();
        // Effect strength is 1.55 for a stealth shot and 1.40 otherwise.
        ShotFx.barouKing(player,
                stealth ? 1.55f : 1.40f);

        // SECRET command: if enabled for this player, play the meme kingshot sound instead
        boolean meme = SecretBarouCommand.isEnabled(player);
        SoundEvent sound = meme
                ? ModSounds.BAROU_MEME_KINGSHOT.get()
                : ModSounds.SHOT_BOOM.get();
        // The meme sound plays at volume 0.9 and pitch 1.1; the normal boom plays at 3.0 and 0.95,
        // with a second sound layered below.
        level.m_5594_(null, ball.m_20183_(),
                sound, SoundSource.PLAYERS,
                meme ? 0.9f : 3.0f, meme ? 1.1f : 0.95f);
        if (!meme) {
            level.m_5594_(null, ball.m_20183_(),
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 1.6f, 0.8f);
        }
    }

    /** Backstab check: an opponent within 10 blocks in front of the attacker
     *  who is facing away from the attacker. */
    private static boolean behindOpponent(ServerPlayer player) {
        // The look direction is flattened to the horizontal plane and normalized, so pitch does
        // not affect the check.
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        for (ServerPlayer o : player.m_284548_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(10.0),
                candidate -> candidate != player && candidate.m_6084_() && !candidate.m_5833_()
                        && !TeamManager.isSameTeam(player, candidate))) {
            Vec3 to = o.m_20182_().m_82546_(player.m_20182_())
                    .m_82542_(1, 0, 1);
            // Keeps opponents between 0.5 and 10 blocks away horizontally; this trims the corners
            // of the cube search and excludes anyone nearly on top of the attacker.
            if (to.m_82556_() > 100.0 || to.m_82556_() < 0.25) continue;
            Vec3 oLook = o.m_20154_().m_82542_(1, 0, 1).m_82541_();
            // attacker roughly behind the opponent's facing direction
            if (look.m_82526_(to.m_82541_()) > 0.5 && oLook.m_82526_(to.m_82541_()) > 0.3) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                // Syncs only on multiples of 5 and at zero; from a stored 240, packets go out at
                // 235, 230, … 5, 0, so the client still gets the ready state.
                if (player != null && (entry.getValue() % 5 == 0 || entry.getValue() <= 0)) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("kingshot", value));
                }
            }
        }
        // Entries at or below zero are removed after the last sync.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    /** Clear cooldowns on disconnect and server stop. */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Logging out discards any remaining cooldown, so the player is ready again after
        // reconnecting.
        COOLDOWNS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        COOLDOWNS.clear();
    }
}
