/*
 * Runs the chapéu dribble: after the "chapeu" permission and cooldown checks, activate takes or
 * grabs a nearby ball, releases it and gives it an arc whose fixed vertical part outweighs the
 * horizontal one. A static UUID-to-ticks map holds the cooldowns. onServerTick counts them down
 * once per tick in the END phase, reports each remaining count to its online player, and then
 * deletes entries at zero or below.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey")
public class ChapeuAbility {
  private static final int COOLDOWN_TICKS = CooldownScale.of(70);
  private static final double FORWARD_PUSH = 0.55;
  private static final double UP_PUSH = 0.8;
  /**
   * A missing key means no cooldown, since getCooldownTicks defaults to 0.
   */
  private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

  public static boolean isAuthorized(ServerPlayer player) {
    return AbilityPermissions.isAuthorized(player, "chapeu");
  }

  public static int getCooldownTicks(UUID playerId) {
    return COOLDOWNS.getOrDefault(playerId, 0);
  }

  public static void tryUse(ServerPlayer player) {
    if (!isAuthorized(player)) {
      player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("Você não aprendeu esse drible ainda.")), true);
      return;
    }

    if (getCooldownTicks(player.m_20148_()) > 0) return;
    activate(player);
  }

  /**
   * Bypasses authorization and the cooldown check, while activate still records a full cooldown.
   */
  public static void forceActivate(ServerPlayer player) {
    activate(player);
  }

  private static void activate(ServerPlayer player) {
    SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
    if (ball == null) {
      player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
      return;
    }

    // Set only once a ball is found, so a failed attempt with no ball leaves the player ready.
    COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

    BallPossessionManager.releaseBall(player);
    ball.m_20242_(false);

    // Arco curto simulando um "chapéu".
    net.minecraft.world.phys.Vec3 look = player.m_20154_();
    // A look of (1, 0, 0) gives (0.55, 0.8, 0). The vertical part is always 0.8, whatever the
    // look's own vertical part.
    ball.m_5997_(look.f_82479_ * FORWARD_PUSH, UP_PUSH, look.f_82481_ * FORWARD_PUSH);

    player.m_9236_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12641_,
        net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.8f);
  }

  @SubscribeEvent
  public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
    if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;

    COOLDOWNS.replaceAll((id, i) -> i - 1);
    MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
    if (server != null) {
      for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
        // Players not found here get no packet, but their entries still count down and expire.
        ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
        if (player != null) {
          int ticksLeft = Math.max(entry.getValue(), 0);
          ModNetworking.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
              new AbilityCooldownSyncPacket("chapeu", ticksLeft));
        }
      }
    }

    // Runs after sending, so the final 0 reaches the player before the entry is dropped.
    COOLDOWNS.entrySet().removeIf(e1 -> e1.getValue() <= 0);
  }
}
