/*
 * Runs a two-stage vision ability. The first use opens a 120-tick window and sends the owner a
 * packet listing nearby players with their equipped character and flow state. A second use during
 * the window teleports the owner to the nearest ball that passes the search filters, force-claims
 * it and closes the window. Whether the window closes by a claim or by running out with the player
 * online, sendVision(…, 0) is sent and the 400-tick cooldown starts. The END-phase tick counts
 * down both maps and resends the vision every 10 ticks.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.MetaVisionPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class MetavisionAbility {
  private static final int COOLDOWN_TICKS = 400;
  private static final int WINDOW_DURATION_TICKS = 120; // 6s
  private static final double VISION_RADIUS = 64D;
  private static final double SEARCH_RADIUS = 20D;
  private static final int TRAIL_INTERVAL_TICKS = 2;

  private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
  private static final Map<UUID, Integer> ACTIVE_WINDOW_TICKS = new HashMap<>();
  private static final Map<UUID, SoccerBallEntity> TRACKED_BALL = new HashMap<>();

  public static boolean isAuthorized(ServerPlayer player) {
    // A temporary grant from RadarDeLadraoAbility also allows use without the trait.
    return AbilityPermissions.isAuthorized(player, "metavision")
        || RadarDeLadraoAbility.hasTemporaryMetavision(player.m_20148_());
  }

  public static int getCooldownTicks(UUID playerId) {
    return COOLDOWNS.getOrDefault(playerId, 0);
  }

  public static void tryUse(ServerPlayer player) {
    if (!isAuthorized(player)) {
      player.m_5661_(Component.m_237113_(Lang.tr("Você não tem esse trait equipado.")), true);
      return;
    }

    UUID id = player.m_20148_();
    // An open window is handled before the cooldown check; the cooldown only starts once a window
    // closes.
    if (ACTIVE_WINDOW_TICKS.getOrDefault(id, 0) > 0) {
      SoccerBallEntity ball = findAirborneBall(player);
      // With no ball found, the window stays open, so the player can press again before it
      // expires.
      if (ball == null) {
        player.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma bola no ar por perto pra dominar.")), true);
        return;
      }
      // The window is closed below even when this branch is skipped.
      if (player.m_9236_() instanceof ServerLevel level) {
        player.m_6021_(ball.m_20185_(), ball.m_20186_(), ball.m_20189_());
        BallPossessionManager.forceClaim(player, ball);
        level.m_8767_(ModParticles.METAVISION_MARK.get(), ball.m_20185_(), ball.m_20186_() + 0.4D,
            ball.m_20189_(), 7, 0.3D, 0.3D, 0.3D, 0.03D);
        level.m_5594_(null, ball.m_20183_(), SoundEvents.f_12275_,
            SoundSource.PLAYERS, 0.6F, 1.7F);
      }
      clearWindow(player);
      return;
    }

    if (getCooldownTicks(id) > 0) {
      return;
    }

    // No cooldown is set here; it is applied by clearWindow or by the expiry in tickActiveWindows.
    ACTIVE_WINDOW_TICKS.put(id, WINDOW_DURATION_TICKS);
    sendVision(player, WINDOW_DURATION_TICKS);
    player.m_9236_().m_5594_(null, player.m_20183_(),
        SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7F, 1.6F);
    player.m_5661_(Component.m_237113_(Lang.tr(
        "§dMeta Vision: §fvendo a arma e o fluxo de todos. §7R de novo domina uma bola no ar.")), true);
  }

  /**
   * Lists every other living player within 64 blocks that passes the m_5833_ check. remaining is
   * sent as-is, and 0 is sent whenever a window closes.
   */
  private static void sendVision(ServerPlayer player, int remaining) {
    List<MetaVisionPacket.Entry> list = new ArrayList<>();
    for (ServerPlayer other : player.m_284548_().m_6443_(ServerPlayer.class,
        player.m_20191_().m_82400_(VISION_RADIUS),
        o -> o != player && o.m_6084_() && !o.m_5833_())) {
      String character = AbilityPermissions.getEquippedCharacter(other);
      // A null character is sent as an empty string so the entry always has a value.
      list.add(new MetaVisionPacket.Entry(other.m_19879_(), character == null ? "" : character,
          FlowSystem.getFlow(other.m_20148_()), FlowSystem.isActive(other.m_20148_())));
    }
    ModNetworking.CHANNEL.send(
        PacketDistributor.PLAYER.with(() -> player),
        new MetaVisionPacket(remaining, list)
    );
  }

  /**
   * Clears the maps, tells the client the window is over with remaining 0, and then starts and
   * announces the cooldown.
   */
  private static void clearWindow(ServerPlayer player) {
    clearWindow(player.m_20148_());
    sendVision(player, 0);
    startCooldown(player);
  }

  /** Inicia o cooldown de 20s assim que a visão é gasta (bola dominada ou tempo esgotado). */
  private static void startCooldown(ServerPlayer player) {
    // The full value is pushed at once, so the client shows the cooldown before the next tick's
    // sync.
    COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
    ModNetworking.CHANNEL.send(
        PacketDistributor.PLAYER.with(() -> player),
        new AbilityCooldownSyncPacket("metavision", COOLDOWN_TICKS));
  }

  private static void clearWindow(UUID id) {
    ACTIVE_WINDOW_TICKS.remove(id);
    TRACKED_BALL.remove(id);
  }

  /**
   * Returns the nearest matching ball by squared distance, or null. The strict < keeps the first
   * one found when distances tie.
   */
  private static SoccerBallEntity findAirborneBall(ServerPlayer player) {
    AABB searchBox = player.m_20191_().m_82400_(SEARCH_RADIUS);
    SoccerBallEntity closest = null;
    double closestDistSqr = Double.MAX_VALUE;
    for (Entity entity : player.m_9236_().m_45933_(player, searchBox)) {
      if (entity instanceof SoccerBallEntity ball && !ball.m_213877_() && !ball.m_20096_()
          && !ball.isControlled()) {
        double distSqr = player.m_20280_(ball);
        if (distSqr < closestDistSqr) {
          closest = ball;
          closestDistSqr = distSqr;
        }
      }
    }
    return closest;
  }

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    tickCooldowns();
    tickActiveWindows();
  }

  /**
   * Unlike MagicPassAbility, this syncs every cooldown on every tick; the value is clamped at 0
   * before removal.
   */
  private static void tickCooldowns() {
    if (COOLDOWNS.isEmpty()) {
      return;
    }
    COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server != null) {
      for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
        ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
        if (player == null) {
          continue;
        }
        int value = Math.max(entry.getValue(), 0);
        ModNetworking.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new AbilityCooldownSyncPacket("metavision", value)
        );
      }
    }
    COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
  }

  private static void tickActiveWindows() {
    if (ACTIVE_WINDOW_TICKS.isEmpty()) {
      return;
    }
    // Decrementing first means a 120-tick window reaches 0 on its 120th tick and closes then.
    ACTIVE_WINDOW_TICKS.replaceAll((id, ticks) -> ticks - 1);
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    // An explicit iterator is used so entries can be removed while looping.
    Iterator<Map.Entry<UUID, Integer>> it = ACTIVE_WINDOW_TICKS.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<UUID, Integer> entry = it.next();
      // With no server or an offline player, the window is dropped without sending vision or
      // starting a cooldown.
      ServerPlayer player = server == null ? null : server.m_6846_().m_11259_(entry.getKey());
      if (player == null || entry.getValue() <= 0) {
        it.remove();
        TRACKED_BALL.remove(entry.getKey());
        if (player != null) {
          sendVision(player, 0);
          startCooldown(player);
        }
        continue;
      }
      // Reenvia a visão a cada 10 ticks
      if (entry.getValue() % 10 == 0) {
        sendVision(player, entry.getValue());
      }
    }
  }
}
