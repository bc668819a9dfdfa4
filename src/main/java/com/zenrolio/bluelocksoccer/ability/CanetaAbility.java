/*
 * Runs the caneta dribble on the server: tryUse checks the "caneta" permission and the player's
 * cooldown, then activate takes or grabs a nearby ball, releases possession and sends the ball
 * forward with a small fixed upward part. COOLDOWNS maps each player UUID to the ticks left.
 * activate fills it, and onServerTick counts every entry down, sends the count to that player and
 * drops finished entries.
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
public class CanetaAbility {
  private static final int COOLDOWN_TICKS = CooldownScale.of(60);
  private static final double FORWARD_PUSH = 0.9;
  /**
   * Ticks left per player. A missing key means ready, because getCooldownTicks reads it as 0.
   */
  private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

  public static boolean isAuthorized(ServerPlayer player) {
    return AbilityPermissions.isAuthorized(player, "caneta");
  }

  public static int getCooldownTicks(UUID playerId) {
    return COOLDOWNS.getOrDefault(playerId, 0);
  }

  public static void tryUse(ServerPlayer player) {
    if (!isAuthorized(player)) {
      player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("Você não aprendeu esse drible ainda.")), true);
      return;
    }

    // A positive count means still cooling down, and the call is dropped without the message the
    // unauthorized case shows.
    if (getCooldownTicks(player.m_20148_()) > 0) return;
    activate(player);
  }

  /**
   * Skips both the permission and the cooldown check, but activate still starts a fresh cooldown.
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

    // Charged only after a ball was found, so failing for lack of a ball costs no cooldown.
    COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

    BallPossessionManager.releaseBall(player);

    // Empurra a bola na direção do olhar, com um leve impulso vertical.
    net.minecraft.world.phys.Vec3 look = player.m_20154_();
    // Only the x and z parts of look are scaled, by 0.9, and the middle part is fixed at 0.05. The
    // look's vertical part therefore never changes the result.
    ball.m_5997_(look.f_82479_ * FORWARD_PUSH, 0.05, look.f_82481_ * FORWARD_PUSH);

    // Imunidade curta a desarmes logo após o drible.
    BallPossessionManager.grantTackleImmunity(player.m_20148_(), 10);

    player.m_9236_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12641_,
        net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.6f);
  }

  @SubscribeEvent
  public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
    // Only the END phase counts, so each entry drops by one per server tick.
    if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;

    COOLDOWNS.replaceAll((id, i) -> i - 1);

    MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
    if (server != null) {
      for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
        ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
        if (player != null) {
          int ticksLeft = Math.max(entry.getValue(), 0);
          ModNetworking.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
              new AbilityCooldownSyncPacket("caneta", ticksLeft));
        }
      }
    }

    // Removal runs after the send loop, so an entry at 1 becomes 0, is sent as 0, and only then is
    // removed.
    COOLDOWNS.entrySet().removeIf(e1 -> e1.getValue() <= 0);
  }
}
