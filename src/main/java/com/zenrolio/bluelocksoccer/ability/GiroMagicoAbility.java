package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Pedalada ao redor do jogador.
 *
 * <p>A pedalada é um arco rápido de passos curtos com a bola sempre colada aos pés.
 * A curva é uma spline suavizada — avança pela frente, ondula para o lado e volta.
 * Enquanto dura, o jogador tem imunidade ao desarme.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class GiroMagicoAbility {
    /** Cooldown da habilidade (ticks). */
    private static final int COOLDOWN_TICKS = CooldownScale.of(140);
    /** Duração do drible (ticks). */
    private static final int DURATION_TICKS = 18;

    /**
     * Remaining cooldown ticks per player UUID. Entries are removed once they reach 0, so a
     * missing entry means the ability is ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /** Jogadores com a pedalada em andamento. */
    private static final Map<UUID, Turn> ACTIVE = new HashMap<>();

    /** Carrega o estado do arco entre os ticks do servidor. */
    private record Turn(ServerPlayer player, SoccerBallEntity ball, Vec3 forward, Vec3 right, long start) {}

    /**
     * Arco da pedalada como pontos de contato em coordenadas locais
     * (x = direita, y = altura, z = frente), depois interpolados em spline
     * (smoothstep). O drible avança pela frente, zigzagueia para fora e retorna
     * — a bola fica SEMPRE colada aos pés (carry pose), nunca impulsionada.
     */
    private static final int[] CONTACT_TIMES = { 0, 3, 6, 9, 12, 14, 18 };
    /**
     * Must have the same length as CONTACT_TIMES. Index i is the ball's offset at tick
     * CONTACT_TIMES[i], and the last time (18) equals DURATION_TICKS.
     */
    private static final Vec3[] CONTACT_OFFSETS = {
            new Vec3(-0.10, 0.05, 0.55),
            new Vec3(-0.18, 0.05, 0.38),
            new Vec3(0.32, 0.05, 0.08),
            new Vec3(0.22, 0.05, -0.25),
            new Vec3(-0.28, 0.05, 0.05),
            new Vec3(-0.12, 0.05, 0.50),
            new Vec3(0.00, 0.05, 0.60)
    };

    private GiroMagicoAbility() {}

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "rin");
    }

    public static int getCooldownTicks(UUID playerUuid) {
        return COOLDOWNS.getOrDefault(playerUuid, 0);
    }

    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // Any remaining cooldown blocks use without a message.
        if (getCooldownTicks(player.m_20148_()) != 0) return;
        activate(player);
    }

    /**
     * Skips the authorization and cooldown checks, but still needs a ball and still starts the
     * cooldown.
     */
    public static void forceActivate(ServerPlayer player) {
        activate(player);
    }

    private static void activate(ServerPlayer player) {
        // A pedalada exige uma bola ao alcance.
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        if (!AbilityActionGuard.canTouch(player, ball, 3.0)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa de uma bola por perto.")), true);
            return;
        }

        // Uses zero pitch so both axes stay horizontal. The right axis is forward turned a quarter
        // turn, (-z, 0, x).
        Vec3 forward = Vec3.m_82498_(0f, player.m_146908_());
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // The start is level game time, so the tick handler derives age from the clock instead of
        // counting ticks itself.
        ACTIVE.put(player.m_20148_(), new Turn(player, ball, forward, right, player.m_9236_().m_46467_()));
        // Immunity runs DURATION_TICKS + 4 = 22 ticks, outlasting the 18-tick arc.
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
        // Imunidade ao desarme enquanto dura o drible.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), DURATION_TICKS + 4);

        PlayerAnims.play(player, PlayerAnims.id("giro_magico"), 1.0f, 1, 3, 20, true);

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Order matters. Decrement first, then sync, then drop entries at 0 or below. This way the
        // final 0 packet goes out before the entry disappears; other packets go out every 5 ticks.
        COOLDOWNS.replaceAll((uuid, t) -> t - 1);
        COOLDOWNS.forEach((uuid, t) -> {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null && (t % 5 == 0 || t <= 0)) {
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new AbilityCooldownSyncPacket("giro_magico", Math.max(0, t)));
            }
        });
        COOLDOWNS.values().removeIf(t -> t <= 0);

        Iterator<Map.Entry<UUID, Turn>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Turn turn = it.next().getValue();
            ServerPlayer player = turn.player();
            // Age 0 is the tick of activation if the activation happens before this END phase.
            int age = (int) (player.m_9236_().m_46467_() - turn.start());
            // The same player object must still be in the player list. A respawned or rejoined
            // player is a different object, and that ends the turn.
            boolean keepGoing = server.m_6846_().m_11259_(player.m_20148_()) == player
                    && AbilityActionGuard.canTouch(player, turn.ball(), 3.0)
                    // Perdeu o controle da bola → o drible acaba.
                    && player.m_20148_().equals(BallPossessionManager.getControllerId(turn.ball()));

            // Passos curtos: marcha lenta nas primeiras passadas, curva rápida no
            // meio do arco e saída viva.
            if (keepGoing && age < DURATION_TICKS && !player.f_19862_) {
                // Example speeds: ages 0-3 give 0.13, ages 4-10 give 0.2, age 13 gives 0.20 + 0.38
                // × 0.4 = 0.352, and age 16 and later give 0.58.
                double speed = age < 4 ? 0.13 : age < 11 ? 0.2 : 0.20 + 0.38 * Math.min(1.0, (age - 11) / 5.0);
                // O arco ondula para o lado enquanto avança.
                double lateral = age < 4 ? 0.0 : age < 11 ? 0.13 : -0.04;
                Vec3 mv = turn.forward().m_82490_(speed).m_82549_(turn.right().m_82490_(lateral));
                // The vertical velocity is kept, so only horizontal motion is overridden.
                player.m_20334_(mv.f_82479_, player.m_20184_().f_82480_, mv.f_82481_);
                player.f_19864_ = true;

                // A bola segue colada exatamente no ponto de contato do arco.
                Vec3 local = contactOffset(age);
                // Local x maps onto the right axis, local z onto forward, and local y straight up.
                Vec3 world = turn.right().m_82490_(local.f_82479_)
                        .m_82549_(turn.forward().m_82490_(local.f_82481_))
                        .m_82520_(0.0, local.f_82480_, 0.0);
                turn.ball().setCarryPose(player, world);

                // Toque visível da pedalada em dois momentos do arco.
                if (age == 3 || age == 11) {
                    player.m_284548_().m_8767_(ModParticles.RIGHT_SHOT_SPARK.get(),
                            turn.ball().m_20185_(), turn.ball().m_20186_() + 0.15, turn.ball().m_20189_(),
                            1, 0.05, 0.03, 0.05, 0.01);
                }
            } else {
                // The entry is dropped at age 18 or on interruption. The animation is stopped only
                // when interrupted; a completed arc leaves it to finish on its own.
                it.remove();
                if (!keepGoing || player.f_19862_) {
                    PlayerAnims.stop(player, PlayerAnims.id("giro_magico"));
                }
            }
        }
    }

    /** Ponto de contato do arco na linha do tempo do drible (smoothstep entre keyframes). */
    private static Vec3 contactOffset(int age) {
        // The loop stops at the last segment, so ages past 18 hold the final keyframe. An age
        // equal to a keyframe time stays in the earlier segment with progress 1. Example: age 13
        // gives segment 4 (12 to 14) with progress 0.5.
        int segment = 0;
        while (segment < CONTACT_TIMES.length - 2 && age > CONTACT_TIMES[segment + 1]) {
            segment++;
        }
        int t0 = CONTACT_TIMES[segment];
        int t1 = CONTACT_TIMES[segment + 1];
        double progress = Math.max(0.0, Math.min(1.0, (age - t0) / (double) (t1 - t0)));
        // Smoothstep 3p² − 2p³ has zero slope at both ends, so the ball eases in and out of each
        // keyframe. p = 0.25 gives 0.156.
        double eased = progress * progress * (3.0 - 2.0 * progress);
        return CONTACT_OFFSETS[segment].m_165921_(CONTACT_OFFSETS[segment + 1], eased);
    }

    /**
     * Clearing also resets the cooldown, so death, logout and a dimension change make the ability
     * ready again.
     */
    private static void clear(UUID uuid) {
        ACTIVE.remove(uuid);
        COOLDOWNS.remove(uuid);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { clear(e.getEntity().m_20148_()); }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) { clear(e.getEntity().m_20148_()); }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { clear(e.getEntity().m_20148_()); }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); COOLDOWNS.clear(); }
}
