package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.FieldZones;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.PlayerRanges;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Trait Control (ID {@code control}). Trap aéreo: domina uma bola acima dos olhos, suspende o
 * jogador por alguns ticks e enfraquece o próximo chute. Na área do gol adversário abre uma
 * volley automática mirando o gol.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class ControlTrait {

    /**
     * The radius is widened by PlayerRanges.bonus for each player, and the box grows on every side
     * of the player's bounding box, so it reaches farther at the corners than straight out.
     */
    private static final double DETECTION_RADIUS = 5.0D;
    private static final double MIN_HEIGHT_ABOVE_EYES = 0.2D;
    private static final float REACTION_KICK_MULTIPLIER = 0.55F;
    private static final int REACTION_WINDOW_TICKS     = 60;
    // Hover só cobre o pop-up/trap ("f_19789_ = 0" + sem gravidade).
    private static final int HOVER_TICKS               = 15;
    private static final int COOLDOWN_TICKS            = 300;

    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * This is the goal-volley schedule, counted in ticks since the trap. The ball rises from tick
     * 6, the volley animation starts at 14 and the kick lands at 20. The 24-tick hover outlasts
     * the kick and is cut to 1 at contact.
     */
    private static final int GOAL_HOVER_TICKS = 24; // mini-trap que abre a Meia-Lua
    private static final int GOAL_POP_START   = 6;  // bola sobe acima da cabeça a partir daqui
    private static final int GOAL_VOLLEY_ANIM = 14; // dispara a animação da "downward volley"
    private static final int GOAL_VOLLEY_CONTACT = 20; // tick do chute
    private static final float GOAL_VOLLEY_FORCE = 1.55F;

    /** Estado da Meia-Lua: mira resolvida no trap + contador de ticks desde o trap. */
    private record GoalVolley(Vec3 target, int[] tick) {}
    /**
     * The tick counter is an int array so it can be advanced in place each tick without replacing
     * the map entry.
     */
    private static final Map<UUID, GoalVolley> GOAL_VOLLEYS = new HashMap<>();

    private static final Map<UUID, Integer> REACTION_TICKS_REMAINING = new HashMap<>();
    private static final Map<UUID, Integer> HOVER_TICKS_REMAINING    = new HashMap<>();

    public static boolean isEquipped(ServerPlayer player) {
        return AbilityPermissions.getEquippedTraits(player).contains("control");
    }

    /**
     * This returns 0.55 while an entry exists; consumeReaction, the goal volley contact or the end
     * of its 60-tick window removes it.
     */
    public static float getKickMultiplierIfReacting(UUID playerId) {
        return REACTION_TICKS_REMAINING.containsKey(playerId) ? REACTION_KICK_MULTIPLIER : 1.0F;
    }

    public static void consumeReaction(UUID playerId) { REACTION_TICKS_REMAINING.remove(playerId); }

    public static boolean isHovering(UUID playerId) {
        return HOVER_TICKS_REMAINING.getOrDefault(playerId, 0) > 0;
    }

    public static void tryUse(ServerPlayer player) {
        // Já dominando uma bola: não faz o trap aéreo.
        if (com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager.isDominating(player)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(com.zenrolio.bluelocksoccer.util.Lang.tr("Já tá dominando uma bola.")), true);
            return;
        }
        // While on cooldown the call returns silently, with no message.
        if (COOLDOWNS.getOrDefault(player.m_20148_(), 0) > 0) return;

        AABB searchBox = player.m_20191_().m_82400_(DETECTION_RADIUS + PlayerRanges.bonus(player));
        List<SoccerBallEntity> balls = player.m_9236_().m_45976_(SoccerBallEntity.class, searchBox);
        // The first qualifying ball in list order is trapped, not the nearest one.
        for (SoccerBallEntity ball : balls) {
            if (ball.m_213877_()) continue;
            if (ball.isControlled()) continue;
            // The ball's Y must be more than 0.2 above the player's eye height; balls at or below
            // that are ignored.
            if (ball.m_20186_() > player.m_20188_() + MIN_HEIGHT_ABOVE_EYES) {
                // Trap aéreo: a posse da bola passa ao jogador.
                com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager.forceClaim(player, ball);
                // The cooldown is set before the branch, so both the goal volley and the normal
                // trap spend it.
                COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS);
                // Na área do gol adversário → mini-trap que abre a "Meia-Lua" (downward
                // volley) mirando o gol. Fora da área → trap ofensivo normal.
                Vec3 goal = goalVolleyTarget(player);
                // The goal path sets no reaction window, so only the normal trap weakens the next
                // kick.
                if (goal != null) {
                    startGoalVolley(player, goal);
                    return;
                }
                REACTION_TICKS_REMAINING.put(player.m_20148_(), REACTION_WINDOW_TICKS);
                HOVER_TICKS_REMAINING.put(player.m_20148_(), HOVER_TICKS);

                // Pop-up: zera a velocidade vertical e desliga a gravidade durante o trap.
                player.m_20334_(player.m_20184_().f_82479_ * 0.2, 0.0, player.m_20184_().f_82481_ * 0.2);
                // Gravity stays off until this player's hover entry expires in onServerTick, which
                // turns it back on.
                player.m_20242_(true);
                player.f_19789_ = 0.0F;

                PlayerAnims.play(player, PlayerAnims.id("control_trap"), 1.0F, 2, 4, 10, false);
                player.m_5661_(Component.m_237113_(Lang.tr("Controle no ar! Próximo chute sai mais fraco.")), true);
                return;
            }
        }

        player.m_5661_(Component.m_237113_(Lang.tr("Nenhuma bola aérea por perto.")), true);
    }

    /**
     * Alvo da Meia-Lua: só dentro de uma área de gol que não seja a do próprio lado do jogador;
     * caso contrário null (trap normal).
     */
    @javax.annotation.Nullable
    private static Vec3 goalVolleyTarget(ServerPlayer player) {
        FieldZones.Zone zone = FieldZones.at(player);
        // A null zone, or any zone other than a goal area, falls back to the normal trap.
        if (zone == null || zone.type() != FieldZones.Type.GOAL_AREA) return null;
        // When ownSide is 0 the own-goal check below is skipped and any goal area qualifies.
        int own = FieldZones.ownSide(player);
        // Nunca no próprio gol.
        if (own != 0 && zone.side() == own) return null;
        // Lado 1/2 escolhe o gol da zona; sem lado, usa o gol mais perto do jogador.
        Vec3[] goals = com.zenrolio.bluelocksoccer.cards.FieldSides.goalCenters(
                player.m_284548_(), player.m_20182_());
        if (goals == null) return null;
        // Sides 1 and 2 map to goals[0] and goals[1]. Otherwise the nearer goal by squared
        // distance wins, and a tie goes to goals[1].
        Vec3 goal = zone.side() == 1 ? goals[0]
                  : zone.side() == 2 ? goals[1]
                  : (goals[0].m_82557_(player.m_20182_()) < goals[1].m_82557_(player.m_20182_()) ? goals[0] : goals[1]);
        return goal.m_82520_(0.0, 1.0, 0.0); // mira 1 bloco acima do centro do gol
    }

    private static void startGoalVolley(ServerPlayer player, Vec3 goal) {
        GOAL_VOLLEYS.put(player.m_20148_(), new GoalVolley(goal, new int[]{0}));
        HOVER_TICKS_REMAINING.put(player.m_20148_(), GOAL_HOVER_TICKS);
        // Zera a velocidade vertical e segura o jogador onde está durante o trap.
        player.m_20334_(player.m_20184_().f_82479_ * 0.2, 0.0, player.m_20184_().f_82481_ * 0.2);
        player.m_20242_(true);
        player.f_19789_ = 0.0F;
        // Imune a tackle durante o trap + volley.
        com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager.grantTackleImmunity(player.m_20148_(), 24);
        PlayerAnims.play(player, PlayerAnims.id("control_goal_trap"), 1.0F, 2, 1, 20, false);
        player.m_5661_(Component.m_237113_(Lang.tr("§bDomínio no gol!")), true);
    }

    private static void tickGoalVolleys(MinecraftServer server) {
        Iterator<Map.Entry<UUID, GoalVolley>> it = GOAL_VOLLEYS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            SoccerBallEntity ball = player == null ? null
                    : com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager.getControlledBall(player.m_20148_());
            // The volley is dropped if the player is offline or dead or no longer controls a ball.
            // Its hover entry is left to run out on its own.
            if (player == null || ball == null || !player.m_6084_()) { it.remove(); continue; }
            GoalVolley s = entry.getValue();
            // This is a pre-increment, so the first processed tick is 1 and every threshold counts
            // from the first server tick after the trap.
            int t = ++s.tick()[0];
            // Mira horizontal fixa; a bola sobe acima da cabeça até o chute.
            Vec3 toGoal = s.target().m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(toGoal.f_82479_, 0.0D, toGoal.f_82481_).m_82541_();
            if (t >= GOAL_POP_START && t < GOAL_VOLLEY_CONTACT) {
                // The rise goes from 0 to 1 over six ticks: t=6 gives 0, t=9 gives 0.5, and t=12
                // or later gives 1. The ball is carried 0.35 toward the goal and 1.2 to 2.2 above
                // the player.
                double up = Math.min(1.0D, (t - GOAL_POP_START) / 6.0D);
                ball.setCarryPose(player, flat.m_82490_(0.35).m_82520_(0.0D, 1.2D + up * 1.0D, 0.0D));
            }
            if (t == GOAL_VOLLEY_ANIM) {
                PlayerAnims.play(player, PlayerAnims.id("control_goal_volley"), 1.0F, 1, 3, 20, true);
            }
            if (t >= GOAL_VOLLEY_CONTACT) {
                // Limpa a janela de reação do trap.
                REACTION_TICKS_REMAINING.remove(player.m_20148_());
                Vec3 from = ball.m_20182_();
                Vec3 d = s.target().m_82546_(from);
                // Yaw 0 faces +Z and a negative pitch aims up. A target 10 blocks ahead on +Z and
                // 2 above gives yaw 0 and pitch about -11.3.
                float yaw   = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
                float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_,
                        Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
                // Possession is released before kickWithRotation is called on the ball.
                com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager.releaseBall(player);
                ball.kickWithRotation(player, GOAL_VOLLEY_FORCE, pitch, yaw, false);
                ball.setShotVisual(com.zenrolio.bluelocksoccer.vfx.EgoStyle.fromKey("nagi"));
                // Hover de 1 tick: a gravidade volta no próximo tick do servidor.
                HOVER_TICKS_REMAINING.put(player.m_20148_(), 1);
                it.remove();
            }
        }
    }

    public static boolean isGoalVolleying(UUID playerId) { return GOAL_VOLLEYS.containsKey(playerId); }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (HOVER_TICKS_REMAINING.remove(e.getEntity().m_20148_()) != null) {
            e.getEntity().m_20242_(false);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        if (!COOLDOWNS.isEmpty()) {
            // Each tick the count goes down first, then every online player gets the remaining
            // value clamped at 0, so the final 0 is sent before the entry is removed. 300 ticks is
            // 15 s at 20 ticks per second.
            COOLDOWNS.replaceAll((id, t) -> t - 1);
            COOLDOWNS.forEach((playerId, remain) -> {
                ServerPlayer player = server.m_6846_().m_11259_(playerId);
                if (player != null) {
                    ModNetworking.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("control", Math.max(0, remain))
                    );
                }
            });
            COOLDOWNS.values().removeIf(v -> v <= 0);
        }

        if (!REACTION_TICKS_REMAINING.isEmpty()) {
            REACTION_TICKS_REMAINING.replaceAll((id, t) -> t - 1);
            REACTION_TICKS_REMAINING.values().removeIf(v -> v <= 0);
        }

        // Goal volleys run before the hover countdown, so a hover set to 1 at contact reaches 0
        // and is cleared within this same call.
        if (!GOAL_VOLLEYS.isEmpty()) tickGoalVolleys(server);
        if (HOVER_TICKS_REMAINING.isEmpty()) return;
        HOVER_TICKS_REMAINING.replaceAll((id, t) -> t - 1);
        // Freia o jogador em XZ e zera a velocidade vertical enquanto o hover tem ticks restantes.
        for (var entry : HOVER_TICKS_REMAINING.entrySet()) {
            // Entries that just reached 0 are skipped here and handled as expired below.
            if (entry.getValue() <= 0) continue;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player != null) {
                Vec3 vel = player.m_20184_();
                // Horizontal speed drops to 0.6 of its value on each hovering tick.
                player.m_20334_(vel.f_82479_ * 0.6, 0.0, vel.f_82481_ * 0.6);
                player.f_19789_ = 0.0F;
            }
        }
        // Expired keys are collected first so the map is not modified while it is being iterated.
        List<UUID> expired = HOVER_TICKS_REMAINING.entrySet().stream()
                .filter(entry -> entry.getValue() <= 0)
                .map(Map.Entry::getKey)
                .toList();
        for (UUID id : expired) {
            HOVER_TICKS_REMAINING.remove(id);
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null) {
                player.m_20242_(false);
            }
        }
    }
}
