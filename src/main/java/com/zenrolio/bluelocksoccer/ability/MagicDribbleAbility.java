/*
 * Runs a short dash ability with one optional mid-dash recut. Activation sets the cooldown, stores
 * a flattened look direction and a tick counter, and grants tackle immunity. The END-phase server
 * tick then counts cooldowns down, syncs them to their owners, and pushes each dashing player
 * along the stored direction until the counter runs out. All state sits in static maps and a set
 * keyed by player UUID. Entry points write this state and the tick handler reads and clears it.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class MagicDribbleAbility {
  private static final int COOLDOWN_TICKS = CooldownScale.of(120);
  /**
   * The counter is decremented before movement, so 8 gives seven pushed ticks: the values 7 to 1
   * move the player and 0 ends the dash.
   */
  private static final int INITIAL_DURATION_TICKS = 8;
  private static final int RECUT_DURATION_TICKS = 8;
  private static final double SPEED = 0.55D;
  /**
   * Extra immunity past the recut's length, so a recut is covered for 8 + 4 = 12 ticks.
   */
  private static final int IFRAME_BUFFER_TICKS = 4;

  private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
  private static final Map<UUID, Integer> DASH_TICKS_REMAINING = new HashMap<>();
  private static final Map<UUID, Vec3> DASH_DIRECTION = new HashMap<>();
  /**
   * A UUID here means the recut has been spent in the current dash; activate() and the end of the
   * dash both clear it.
   */
  private static final Set<UUID> RECUT_USED = new HashSet<>();

  public static boolean isAuthorized(ServerPlayer player) {
    return AbilityPermissions.isAuthorized(player, "ness");
  }

  public static int getCooldownTicks(UUID playerId) {
    return COOLDOWNS.getOrDefault(playerId, 0);
  }

  public static void tryUse(ServerPlayer player) {
    UUID id = player.m_20148_();
    // This check comes before the authorization and cooldown checks because activate() has already
    // started the cooldown. Without this order, the second press would always be swallowed by the
    // cooldown. Once the recut is used, later presses fall through and stop at the cooldown.
    if (DASH_TICKS_REMAINING.containsKey(id) && !RECUT_USED.contains(id)) {
      performRecut(player);
      return;
    }
    if (!isAuthorized(player)) {
      player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
      return;
    }
    if (getCooldownTicks(id) > 0) {
      return;
    }

    activate(player);
  }

  /**
   * Skips the authorization and cooldown checks but still starts a fresh cooldown.
   */
  public static void forceActivate(ServerPlayer player) {
    activate(player);
  }

  private static void activate(ServerPlayer player) {
    UUID id = player.m_20148_();
    // The cooldown starts when the dash starts, not when it ends, so it counts down during the
    // dash.
    COOLDOWNS.put(id, COOLDOWN_TICKS);
    RECUT_USED.remove(id);
    DASH_DIRECTION.put(id, horizontalLook(player));
    DASH_TICKS_REMAINING.put(id, INITIAL_DURATION_TICKS);
    // Base: imunidade longa para atravessar bloqueios.
    BallPossessionManager.grantTackleImmunity(id, 20);
    player.m_9236_().m_5594_(null, player.m_20183_(),
        SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F, 1.5F);
  }

  private static void performRecut(ServerPlayer player) {
    UUID id = player.m_20148_();
    RECUT_USED.add(id);
    DASH_DIRECTION.put(id, horizontalLook(player));
    DASH_TICKS_REMAINING.put(id, RECUT_DURATION_TICKS);
    // Imunidade mais curta no recorte.
    BallPossessionManager.grantTackleImmunity(id, RECUT_DURATION_TICKS + IFRAME_BUFFER_TICKS);
    player.m_9236_().m_5594_(null, player.m_20183_(),
        SoundEvents.f_12317_, SoundSource.PLAYERS, 0.6F, 1.9F);
  }

  /**
   * Drops the vertical part and renormalizes, so dash speed does not shrink when the player looks
   * up or down.
   */
  private static Vec3 horizontalLook(ServerPlayer player) {
    Vec3 look = player.m_20154_();
    return new Vec3(look.f_82479_, 0D, look.f_82481_).m_82541_();
  }

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    // Handling only the END phase makes every counter drop by exactly one per server tick.
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    tickCooldowns(server);
    tickDash(server);
  }

  private static void tickCooldowns(MinecraftServer server) {
    if (COOLDOWNS.isEmpty()) {
      return;
    }
    // Decrementing, then syncing, then removing means an entry at 1 becomes 0, is sent to the
    // client as 0, and only then is dropped.
    COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
    if (server != null) {
      for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
        ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
        if (player != null) {
          int value = Math.max(entry.getValue(), 0);
          ModNetworking.CHANNEL.send(
              PacketDistributor.PLAYER.with(() -> player),
              new AbilityCooldownSyncPacket("magic_dribble", value)
          );
        }
      }
    }
    COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
  }

  private static void tickDash(MinecraftServer server) {
    // With no server there are no players to move, so counters wait until a later tick.
    if (DASH_TICKS_REMAINING.isEmpty() || server == null) {
      return;
    }
    List<UUID> finished = new ArrayList<>();
    for (Map.Entry<UUID, Integer> entry : DASH_TICKS_REMAINING.entrySet()) {
      UUID id = entry.getKey();
      int remaining = entry.getValue() - 1;
      ServerPlayer player = server.m_6846_().m_11259_(id);
      // An offline player or an expired counter both end the dash. Ids are collected and removed
      // after the loop, because removing from the map while iterating its entry set is not
      // allowed, whereas setValue is.
      if (player != null && remaining > 0) {
        entry.setValue(remaining);
        Vec3 direction = DASH_DIRECTION.get(id);
        Vec3 velocity = direction.m_82490_(SPEED);
        // Only the horizontal velocity is replaced, at 0.55 per tick; the current vertical
        // velocity is kept so falling and jumping still work during the dash.
        player.m_20334_(velocity.f_82479_, player.m_20184_().f_82480_, velocity.f_82481_);
        player.f_19864_ = true;
        if (player.m_9236_() instanceof ServerLevel level) {
          level.m_8767_(ModParticles.NESS_LILAC.get(),
              player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(), 2, 0.15D, 0.2D, 0.15D, 0.01D);
        }
      } else {
        finished.add(id);
      }
    }
    // All three per-dash structures are cleared together so the next activation starts with no
    // leftover direction or recut flag.
    for (UUID id : finished) {
      DASH_TICKS_REMAINING.remove(id);
      DASH_DIRECTION.remove(id);
      RECUT_USED.remove(id);
    }
  }
}
