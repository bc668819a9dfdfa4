/*
 * Handles a double-tap ball touch: a first tap pushes the ball low along the look direction, and a
 * second tap within the window lifts it. tryUse reads and updates three maps keyed by player UUID.
 * LAST_USE_TICK opens and closes the double-tap window, LAST_BALL lets the second tap reuse the
 * first tap's ball, and COOLDOWNS blocks new first taps. onServerTick counts COOLDOWNS down, syncs
 * it to online players and drops expired entries.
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

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class PerfectionTrait {

    private static final int DOUBLE_TAP_WINDOW_TICKS = 10;
    private static final int TACKLE_IMMUNITY_TICKS = 12;
    /**
     * A fixed 30 ticks, not passed through CooldownScale as the cooldowns of the other abilities
     * are.
     */
    private static final int COOLDOWN_TICKS = 30;

    private static final Map<UUID, Long> LAST_USE_TICK = new HashMap<>();
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, SoccerBallEntity> LAST_BALL = new HashMap<>();

    public static boolean isEquipped(ServerPlayer player) {
        return AbilityPermissions.getEquippedTraits(player).contains("perfection");
    }

    public static void tryUse(ServerPlayer player) {
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        Long lastTick = LAST_USE_TICK.get(id);

        // Example: after a first tap at tick 100, a tap at 108 is a second tap (8 ≤ 10). A tap at
        // 111 counts as a new first tap, but the 30-tick cooldown from tick 100 still blocks it.
        boolean isSecondTap = lastTick != null && (now - lastTick) <= DOUBLE_TAP_WINDOW_TICKS;

        // The second tap of a double tap ignores the cooldown
        if (!isSecondTap && COOLDOWNS.getOrDefault(id, 0) > 0) return;

        SoccerBallEntity ball;
        // A second tap prefers the ball from the first tap and acquires another only when none was
        // stored or the stored ball fails its m_213877_ check.
        if (isSecondTap) {
            ball = LAST_BALL.get(id);
            if (ball == null || ball.m_213877_()) {
                ball = BallPossessionManager.getOrAcquireBall(player);
            }
        } else {
            ball = BallPossessionManager.getOrAcquireBall(player);
        }

        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        // Recorded only after a ball is found, so a failed tap opens no window. A first tap opens
        // it and a second tap closes it.
        if (isSecondTap) LAST_USE_TICK.remove(id);
        else LAST_USE_TICK.put(id, now);
        // Each tap that finds a ball, second taps included, restarts the cooldown.
        COOLDOWNS.put(id, COOLDOWN_TICKS);

        if (ball.isControlled()) BallPossessionManager.releaseBall(player);
        ball.grantKickGrace(10);

        Vec3 lookDir = player.m_20154_();
        if (isSecondTap) {
            // Half the horizontal look components with 0.75 upward; the stored ball is then
            // cleared, so a further tap cannot reuse it.
            ball.m_20334_(lookDir.f_82479_ * 0.5, 0.75, lookDir.f_82481_ * 0.5);
            player.m_5661_(Component.m_237113_(Lang.tr("Perfection! Por cima.")), true);
            LAST_BALL.remove(id);
        } else {
            // Slightly stronger horizontal push with only 0.10 upward, and the ball is remembered
            // for a possible second tap.
            ball.m_20334_(lookDir.f_82479_ * 0.55, 0.10, lookDir.f_82481_ * 0.55);
            LAST_BALL.put(id, ball);
        }

        // Both kinds of tap grant 12 ticks of tackle immunity.
        BallPossessionManager.grantTackleImmunity(id, TACKLE_IMMUNITY_TICKS);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, once per tick; a value is sent as 0 once before its entry is
        // removed.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("perfection", value)
                    );
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
