/*
 * Gives authorized players a dribble move that needs a nearby ball. tryUse checks permission,
 * cooldown and ball, starts the cooldown and grants brief tackle immunity. It then frees the ball,
 * nudges it along the look direction and applies AnkleBreak to every nearby player not on the same
 * team. Cooldowns are kept per UUID in a static map, lose one tick per END-phase server tick and
 * are synced to online owners under "step_overs", with a final 0 sent before an entry is removed.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class StepOversAbility {

    private static final int COOLDOWN_TICKS = CooldownScale.of(140);
    private static final int IFRAME_TICKS = 14;
    private static final double ANKLE_BREAKER_RANGE = 2.0;

    /**
     * A missing entry means ready; offline players' entries still count down but get no packet.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "bachira");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(
                    Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // While cooling down, this returns without a message.
        if (getCooldownTicks(player.m_20148_()) > 0) return;

        // A failed lookup returns before the cooldown is set, so the player can try again at once.
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (ball == null) {
            player.m_5661_(
                    Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        // The 14 immunity ticks are granted on every successful use, separate from the cooldown
        // length.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), IFRAME_TICKS);

        // Libera a bola e dá um pequeno impulso para frente
        if (ball.isControlled()) {
            ball.setController(null);
        }
        Vec3 look = player.m_20154_();
        // Only the horizontal look components are scaled by 0.30, and the vertical part is a fixed
        // 0.05. Example: looking level along +X gives (0.30, 0.05, 0.0); looking straight down
        // gives about (0, 0.05, 0).
        ball.m_5997_(
                look.f_82479_ * 0.30,
                0.05,
                look.f_82481_ * 0.30
        );

        // Adversários próximos sofrem Ankle Break
        applyAnkleBreaker(player);

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticles.BACHIRA_GOLD.get(),
                    player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                    5, 0.3, 0.2, 0.3, 0.02);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.6f, 1.3f);
        }

        player.m_5661_(
                Component.m_237113_("§6Step Overs!"), true);
    }

    public static void forceActivate(ServerPlayer player) {
        // Calls tryUse, so the permission, cooldown and ball checks still apply.
        tryUse(player);
    }

    private static void applyAnkleBreaker(ServerPlayer player) {
        // Takes the user's bounding box grown by 2.0 blocks on every side. The user is passed as
        // the excluded entity, and only ServerPlayer entities are kept.
        AABB area = player.m_20191_().m_82400_(ANKLE_BREAKER_RANGE);
        List<Entity> nearby = player.m_9236_().m_6249_(player, area,
                e -> e instanceof ServerPlayer);
        for (Entity entity : nearby) {
            ServerPlayer other = (ServerPlayer) entity;
            // isSameTeam is false unless both wear the identical listed jersey, so everyone nearby
            // is affected when either side has no jersey.
            if (TeamManager.isSameTeam(player, other)) {
                continue;
            }
            AnkleBreak.apply(player, other, 30);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (COOLDOWNS.isEmpty()) {
            return;
        }
        // Decrement, sync, then remove; an entry that has just reached 0 is still sent, so the
        // client sees the cooldown end.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (var entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket(
                                    "step_overs", value));
                }
            }
        }
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}
