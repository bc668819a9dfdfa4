package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.cards.CardEffects;
import com.zenrolio.bluelocksoccer.cards.FieldSides;
import com.zenrolio.bluelocksoccer.cards.FieldZones;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModSounds;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

/**
 * Rin — habilidades de despertar (Center of Gravity, Crash Shot, Kill).
 *
 * <p>Estado vive em mapas no lado do servidor; cooldowns são sincronizados
 * com o cliente por {@link AbilityCooldownSyncPacket}.</p>
 *
 * <ul>
 *   <li><b>Center of Gravity</b> — 3s de contra-ataque: quem encostar em
 *       Rin nesse tempo cai atordoado e solta a bola.</li>
 *   <li><b>Crash Shot</b> — 5s de aura vermelha; com a bola nos pés, chuta
 *       sozinho quando um adversário chega perto ou tenta o carrinho.</li>
 *   <li><b>Kill</b> — chute forte com curva apontada pra um canto do gol
 *       adversário que o Rin encara.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class RinAwakening {

    private RinAwakening() {}

    /** Kit do painel: 3 slots. */
    public static final List<AbilityLoadout.AbilityId> KIT = List.of(
            AbilityLoadout.AbilityId.RIN_CENTER_OF_GRAVITY,
            AbilityLoadout.AbilityId.RIN_CRASH_SHOT,
            AbilityLoadout.AbilityId.RIN_KILL);

    /**
     * Both conditions are needed: the equipped character must be "rin" and flow must be active for
     * this player.
     */
    public static boolean isAwakened(ServerPlayer player) {
        return "rin".equals(AbilityPermissions.getEquippedCharacter(player))
                && FlowSystem.isActive(player.m_20148_());
    }

    // ----------------------------------------------------- tuning (ticks)
    /** Center of Gravity: 3s de contra-ataque. */
    private static final int COG_WINDOW = 60;
    private static final double COG_RADIUS = 1.8;
    /** 2s atordoado no contra-ataque. */
    private static final int COG_STUN = 40;

    /** Crash Shot: 5s de aura. */
    private static final int CRASH_WINDOW = 100;
    private static final double CRASH_RADIUS = 2.6;
    private static final float CRASH_FORCE = 1.9f;

    private static final float KILL_FORCE = 2.0f;
    private static final double KILL_GOAL_RANGE = 38.0;
    private static final float KILL_UNBLOCKABLE_CHANCE = 0.75f;

    /**
     * A record gives value equality, so a new Key with the same id and player finds the existing
     * cooldown.
     */
    private record Key(AbilityLoadout.AbilityId id, UUID player) {}

    /* cooldown restante por habilidade e jogador. */
    private static final Map<Key, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> COG = new HashMap<>();
    private static final Map<UUID, Set<UUID>> COG_HIT = new HashMap<>();
    private static final Map<UUID, Integer> CRASH = new HashMap<>();
    private static final Set<UUID> AWAKENED = new HashSet<>();

    public static int getCooldownTicks(AbilityLoadout.AbilityId id, UUID player) {
        return COOLDOWNS.getOrDefault(new Key(id, player), 0);
    }

    /**
     * Base values assume 20 ticks per second and are passed through CooldownScale. Every id other
     * than the two named cases falls back to 320.
     */
    private static int cooldown(AbilityLoadout.AbilityId id) {
        return CooldownScale.of(switch (id) {
            case RIN_CENTER_OF_GRAVITY -> 240;  // 12s
            case RIN_CRASH_SHOT -> 220;         // 11s
            default -> 320;                     // Kill: 16s
        });
    }

    // ----------------------------------------------------------- entrada

    /** Tecla apertada: roteia pra habilidade. */
    public static void tryUse(ServerPlayer player, AbilityLoadout.AbilityId id) {
        if (!isAwakened(player)) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("§7Só com o Rin em fluxo (despertar).")), true);
            return;
        }
        Key key = new Key(id, player.m_20148_());
        // Cooldowns are tracked per ability, so the other two slots stay usable.
        if (COOLDOWNS.getOrDefault(key, 0) > 0) {
            return;
        }
        boolean used = switch (id) {
            case RIN_CENTER_OF_GRAVITY -> centerOfGravity(player);
            case RIN_CRASH_SHOT -> crashShot(player);
            case RIN_KILL -> kill(player);
            default -> false;
        };
        // The cooldown is applied only when the ability reports success. For example, Kill without
        // a ball costs nothing.
        if (used) {
            COOLDOWNS.put(key, cooldown(id));
            sync(player, id, cooldown(id));
        }
    }

    // -------------------------------------------------- Center of Gravity

    private static boolean centerOfGravity(ServerPlayer player) {
        COG.put(player.m_20148_(), COG_WINDOW);
        COG_HIT.put(player.m_20148_(), new HashSet<>());
        /* Durante a janela ele fica imune a carrinhos; quem encostar é
         * derrubado. */
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), COG_WINDOW);
        player.m_5661_(Component.m_237113_(
                Lang.tr("§c§lCentro de Gravidade...")), true);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11679_, SoundSource.PLAYERS, 1.0f, 0.7f);
        return true;
    }

    /**
     * Contra-ataque: derruba quem encostou no Rin (uma vez por janela),
     * atordoa e faz soltar a bola.
     */
    private static void counter(ServerPlayer rin, ServerPlayer victim) {
        Set<UUID> hit = COG_HIT.computeIfAbsent(rin.m_20148_(), k -> new HashSet<>());
        // Each victim is countered at most once per window. COG_HIT is reset on every activation.
        if (!hit.add(victim.m_20148_())) {
            return;
        }
        /* Animação do Rin e queda da vítima. */
        PlayerAnims.playFullBody(rin, PlayerAnims.id("rin_center_of_gravity"), 20);
        PlayerAnims.play(victim, PlayerAnims.id("center_gravity_fall"),
                1.0f, 2, 4, 10, false);

        Vec3 push = victim.m_20182_().m_82546_(rin.m_20182_())
                .m_82542_(1, 0, 1);
        // If the two players overlap exactly, the horizontal push is dropped and only the 0.42
        // upward push remains. Otherwise the victim is pushed 0.35 away from Rin.
        push = (push.m_82556_() < 0.0001 ? Vec3.f_82478_ : push.m_82541_().m_82490_(0.35));
        victim.m_20256_(push.m_82520_(0, 0.42, 0));
        victim.f_19864_ = true;

        /* DERRUBADA: sem correr nem pular, ele desaba parado, curto. */
        victim.m_6858_(false);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                COG_STUN, 9, false, false, true));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19603_,
                COG_STUN, 200, false, false, false));
        CardEffects.daze(victim, COG_STUN);
        AnkleBreak.markDown(victim, COG_STUN);

        /* A bola que ele controlava solta. */
        SoccerBallEntity theirs =
                BallPossessionManager.getControlledBall(victim.m_20148_());
        if (theirs != null) {
            BallPossessionManager.releaseBall(victim);
        }

        Fx.shockwave(rin.m_284548_(), victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                0xE0303A, 0.6f, 0.9f, 10);
        rin.m_9236_().m_5594_(null, victim.m_20183_(),
                SoundEvents.f_12314_, SoundSource.PLAYERS, 1.3f, 0.6f);
        victim.m_5661_(Component.m_237113_(
                Lang.tr("§cEquilíbrio quebrado!")), true);
        rin.m_5661_(Component.m_237113_("§c§lFULL BURST!!"), true);
    }

    // --------------------------------------------------------- Crash Shot

    private static boolean crashShot(ServerPlayer player) {
        CRASH.put(player.m_20148_(), CRASH_WINDOW);
        player.m_5661_(Component.m_237113_(
                Lang.tr("§4§lCrash Shot §7(chuta sozinho no carrinho ou quando chegarem perto)")),
                true);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8f, 0.6f);
        return true;
    }

    /** Disparo com a habilidade já carregada (também é o que o carrinho causa). */
    private static boolean fireCrash(ServerPlayer player) {
        var ball = BallPossessionManager.getControlledBall(player.m_20148_());
        // With no ball, this returns false and leaves the window open, so onTackleAttempt lets the
        // tackle go through.
        if (ball == null) {
            return false;
        }
        // The window is closed before the kick is scheduled, so neither the tick loop nor a later
        // tackle can fire a second Crash Shot.
        CRASH.remove(player.m_20148_());
        // The 6 ticks of tackle immunity cover the 3-tick kick delay, so the ball can't be stolen
        // before it is kicked.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 6);
        /* Chute atrasado 3 ticks; só sai se a bola ainda estiver ao alcance. */
        AbilityTimeline.cancel(player, "rin_crash_shot");
        return AbilityTimeline.at(player, "rin_crash_shot", 3,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0),
                () -> {
                    ball.kick(player, CRASH_FORCE, false);
                    BallPossessionManager.releaseBall(player);
                    player.m_9236_().m_5594_(null, player.m_20183_(),
                            SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 1.4f);
                });
    }

    /**
     * Aura do Crash Shot: partículas vermelhas girando em volta do jogador
     * enquanto a janela está aberta.
     */
    private static void aura(ServerPlayer player, int tick) {
        // Particles spawn every third tick, six per burst, spaced 60 degrees apart.
        if (tick % 3 != 0) {
            return;
        }
        var red = new DustParticleOptions(new Vector3f(0.9f, 0.08f, 0.1f), 1.4f);
        for (int i = 0; i < 6; i++) {
            // The remaining window ticks drive the rotation, advancing 0.35 rad per tick. The i %
            // 3 term stacks the particles at heights 0.2, 0.8 and 1.4.
            double a = tick * 0.35 + i * Math.PI / 3;
            double x = player.m_20185_() + Math.cos(a) * 0.7;
            double z = player.m_20189_() + Math.sin(a) * 0.7;
            player.m_284548_().m_8624_(player, red, true,
                    x, player.m_20186_() + 0.2 + (i % 3) * 0.6, z,
                    1, 0.05, 0.15, 0.05, 0.0);
        }
    }

    // --------------------------------------------------------------- Kill

    private static boolean kill(ServerPlayer player) {
        // Kill accepts a ball held or within 3 blocks. The same 3-block reach is checked again
        // when the delayed kick fires.
        var ball = RosterBallActions.available(player, 3.0);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa estar com a bola (ou com ela bem perto).")), true);
            return false;
        }
        // The kick fires 7 ticks later, only if the ball is still within 3 blocks.
        return AbilityTimeline.at(player, "rin_kill", 7,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0),
                () -> {
                    var corner = goalCorner(player, ball);
                    if (corner == null) {
                        ball.kick(player, KILL_FORCE, false);
                    } else {
                        /* Alvo um pouco além do canto, pra fora do centro
                         * do gol e alto; a curva traz a bola pro canto. */
                        Vec3 goalCenter = goalCenterNear(player, corner);
                        Vec3 out = corner.m_82546_(goalCenter).m_82542_(1, 0, 1);
                        // This guards normalizing a near-zero vector when the corner coincides
                        // with the goal center.
                        out = out.m_82556_() < 0.0001 ? Vec3.f_82478_ : out.m_82541_();
                        // The aim point is 2.2 blocks past the corner, away from the goal center.
                        // When goalCenterNear falls back to the corner itself, out is zero and the
                        // aim is the corner.
                        Vec3 aim = corner.m_82549_(out.m_82490_(2.2));
                        Vec3 a = aim.m_82546_(ball.m_20182_());
                        // atan2(-x, z) gives yaw in Minecraft's convention, where 0 faces +Z.
                        float yaw = (float) Math.toDegrees(Math.atan2(-a.f_82479_, a.f_82481_));
                        // The extra 1.2 added to the height difference raises the pitch, so the
                        // shot leaves higher than a straight line to the aim point.
                        float pitch = (float) -Math.toDegrees(Math.atan2(a.f_82480_ + 1.2,
                                Math.sqrt(a.f_82479_ * a.f_82479_ + a.f_82481_ * a.f_82481_)));
                        ball.kickWithRotation(player, KILL_FORCE, pitch, yaw, false);
                        /* Curva em direção ao canto e, com sorte, a bola
                         * fica imbloqueável por um tempo. */
                        ball.bendTo(corner, 22);
                        // Roughly 3 kicks in 4 become unblockable for 40 ticks.
                        if (player.m_217043_().m_188501_() < KILL_UNBLOCKABLE_CHANCE) {
                            ball.setUnblockableTicks(40);
                        }
                    }
                    BallPossessionManager.releaseBall(player);
                    Fx.shockwave(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            0x2EC5B6, 0.5f, 1.0f, 10);
                    player.m_9236_().m_5594_(null, player.m_20183_(),
                            ModSounds.SHOT_BOOM.get(),
                            SoundSource.PLAYERS, 2.0f, 0.9f);
                });
    }

    /**
     * Canto do gol adversário que o Rin encara (o mais próximo da bola, dentro
     * do alcance), ou null se não há alvo.
     */
    @Nullable
    static Vec3 goalCorner(ServerPlayer player, SoccerBallEntity ball) {
        Vec3[] goals = FieldSides.goalCenters(player.m_284548_(), player.m_20182_());
        if (goals == null) {
            return null;
        }
        int own = FieldZones.ownSide(player);
        /* Mira no gol QUE O RIN ENCARA (e só se estiver perto): costas
         * viradas ou gol lá do outro lado do campo não valem. */
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 best = null;
        for (int i = 0; i < 2; i++) {
            // ownSide is compared as i + 1, so side 1 skips goals[0] and side 2 skips goals[1].
            // Any other value leaves both goals as candidates.
            if (own == i + 1) {
                continue;
            }
            // Only horizontal distance counts, so the 38-block range ignores height.
            Vec3 to = goals[i].m_82546_(ball.m_20182_()).m_82542_(1, 0, 1);
            if (to.m_82553_() > KILL_GOAL_RANGE) {
                continue;
            }
            // A dot product below 0.35 means the goal lies more than about 70 degrees off Rin's
            // horizontal look direction.
            if (to.m_82541_().m_82526_(look) < 0.35) {
                continue; // não está encarando esse gol
            }
            // This compares squared horizontal distances from the ball, so the nearer of two
            // eligible goals wins.
            if (best == null || to.m_82556_() < best.m_82546_(ball.m_20182_())
                    .m_82542_(1, 0, 1).m_82556_()) {
                best = goals[i];
            }
        }
        if (best == null) {
            return null;
        }
        /* Canto: dos dois postes, o que cai no lado pra onde o Rin está
         * olhando. */
        Vec3 to = best.m_82546_(ball.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // This is the horizontal direction to the goal rotated 90 degrees, which points along the
        // goal line.
        Vec3 side = new Vec3(-to.f_82481_, 0, to.f_82479_); // perpendicular à linha do gol
        // The sign picks the post on the side Rin's look leans toward. An exactly square look
        // picks the positive side.
        double s = look.m_82526_(side) >= 0 ? 1.0 : -1.0;
        // The corner sits 2.4 blocks along the goal line from the center and 1.3 blocks up.
        return best.m_82549_(side.m_82490_(s * 2.4)).m_82520_(0, 1.3, 0);
    }

    /** Centro do gol mais próximo do canto. */
    private static Vec3 goalCenterNear(ServerPlayer player, Vec3 corner) {
        Vec3[] goals = FieldSides.goalCenters(player.m_284548_(), corner);
        if (goals == null) {
            // With no goal data, the corner is returned as its own center.
            return corner;
        }
        return goals[0].m_82557_(corner) < goals[1].m_82557_(corner)
                ? goals[0] : goals[1];
    }

    // ---------------------------------------------------------- enganchar

    /**
     * Chamado quando alguém tenta tirar a bola do Rin.
     *
     * @return true se o Rin evitou (roubo cancelado)
     */
    public static boolean onTackleAttempt(@Nullable ServerPlayer victim,
                                          ServerPlayer tackler) {
        if (victim == null) {
            return false;
        }
        // An active Center of Gravity always cancels the tackle, even when this tackler was
        // already countered in this window.
        if (COG.containsKey(victim.m_20148_())) {
            counter(victim, tackler);
            return true;
        }
        // If Rin has no ball, fireCrash returns false and the tackle proceeds normally.
        if (CRASH.containsKey(victim.m_20148_()) && fireCrash(victim)) {
            return true; // o Crash Shot saiu antes do carrinho
        }
        return false;
    }

    // ------------------------------------------------------------- tick

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        /* Transições de despertar. */
        for (var player : server.m_6846_().m_11314_()) {
            // AWAKENED tracks the previous tick's state, so the message and sync happen once per
            // change.
            boolean awake = isAwakened(player);
            if (awake != AWAKENED.contains(player.m_20148_())) {
                if (awake) {
                    AWAKENED.add(player.m_20148_());
                    player.m_5661_(Component.m_237113_(
                            Lang.tr("§b§lDESPERTAR DO RIN")), false);
                } else {
                    // Losing the awakening closes any open ability window. Cooldowns keep running.
                    AWAKENED.remove(player.m_20148_());
                    COG.remove(player.m_20148_());
                    CRASH.remove(player.m_20148_());
                }
                // The loadout is resent only on a transition, not every tick.
                AbilityLoadout.syncLoadoutToClient(player);
            }
        }

        /* Center of Gravity: aguarda contato durante a janela. */
        COG.replaceAll((id, t) -> t - 1);
        for (var entry : COG.entrySet()) {
            var rin = server.m_6846_().m_11259_(entry.getKey());
            if (rin == null) {
                continue;
            }
            for (var other : rin.m_284548_().m_6443_(ServerPlayer.class,
                    rin.m_20191_().m_82400_(COG_RADIUS),
                    o -> o != rin && o.m_6084_() && !o.m_5833_()
                            && !TeamManager.isSameTeam(rin, o)
                            && o.m_20270_(rin) <= COG_RADIUS)) {
                counter(rin, other);
            }
        }
        // The hit set is dropped together with its expired window.
        COG.entrySet().removeIf(e -> {
            if (e.getValue() > 0) {
                return false;
            }
            COG_HIT.remove(e.getKey());
            return true;
        });

        /* Crash Shot: aura + dispara quando um adversário chega perto com o
         * Rin de posse da bola. */
        CRASH.replaceAll((id, t) -> t - 1);
        // Iterate over a copy because fireCrash removes the player's entry from CRASH, which would
        // break iteration over the live map.
        for (var entry : List.copyOf(CRASH.entrySet())) {
            var rin = server.m_6846_().m_11259_(entry.getKey());
            if (rin == null) {
                continue;
            }
            aura(rin, entry.getValue());
            boolean hasBall = BallPossessionManager.getControlledBall(rin.m_20148_()) != null;
            if (!hasBall) {
                continue; // sem bola nos pés não tem o que chutar — espera
            }
            boolean threat = !rin.m_284548_().m_6443_(ServerPlayer.class,
                    rin.m_20191_().m_82400_(CRASH_RADIUS),
                    o -> o != rin && o.m_6084_() && !o.m_5833_()
                            && !TeamManager.isSameTeam(rin, o)
                            && o.m_20270_(rin) <= CRASH_RADIUS).isEmpty();
            if (threat) {
                fireCrash(rin);
            }
        }
        // Windows that already fired were removed by fireCrash. This clears the ones that ran out.
        CRASH.values().removeIf(t -> t <= 0);

        // Values are clamped to 0 in the sync, so the client gets a final 0 before the entry is
        // removed. Entries keep counting down while a player is offline; only the sync is skipped.
        if (!COOLDOWNS.isEmpty()) {
            COOLDOWNS.replaceAll((k, t) -> t - 1);
            COOLDOWNS.forEach((k, t) -> {
                var p = server.m_6846_().m_11259_(k.player());
                if (p != null) {
                    sync(p, k.id(), Math.max(0, t));
                }
            });
            COOLDOWNS.values().removeIf(t -> t <= 0);
        }
    }

    private static void sync(ServerPlayer player, AbilityLoadout.AbilityId id, int ticks) {
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new AbilityCooldownSyncPacket(id.name().toLowerCase(Locale.ROOT), ticks));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        COG.remove(id);
        COG_HIT.remove(id);
        CRASH.remove(id);
        AWAKENED.remove(id);
    }
}
