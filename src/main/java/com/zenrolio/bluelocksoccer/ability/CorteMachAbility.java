/*
 * Runs a short horizontal dash for authorized players. Activation stores four pieces of per-player
 * state, all keyed by UUID: cooldown, dash direction, remaining ticks and elapsed ticks. It also
 * grants tackle immunity for 14 + 4 = 18 ticks. At the end of every server tick the cooldown map
 * is counted down and synced to the owning client, then each active dash pushes the player along
 * the stored direction and re-aims once, at elapsed tick 7. When a dash ends or its player is
 * offline, the three dash maps drop that player together.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Corte Mach - Dash horizontal curto com imunidade a tackle; no meio do dash a direção é
 * refeita pelo olhar do jogador.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class CorteMachAbility {

    /**
     * CooldownScale.of maps 280 to 200 + 280/2 = 340 ticks.
     */
    private static final int COOLDOWN_TICKS         = CooldownScale.of(280);
    private static final int DASH_DURATION_TICKS    = 14;
    /**
     * This is compared against the elapsed counter, which is 1 on the first pushed tick, so the
     * re-aim happens on the seventh pushed tick.
     */
    private static final int CUT_AT_TICK            = 7;  // corte aos 0.35s
    private static final double FORWARD_SPEED       = 0.8D;
    private static final int IFRAME_BUFFER_TICKS    = 4; // invulnerabilidade extra além do dash

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * A player's entry here is what marks an active dash; DASH_ELAPSED and DASH_DIRECTION are
     * written and removed alongside it.
     */
    private static final Map<UUID, Integer> DASH_TICKS_REMAINING = new HashMap<>();
    private static final Map<UUID, Integer> DASH_ELAPSED = new HashMap<>();
    private static final Map<UUID, Vec3> DASH_DIRECTION = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "chigiri");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // A player still on cooldown gets no message; the attempt is simply dropped.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        activate(player);
    }

    /** Variante de forçar — pula autorização e cooldown check. */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        // The cooldown is set on every activation, including forceActivate, and replaces any value
        // still running.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);

        UUID id = player.m_20148_();
        // Activating again during a dash overwrites all three entries, which restarts the dash
        // from elapsed 0 with a fresh direction.
        DASH_DIRECTION.put(id, horizontalLook(player));
        DASH_TICKS_REMAINING.put(id, DASH_DURATION_TICKS);
        DASH_ELAPSED.put(id, 0);
        // The immunity lasts 18 ticks, 4 more than the dash length, so it outlasts the last push.
        BallPossessionManager.grantTackleImmunity(id, DASH_DURATION_TICKS + IFRAME_BUFFER_TICKS);

        player.m_9236_().m_5594_(
                null, player.m_20183_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS,
                0.8F, 1.7F
        );
    }

    /** Vetor forward HORIZONTAL puro do player (projeta no plano XZ + normaliza): o dash
     *  segue para onde o jogador está olhando, ignorando se olha pra cima/baixo. */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        return new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // The server can be null here; tickCooldowns then still counts down without syncing, and
        // tickDash does nothing.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickCooldowns(server);
        tickDash(server);
    }

    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, t) -> t - 1);

        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("corte_mach", value)
                    );
                }
            }
        }

        // Removal happens after the sync, so on the tick a cooldown reaches 0 a packet with 0 is
        // still sent before the entry disappears.
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private static void tickDash(MinecraftServer server) {
        if (DASH_TICKS_REMAINING.isEmpty() || server == null) return;

        // Ended dashes are collected here and removed after the loop, because removing from
        // DASH_TICKS_REMAINING while iterating its entry set would fail; entry.setValue is allowed
        // during iteration.
        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : DASH_TICKS_REMAINING.entrySet()) {
            UUID id = entry.getKey();
            int remaining = entry.getValue() - 1;
            ServerPlayer player = server.m_6846_().m_11259_(id);
            // Pushes happen only while the decremented count stays above 0. Starting from 14, the
            // entry goes 13, 12, ... 1, which gives 13 pushed ticks, and the tick on which it
            // would reach 0 ends the dash.
            if (player == null || remaining <= 0) {
                finished.add(id);
                continue;
            }

            entry.setValue(remaining);
            // activate seeds elapsed at 0, so merge yields 1 on the first pushed tick and 7 on the
            // seventh.
            int elapsed = DASH_ELAPSED.merge(id, 1, Integer::sum);
            // Corte: aos 0.35s o dash passa a seguir a direção para onde o jogador olha agora.
            if (elapsed == CUT_AT_TICK) {
                DASH_DIRECTION.put(id, horizontalLook(player));
                player.m_9236_().m_5594_(
                        null, player.m_20183_(),
                        SoundEvents.f_12317_, SoundSource.PLAYERS,
                        0.6F, 2.0F
                );
            }
            Vec3 direction = DASH_DIRECTION.get(id);
            Vec3 velocity = direction.m_82490_(FORWARD_SPEED);
            // Only the horizontal components are replaced, at 0.8 per tick; the player's current
            // vertical motion is passed through unchanged.
            player.m_20334_(velocity.f_82479_, player.m_20184_().f_82480_, velocity.f_82481_);
            player.f_19864_ = true; // marca pra update de movimento aplicar velocidade

            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                // Rastro visual curto no jogador.
                serverLevel.m_8767_(
                        ModParticles.CHIGIRI_CRIMSON.get(),
                        player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(),
                        2, 0.15D, 0.2D, 0.15D, 0.01D
                );
            }
        }

        for (UUID id : finished) {
            DASH_TICKS_REMAINING.remove(id);
            DASH_ELAPSED.remove(id);
            DASH_DIRECTION.remove(id);
        }
    }

}
