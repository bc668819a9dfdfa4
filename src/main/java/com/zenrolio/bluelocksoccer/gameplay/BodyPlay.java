package com.zenrolio.bluelocksoccer.gameplay;

import com.zenrolio.bluelocksoccer.ability.StaminaSystem;
import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.network.BodyPlayStatePacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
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
 * Body play: segurar o botão com a bola engancha o marcador mais próximo.
 * <p>
 * Decidido pelo PHYSICAL do carregador no momento que engancha:
 * <ul>
 *   <li><b>&lt; 60 PHYSICAL — um braço:</b> bloqueia só um lado e segue o
 *       defensor com atraso. Se o defensor chegar ao lado sem braço, rouba
 *       a bola.</li>
 *   <li><b>≥ 60 PHYSICAL — dois braços:</b> o defensor não rouba trocando
 *       de lado.</li>
 * </ul>
 * O defensor troca de lado com A/D. Enquanto dura, os dois ficam lentos e o
 * carregador perde stamina; sem stamina a sessão acaba.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class BodyPlay {

    /** Raio de busca do defensor ao enganchar. */
    private static final double ACQUIRE_RANGE = 2.6D;
    /** Distância em que a sessão se desfaz. */
    private static final double BREAK_RANGE = 3.6D;
    /** Distância máxima do defensor antes de ser puxado de volta. */
    private static final double TETHER = 1.7D;
    /** Onde o defensor fica postado: ao lado e atrás do carregador. */
    private static final double HOLD_DIST = 1.15D;
    /**
     * Slot example: side +1 is 1.15 along right() and 0.35 back along forward().
     */
    private static final double HOLD_BEHIND = 0.35D;
    /** Duração da troca de lado do defensor. */
    private static final int STEP_TICKS = 6;
    /** Carência entre trocas de lado. */
    private static final int STEP_COOLDOWN = 6;
    /** Atraso da troca de braço. */
    private static final int ARM_MOVE_TICKS = 5;

    /** PHYSICAL a partir do qual o carregador usa os dois braços. */
    public static final int TWO_ARM_PHYSICAL = 60;
    /** Drenagem base de stamina/tick durante a sessão. */
    private static final float BASE_DRAIN = 0.55F;
    /** Físico forte aguenta mais: a drenagem cai até -60% em PHYSICAL 100. */
    private static final float PHYSICAL_DRAIN_CUT = 0.6F;

    /** Sessão ativa (carregador segurando). */
    private static final class Session {
        /**
         * The carrier and defender are fixed for the whole session. Sides are always +1 or -1.
         */
        final UUID carrier;
        final UUID defender;
        /**
         * Fixed when the hook starts, so later PHYSICAL changes do not switch the arm mode.
         */
        final boolean twoArms;
        /** Onde o braço está agora: ±1. */
        int armSide;
        /** Pra onde o braço vai (trocado no fim do atraso). */
        int armTargetSide;
        /**
         * While this is above 0 the arm is moving: armSide still holds the old side and
         * armTargetSide the new one.
         */
        int armMoveTicks;
        /** Onde o defensor está postado: ±1. */
        int defenderSide;
        /** Troca de lado do defensor: >3 passa pela frente do carregador,
         *  ≤3 vai ao posto do outro lado; 0 = postado. */
        int stepTicks;
        /** Carência entre trocas de lado. */
        int stepCooldown;

        /**
         * Everything starts on the defender's side, so a one-arm carrier starts out covering the
         * defender.
         */
        Session(UUID carrier, UUID defender, boolean twoArms, int side) {
            this.carrier = carrier;
            this.defender = defender;
            this.twoArms = twoArms;
            this.armSide = side;
            this.armTargetSide = side;
            this.defenderSide = side;
        }
    }

    /**
     * Carriers holding the button. Each tick, each one either tries to hook a defender or advances
     * its session.
     */
    private static final Set<UUID> HELD = new HashSet<>();
    /**
     * SESSIONS is keyed by carrier and BARRED is its reverse index. They are always added and
     * removed together, in tryStart and end.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /** defensor → carregador. */
    private static final Map<UUID, UUID> BARRED = new HashMap<>();

    private BodyPlay() {}

    /**
     * Releasing the button ends the session at once, without waiting for the next tick.
     */
    public static void setHeld(ServerPlayer player, boolean held) {
        if (held) {
            HELD.add(player.m_20148_());
        } else {
            HELD.remove(player.m_20148_());
            Session s = SESSIONS.get(player.m_20148_());
            if (s != null) end(player.m_20194_(), s);
        }
    }

    /** Defensor troca de lado (A/D); ignorado durante a carência. */
    public static void sideStep(ServerPlayer defender, int keyDir) {
        UUID carrierId = BARRED.get(defender.m_20148_());
        Session session = carrierId == null ? null : SESSIONS.get(carrierId);
        // Only the sign of the key is ignored: any non-zero key flips the side.
        if (session == null || keyDir == 0) return;
        // The cooldown only starts when a step finishes. A press during a step therefore flips the
        // side again and restarts STEP_TICKS.
        if (session.stepCooldown > 0) return;
        session.defenderSide = -session.defenderSide;
        session.stepTicks = STEP_TICKS;
    }

    /** Defensor está preso num body play. */
    public static boolean isBarred(Player player) {
        return player != null && BARRED.containsKey(player.m_20148_());
    }

    /** Carregador está segurando o botão. */
    static boolean isHeld(Player player) {
        return player != null && HELD.contains(player.m_20148_());
    }

    /** Carregador com sessão ativa. */
    public static boolean isActive(Player player) {
        return player != null && SESSIONS.containsKey(player.m_20148_());
    }

    /** Lado do defensor nessa sessão: ±1 (0 = sem sessão). */
    static int defenderSide(UUID carrier) {
        Session s = SESSIONS.get(carrier);
        return s == null ? 0 : s.defenderSide;
    }

    /** A sessão usa os dois braços? */
    static boolean usesTwoArms(UUID carrier) {
        Session s = SESSIONS.get(carrier);
        return s != null && s.twoArms;
    }

    /**
     * Stamina/tick que o carregador perde durante a sessão; 0 sem sessão.
     * Cai com o PHYSICAL.
     */
    public static float staminaDrain(ServerPlayer player) {
        if (!SESSIONS.containsKey(player.m_20148_())) return 0.0F;
        // Example: PHYSICAL 50 gives 0.55 × (1 − 0.6 × 0.5) = 0.385 per tick. PHYSICAL 100 or more
        // gives 0.22.
        float physical = TrainingStats.getStat(player, TrainingStats.StatType.PHYSICAL) / 100.0F;
        return BASE_DRAIN * (1.0F - PHYSICAL_DRAIN_CUT * Math.min(1.0F, physical));
    }

    // ---- Auxiliares ----

    private static ServerPlayer find(MinecraftServer server, UUID id) {
        if (server == null) return null;
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) return online;
        // Fora da lista de jogadores: procura nos ServerLevels.
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46003_(id) instanceof ServerPlayer p) return p;
        }
        return null;
    }

    private static Vec3 forward(Player player) {
        // At yaw 0, forward is (0, 0, 1) and right is (-1, 0, 0).
        double yaw = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }

    private static Vec3 right(Player player) {
        double yaw = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
    }

    /** Lado (+1 direita / -1 esquerda) em que uma posição cai, relativo ao
     *  carregador; empate conta como +1. */
    private static int sideOf(Player carrier, Vec3 pos) {
        Vec3 d = pos.m_82546_(carrier.m_20182_());
        return d.m_82526_(right(carrier)) >= 0.0D ? 1 : -1;
    }

    private static Vec3 slot(Player carrier, int side) {
        return carrier.m_20182_()
                .m_82549_(right(carrier).m_82490_(side * HOLD_DIST))
                .m_82546_(forward(carrier).m_82490_(HOLD_BEHIND));
    }

    // ---- Ciclo (server, fim do tick) ----

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the loop runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Iterates over a copy because HELD is changed inside the loop. A carrier missing from the
        // player list is dropped from HELD.
        for (UUID id : List.copyOf(HELD)) {
            ServerPlayer carrier = server.m_6846_().m_11259_(id);
            if (carrier == null) { HELD.remove(id); continue; }
            Session session = SESSIONS.get(id);
            if (session == null) tryStart(carrier);
            else tickSession(server, carrier, session);
        }
    }

    private static void tryStart(ServerPlayer carrier) {
        if (!BallPossessionManager.isDominating(carrier)) return;
        if (StaminaSystem.getStamina(carrier.m_20148_()) <= 0.0F) return; // cansado: nem engancha
        ServerPlayer best = null;
        // bestDist starts at the squared range, so all distances here are compared squared: 2.6² =
        // 6.76.
        double bestDist = ACQUIRE_RANGE * ACQUIRE_RANGE;
        for (ServerPlayer other : carrier.m_284548_().m_45976_(ServerPlayer.class,
                carrier.m_20191_().m_82400_(ACQUIRE_RANGE))) {
            if (other == carrier || !other.m_6084_() || other.m_5833_()) continue;
            // Skipping barred players and carriers keeps each player in at most one session.
            if (BARRED.containsKey(other.m_20148_())) continue; // já barrado
            if (SESSIONS.containsKey(other.m_20148_())) continue; // já segura alguém
            double dist = other.m_20280_(carrier);
            if (dist < bestDist) { bestDist = dist; best = other; }
        }
        if (best == null) return;
        ServerPlayer defender = best;

        UUID defenderId = defender.m_20148_();
        // A PHYSICAL of exactly 60 already gets two arms.
        boolean twoArms = TrainingStats.getStat(carrier, TrainingStats.StatType.PHYSICAL) >= TWO_ARM_PHYSICAL;
        Session session = new Session(carrier.m_20148_(), defenderId, twoArms, sideOf(carrier, defender.m_20182_()));
        SESSIONS.put(carrier.m_20148_(), session);
        BARRED.put(defenderId, carrier.m_20148_());

        playArm(carrier, session, 3);
        // Defensor trava na pose barrada.
        PlayerAnims.play(defender, PlayerAnims.id("body_play_barred"),
                1.0F, 3, 3, 10, false);
        // Avisa o client do defensor.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> defender),
                new BodyPlayStatePacket(true));
        defender.m_5661_(Component.m_237113_(Lang.tr(
                "§eTe seguraram! Troca de lado com A/D pra roubar.")), true);
    }

    private static void tickSession(MinecraftServer server, ServerPlayer carrier, Session session) {
        ServerPlayer defender = find(server, session.defender);
        // The squared break range is 3.6² = 12.96. Any of these conditions ends the session and
        // its animations.
        boolean broken = defender == null || !defender.m_6084_()
                || defender.m_9236_() != carrier.m_9236_()
                || !BallPossessionManager.isDominating(carrier)
                || defender.m_20280_(carrier) > BREAK_RANGE * BREAK_RANGE
                || StaminaSystem.getStamina(carrier.m_20148_()) <= 0.0F; // sem stamina: solta
        if (broken) { end(server, session); return; }

        // Os dois ficam lentos enquanto dura.
        MobEffectInstance slow = new MobEffectInstance(MobEffects.f_19597_, 5, 1, false, false);
        carrier.m_7292_(slow);
        // Each player gets its own copy; the two never share one instance.
        defender.m_7292_(new MobEffectInstance(slow));

        // Troca de braço com atraso.
        if (!session.twoArms) {
            // The arm is updated before the step. An arm move and a step ending on the same tick
            // therefore count as covered. A single 6-tick step starts the 5-tick arm move on its
            // first tick, so the arm lands in time. A steal needs a second side change while the
            // arm is still moving.
            if (session.armMoveTicks > 0) {
                if (--session.armMoveTicks == 0) {
                    session.armSide = session.armTargetSide;
                }
            } else if (session.armSide != session.defenderSide) {
                session.armTargetSide = session.defenderSide;
                session.armMoveTicks = ARM_MOVE_TICKS;
                playArm(carrier, session, ARM_MOVE_TICKS);
            }
        }
        // The cooldown set when a step ends counts down from the next tick on, so the lock lasts 6
        // ticks.
        if (session.stepCooldown > 0) session.stepCooldown--;

        Vec3 dpos = defender.m_20182_();
        if (session.stepTicks > 0) {
            // Troca de lado: passa pela frente do carregador e vai ao posto
            // do outro lado.
            Vec3 target = session.stepTicks > STEP_TICKS / 2
                    ? carrier.m_20182_().m_82546_(forward(carrier).m_82490_(HOLD_DIST))
                    : slot(carrier, session.defenderSide);
            Vec3 to = target.m_82546_(dpos).m_82542_(1.0D, 0.0D, 1.0D);
            // runTicks is the number of ticks left in the current leg. The remaining distance is
            // spread over them, capped at 0.5 per tick. Example: 1.2 blocks with 3 ticks left
            // moves 0.4 per tick.
            int runTicks = session.stepTicks > STEP_TICKS / 2
                    ? session.stepTicks - STEP_TICKS / 2 : session.stepTicks;
            double speed = Math.min(0.5D, to.m_82553_() / Math.max(1, runTicks));
            // Near-zero offsets give no motion, so a zero-length vector is never normalised.
            Vec3 move = to.m_82556_() < 1.0E-4D ? Vec3.f_82478_ : to.m_82541_().m_82490_(speed);
            // Only horizontal velocity is replaced; vertical velocity is kept.
            defender.m_20334_(move.f_82479_, defender.m_20184_().f_82480_, move.f_82481_);
            defender.f_19864_ = true;
            session.stepTicks--;
            if (session.stepTicks == 0) session.stepCooldown = STEP_COOLDOWN;
            // Chegou ao lado sem braço: rouba a bola.
            if (session.stepTicks == 0 && !session.twoArms
                    && session.armSide != session.defenderSide) {
                steal(server, carrier, defender, session);
                // The session has already ended in steal, so nothing else may touch it this tick.
                return;
            }
        } else {
            // Postado: puxa o defensor de volta se passar do TETHER.
            Vec3 out = carrier.m_20182_().m_82546_(dpos).m_82542_(1.0D, 0.0D, 1.0D);
            double len = out.m_82553_();
            if (len > TETHER) {
                // The pull is the excess over TETHER plus 0.08, capped at 0.45. Example: at 2.0
                // blocks the pull is 0.38 toward the carrier.
                Vec3 pull = out.m_82541_().m_82490_(Math.min(0.45D, len - TETHER + 0.08D));
                defender.m_20334_(pull.f_82479_, defender.m_20184_().f_82480_, pull.f_82481_);
                defender.f_19864_ = true;
            }
            // O lado acompanha a posição do defensor.
            session.defenderSide = sideOf(carrier, dpos);
        }
    }

    /** Roubada: a posse vai pro defensor, com curta imunidade a tackle. */
    private static void steal(MinecraftServer server, ServerPlayer carrier, ServerPlayer defender,
                              Session session) {
        // The ball is read before end(). If there is no ball, only the messages are sent.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(carrier.m_20148_());
        end(server, session);
        if (ball != null) {
            BallPossessionManager.forceClaim(defender, ball);
            BallPossessionManager.grantTackleImmunity(defender.m_20148_(), 10);
        }
        defender.m_5661_(Component.m_237113_(Lang.tr("§aPassou pelo braço e roubou a bola!")), true);
        carrier.m_5661_(Component.m_237113_(Lang.tr("§cTe passaram pelo lado!")), true);
    }

    /** Toca a pose de braço(s) atual e para as outras; fade = ticks até a pose. */
    private static void playArm(ServerPlayer carrier, Session session, int fade) {
        // While the arm is moving the pose shows the target side. Otherwise it shows the current
        // side.
        String next = session.twoArms ? "body_play_both"
                : (session.armMoveTicks > 0 ? session.armTargetSide : session.armSide) > 0
                ? "body_play_right" : "body_play_left";
        // The other poses are stopped so that only one arm pose plays at a time.
        for (String anim : new String[]{"body_play_both", "body_play_right", "body_play_left"}) {
            if (!anim.equals(next)) PlayerAnims.stop(carrier, PlayerAnims.id(anim));
        }
        PlayerAnims.play(carrier, PlayerAnims.id(next), 1.0F, fade, 3, 10, false);
    }

    private static void end(MinecraftServer server, Session session) {
        // The maps are cleared first, so the state is released even when there is no server to
        // notify.
        SESSIONS.remove(session.carrier);
        BARRED.remove(session.defender);
        if (server == null) return; // sem server: nada a avisar
        ServerPlayer carrier = find(server, session.carrier);
        ServerPlayer defender = find(server, session.defender);
        if (carrier != null) {
            for (String anim : new String[]{"body_play_both",
                    "body_play_right", "body_play_left"}) {
                PlayerAnims.stop(carrier, PlayerAnims.id(anim));
            }
        }
        if (defender != null) {
            PlayerAnims.stop(defender, PlayerAnims.id("body_play_barred"));
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> defender),
                    new BodyPlayStatePacket(false));
        }
    }

    private static void clear(UUID id, MinecraftServer server) {
        HELD.remove(id);
        // Sessions are collected first because end() removes from SESSIONS, which cannot be done
        // while iterating its values. The id is matched as both carrier and defender.
        List<Session> gone = new ArrayList<>();
        for (Session session : SESSIONS.values()) {
            if (session.carrier.equals(id) || session.defender.equals(id)) gone.add(session);
        }
        gone.forEach(session -> end(server, session));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().m_20148_(), event.getEntity().m_20194_());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player.m_20148_(), player.m_20194_());
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // The static maps would otherwise carry sessions over to the next server started in the
        // same process.
        HELD.clear();
        SESSIONS.clear();
        BARRED.clear();
    }
}
