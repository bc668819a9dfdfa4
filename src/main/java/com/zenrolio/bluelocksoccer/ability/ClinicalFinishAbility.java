/*
 * Runs the clinical finish shot as a delayed kick. tryUse checks the "snuffy" permission and the
 * cooldown, gets or grabs a ball within 3.0 reach, schedules finish through AbilityTimeline after
 * WINDUP_TICKS, and locks movement for that windup. finish kicks at double force, tags the ball
 * with the SNUFFY visual and UNBLOCKABLE_TICKS, releases possession and plays a green flash and a
 * sound. Cooldowns live in a static UUID map that onServerTick counts down, syncing only now and
 * then; logout and server stop clear it.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey")
public class ClinicalFinishAbility {
  private static final int COOLDOWN_TICKS = CooldownScale.of(320);
  private static final int WINDUP_TICKS = 14;
  private static final float FORCE_MULTIPLIER = 2.0f;
  private static final int UNBLOCKABLE_TICKS = 40;

  /**
   * Ticks left per player; entries leave at 0 or below, on logout, and on server stop.
   */
  private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

  public static boolean isAuthorized(ServerPlayer player) {
    return AbilityPermissions.isAuthorized(player, "snuffy");
  }

  public static int getCooldownTicks(UUID playerId) {
    return COOLDOWNS.getOrDefault(playerId, 0);
  }

  public static void tryUse(ServerPlayer player) {
    if (!isAuthorized(player)) {
      player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
      return;
    }
    if (getCooldownTicks(player.m_20148_()) > 0) return;

    SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
    if (ball == null) {
      player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
      return;
    }
    // Reach is tested now and again through the condition given to AbilityTimeline, both times
    // with 3.0.
    if (!AbilityActionGuard.canTouch(player, ball, 3.0D)) return;

    // Agenda o chute para depois da preparação, desde que a bola continue ao alcance.
    boolean started = AbilityTimeline.at(
        player,
        "clinical_finish",
        WINDUP_TICKS,
        () -> AbilityActionGuard.canTouch(player, ball, 3.0D),
        () -> finish(player, ball));
    // If scheduling fails, nothing follows: the cooldown, movement lock and particles all require
    // a successful start.
    if (!started) return;

    // Charged when the kick is scheduled, before finish ever runs.
    COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
    AbilityMovementLock.lock(player, WINDUP_TICKS);
    if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
      level.m_8767_(ModParticles.SNUFFY_GREEN.get(), ball.m_20185_(), ball.m_20186_() + 0.15, ball.m_20189_(),
          2, 0.12D, 0.10D, 0.12D, 0.005D);
    }
  }

  /**
   * Goes through tryUse, so the permission, cooldown, ball and reach checks all still apply.
   */
  public static void forceActivate(ServerPlayer player) {
    tryUse(player);
  }

  @SubscribeEvent
  public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
    if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
    MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
    tickCooldowns(server);
  }

  private static void tickCooldowns(MinecraftServer server) {
    if (COOLDOWNS.isEmpty()) return;
    COOLDOWNS.replaceAll((id, value) -> value - 1);
    if (server != null) {
      for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
        ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
        // Sends on the first tick after a cooldown starts, then only on multiples of 5. For
        // example, with COOLDOWN_TICKS at 23, the player hears 22, then 20, 15, 10, 5 and 0.
        if (player != null && (entry.getValue() == COOLDOWN_TICKS - 1 || entry.getValue() % 5 == 0)) {
          int ticksLeft = Math.max(entry.getValue(), 0);
          ModNetworking.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
              new AbilityCooldownSyncPacket("clinical_finish", ticksLeft));
        }
      }
    }
    // The 0 update above goes out before removal, so the player's count ends at zero.
    COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
  }

  private static void finish(ServerPlayer player, SoccerBallEntity ball) {
    ShotTuning.prepare(ball, AbilityLoadout.AbilityId.CLINICAL_FINISH);
    ball.kick(player, FORCE_MULTIPLIER, false);
    ball.setShotVisual(EgoStyle.SNUFFY);
    ball.setUnblockableTicks(UNBLOCKABLE_TICKS);
    BallPossessionManager.releaseBall(player);
    Fx.flash(player.m_284548_(), ball.m_20185_(), ball.m_20186_(), ball.m_20189_(), 0x40D959, 0.65f, 0.75f, 5);
    player.m_9236_().m_5594_(null, ball.m_20183_(), net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.7f);
  }

  /**
   * Dropping the entry means a player who logs back in starts with no cooldown.
   */
  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { COOLDOWNS.remove(e.getEntity().m_20148_()); }
  /**
   * The static map outlives a single server run, so it is emptied when the server stops.
   */
  @SubscribeEvent public static void stopped(ServerStoppedEvent e) { COOLDOWNS.clear(); }
}
