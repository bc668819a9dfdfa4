/*
 * Runs a feint pass toward a teammate. A use passes permission, cooldown and ball-distance checks,
 * then picks the teammate best aligned with the look axis, turned 45 degrees to a side when a
 * direction is given. It schedules a homing kick through AbilityTimeline after a short delay, and
 * the kick fires only if possession and the target are still valid. The cooldown is set only when
 * that scheduling expression succeeds. A tick handler counts cooldowns down with throttled client
 * syncs, and logout and server-stop handlers drop the stored cooldowns.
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
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class MagicPassAbility {
  private static final int COOLDOWN_TICKS = CooldownScale.of(100);
  // Ticks entre a finta e o chute.
  private static final int FEINT_DELAY_TICKS = 7;
  // Chute lateral deslocado ~45° do olhar do jogador.
  private static final double ANGLE_OFFSET_DEG = 45D;

  // Alcance de busca do companheiro alvo.
  private static final double TARGET_SEARCH_RADIUS = 39D;
  /**
   * Minimum dot product between the aim axis and the direction to a teammate; 0.55 is about a 56.6
   * degree cone on each side.
   */
  private static final double TARGET_FOV_DOT = 0.55D;
  private static final double MAX_KICK_RANGE = 3.0D;
  // Ticks em que a bola persegue o alvo.
  private static final int HOMING_TICKS = 45;
  // Intensidade do chute do Magic Pass.
  private static final float FORCE_MULTIPLIER = 0.85F;

  private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

  public static boolean isAuthorized(ServerPlayer player) {
    return AbilityPermissions.isAuthorized(player, "ness");
  }

  public static int getCooldownTicks(UUID playerId) {
    return COOLDOWNS.getOrDefault(playerId, 0);
  }

  /**
   * direction is 0 for the plain look axis, positive for +45 degrees and negative for -45 degrees
   * in rotateHorizontal.
   */
  public static void tryUse(ServerPlayer player, int direction) {
    if (!isAuthorized(player)) {
      player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
      return;
    }
    UUID id = player.m_20148_();
    if (getCooldownTicks(id) > 0) {
      return;
    }

    SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
    if (ball == null) {
      player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
      return;
    }
    // The distance here is squared, so 9.0 means the ball must be within 3 blocks.
    if (player.m_20280_(ball) > 9.0D) {
      player.m_5661_(Component.m_237113_(Lang.tr("Bola longe demais.")), true);
      return;
    }

    // Alvo = companheiro mais alinhado com o eixo do olhar (ou deslocado para a lateral escolhida).
    ServerPlayer target = findMagicTarget(player, direction);
    if (target == null) {
      player.m_5661_(Component.m_237113_(Lang.tr("Nenhum companheiro pra enganar a marcação.")), true);
      return;
    }

    // A finta acontece agora e o chute sai após FEINT_DELAY_TICKS, se posse e alvo
    // continuarem válidos nesse momento.
    boolean released = AbilityActionGuard.canTouch(player, ball, 3.0D)
        && AbilityTimeline.at(player, "magic_pass", FEINT_DELAY_TICKS,
            // Revalida posse/alcance E o alvo (ainda vivo, do mesmo time e dentro do alcance).
            () -> AbilityActionGuard.canTouch(player, ball, 3.0D)
                && validTarget(player, target),
            () -> {
              // The ball homes on the target's UUID for HOMING_TICKS, so the kick follows the
              // teammate even if they move during the delay.
              ball.kickWithHoming(player, target.m_20148_(), HOMING_TICKS, FORCE_MULTIPLIER,
                  ModParticles.NESS_LILAC.get());
              // Solta a posse na hora do chute.
              BallPossessionManager.releaseBall(player);
              player.m_9236_().m_5594_(null, ball.m_20183_(),
                  SoundEvents.f_12473_, SoundSource.PLAYERS, 0.7F, 1.6F);
            });
    // This feedback marks the feint moment; the kick's own sound plays inside the delayed action.
    if (released) {
      COOLDOWNS.put(id, COOLDOWN_TICKS);
      if (player.m_9236_() instanceof ServerLevel level) {
        level.m_5594_(null, player.m_20183_(),
            SoundEvents.f_12318_, SoundSource.PLAYERS, 0.5F, 1.4F);
        level.m_8767_(ModParticles.NESS_LILAC.get(),
            player.m_20185_(), player.m_20186_() + 0.6D, player.m_20189_(), 3, 0.2D, 0.2D, 0.2D, 0.02D);
      }
    }
  }

  public static void forceActivate(ServerPlayer player) {
    // Sem direção: usa o eixo do olhar, sem deslocamento lateral.
    tryUse(player, 0);
  }

  /**
   * Alvo do Magic Pass: o companheiro válido em {@code TARGET_SEARCH_RADIUS} mais alinhado
   * com o eixo do olhar, girado ±{@code ANGLE_OFFSET_DEG} quando há direção, desde que o
   * alinhamento supere {@code TARGET_FOV_DOT}.
   */
  private static ServerPlayer findMagicTarget(ServerPlayer player, int direction) {
    // The box reaches 39 blocks along each axis, so its corners lie farther away. validTarget
    // trims this to a true sphere with its squared-distance check.
    AABB searchBox = player.m_20191_().m_82400_(TARGET_SEARCH_RADIUS);
    Vec3 lookAxis = new Vec3(player.m_20154_().f_82479_, 0D, player.m_20154_().f_82481_).m_82541_();
    // Example: looking along +z with direction 1 gives an axis of about (-0.707, 0, 0.707).
    Vec3 biasedAxis = direction == 0
        ? lookAxis
        : rotateHorizontal(lookAxis, direction > 0 ? ANGLE_OFFSET_DEG : -ANGLE_OFFSET_DEG);
    ServerPlayer best = null;
    // Starting from the threshold means a candidate must strictly beat 0.55 to be chosen, and null
    // is returned when nobody does.
    double bestDot = TARGET_FOV_DOT;
    for (Entity entity : player.m_9236_().m_6249_(player, searchBox,
        e -> e instanceof ServerPlayer)) {
      ServerPlayer candidate = (ServerPlayer) entity;
      if (!validTarget(player, candidate)) {
        continue;
      }
      // This vector keeps its height component while the axis is flat, so height lowers alignment.
      // A teammate 10 blocks ahead and 10 blocks up gives a dot of about 0.707.
      Vec3 toCandidate = candidate.m_20182_().m_82546_(player.m_20182_()).m_82541_();
      double dot = biasedAxis.m_82526_(toCandidate);
      if (dot > bestDot) {
        bestDot = dot;
        best = candidate;
      }
    }
    return best;
  }

  /**
   * Standard rotation in the x-z plane. Rotating (0, 0, 1) by 90 degrees gives (-1, 0, 0), and y
   * is always set to 0.
   */
  private static Vec3 rotateHorizontal(Vec3 v, double degrees) {
    double rad = Math.toRadians(degrees);
    double cos = Math.cos(rad);
    double sin = Math.sin(rad);
    return new Vec3(v.f_82479_ * cos - v.f_82481_ * sin, 0D, v.f_82479_ * sin + v.f_82481_ * cos);
  }

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    tickCooldowns(server);
  }

  private static void tickCooldowns(MinecraftServer server) {
    if (COOLDOWNS.isEmpty()) {
      return;
    }
    COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
    if (server != null) {
      for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
        ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
        // Sends on the first tick after a cooldown starts, when the value is COOLDOWN_TICKS - 1,
        // and then on every multiple of 5. That set includes 0, so the client still sees the final
        // zero before removal.
        if (player != null && (entry.getValue() == COOLDOWN_TICKS - 1 || entry.getValue() % 5 == 0)) {
          int value = Math.max(entry.getValue(), 0);
          ModNetworking.CHANNEL.send(
              PacketDistributor.PLAYER.with(() -> player),
              new AbilityCooldownSyncPacket("magic_pass", value)
          );
        }
      }
    }
    COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
  }

  /**
   * Used both for picking the target and for rechecking it at kick time, so the distance and team
   * rules hold at both moments.
   */
  private static boolean validTarget(ServerPlayer player, ServerPlayer target) {
    return target.m_6084_()
        && !target.m_213877_()
        && !target.m_5833_()
        && target.m_9236_() == player.m_9236_()
        && player.m_20280_(target) <= TARGET_SEARCH_RADIUS * TARGET_SEARCH_RADIUS
        && TeamManager.isSameTeam(player, target)
        && player.m_142582_(target);
  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
    // Only the cooldown is tracked per player, so a player who logs back in has none.
    COOLDOWNS.remove(e.getEntity().m_20148_());
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent e) {
    COOLDOWNS.clear();
  }
}
