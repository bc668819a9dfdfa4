/*
 * Runs a two-tap shot, keeping per-player state in three maps keyed by UUID. The first tap is
 * allowed only off cooldown and with a ball from BallPossessionManager; it arms a fake for
 * FAKE_WINDOW_TICKS, records the activation, and plays the pose and a sound. A second tap inside
 * that window clears the fake, sets the cooldown and schedules the real kick three ticks later
 * through AbilityTimeline. The end-of-tick handler counts down the fake windows and cooldowns,
 * sends each online player its remaining cooldown and drops entries that reach zero.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Two Stage (Nagi).
 *
 * O primeiro tap arma o fake e toca a pose de preparo. Um segundo tap dentro
 * de {@link #FAKE_WINDOW_TICKS} chuta a bola de verdade e inicia o cooldown.
 *
 * Se nenhum segundo tap chegar a tempo, o fake expira sem consumir cooldown.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class TwoStageAbility {

    /**
     * The cooldown is a base of 160 ticks passed through CooldownScale.of.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(160);

    /**
     * This is also used as the pose length, so the preparation animation spans the whole fake
     * window.
     */
    private static final int FAKE_WINDOW_TICKS = 20;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * FAKED and FAKE_TICKS_REMAINING are put and removed together, and the tick handler clears
     * FAKED when a window expires.
     */
    private static final Map<UUID, Boolean> FAKED = new HashMap<>();
    private static final Map<UUID, Integer> FAKE_TICKS_REMAINING = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "nagi");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }

        UUID id = player.m_20148_();

        // Segundo tap: chuta de verdade.
        if (Boolean.TRUE.equals(FAKED.get(id))) {
            // The fake is cleared before the checks below, so a refused second tap is still spent
            // and the next tap arms a new fake.
            FAKED.remove(id);
            FAKE_TICKS_REMAINING.remove(id);

            if (getCooldownTicks(id) > 0) {
                return;
            }

            SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
            if (ball == null) {
                return;
            }

            // The cooldown starts when the kick is scheduled, so it is spent even if the canTouch
            // check (reach 3.0) fails three ticks later and no kick happens.
            COOLDOWNS.put(id, COOLDOWN_TICKS);

            // O chute sai 3 ticks depois, se o jogador ainda alcança a bola.
            AbilityTimeline.at(player, "two_stage_release", 3,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0),
                () -> {
                    ShotTuning.prepare(ball, AbilityLoadout.AbilityId.TWO_STAGE);
                    ball.kick(player, 1.0f, false);
                    ball.setShotVisual(EgoStyle.NAGI);

                    if (player.m_9236_() instanceof ServerLevel level) {
                        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_,
                            SoundSource.PLAYERS, 0.7f, 1.0f);
                    }
                });
            return;
        }

        if (getCooldownTicks(id) > 0) {
            return;
        }

        // This only checks that a ball is available; the second tap fetches the ball again.
        if (BallPossessionManager.getOrAcquireBall(player) == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        // Primeiro tap: arma o fake e toca a animação de preparo.
        FAKED.put(id, true);
        FAKE_TICKS_REMAINING.put(id, FAKE_WINDOW_TICKS);
        // The activation is recorded on the first tap, so it counts even when the fake expires
        // unused.
        AbilityLoadout.recordActivation(player, AbilityLoadout.AbilityId.TWO_STAGE);

        PlayerAnims.playFullBody(player, PlayerAnims.id("two_stage"), FAKE_WINDOW_TICKS);

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12018_,
                SoundSource.PLAYERS, 0.3f, 1.8f);
        }
    }

    public static void forceActivate(ServerPlayer player) {
        // This goes through tryUse, so authorization, the cooldown and the two-tap flow all still
        // apply.
        tryUse(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Tick da janela do fake: expirou → cancela silenciosamente (sem consumir mais nada).
        if (!FAKE_TICKS_REMAINING.isEmpty()) {
            // Example: a window armed at 20 reaches 0 on the 20th end-of-tick pass and is removed
            // along with its FAKED flag, so a later tap starts over as a first tap.
            FAKE_TICKS_REMAINING.replaceAll((id, t) -> t - 1);
            FAKE_TICKS_REMAINING.entrySet().removeIf(entry -> {
                boolean expired = entry.getValue() <= 0;
                if (expired) FAKED.remove(entry.getKey());
                return expired;
            });
        }

        if (COOLDOWNS.isEmpty()) return;

        // The decrement comes before syncing, so a cooldown of 1 reaches 0, the client is sent 0
        // once, and the entry is removed below.
        COOLDOWNS.replaceAll((id, t) -> t - 1);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (Map.Entry<UUID, Integer> entry : COOLDOWNS.entrySet()) {
                // Players not found on the server still count down but get no packet.
                ServerPlayer sp = server.m_6846_().m_11259_(entry.getKey());
                if (sp != null) {
                    int cd = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new AbilityCooldownSyncPacket("two_stage", cd)
                    );
                }
            }
        }

        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
