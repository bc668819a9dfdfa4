/*
 * Lateral dribble cut with the ball, gated by the "barou" permission. activate records a Cut
 * holding the horizontal forward and right vectors and a side chosen from the given direction or
 * away from the nearest marker. It also starts the cooldown, grants tackle immunity and plays the
 * side's animation. Each END server tick, ACTIVE cuts are aged: a short forward burst runs before
 * CUT_TICK, cut() fires the effects and the ankle-break roll on CUT_TICK, then sideways speed
 * fades to zero at TOTAL_TICKS. A successful break clears the cooldown, and RESET_USED ensures the
 * next cut cannot clear it again. COOLDOWNS, ACTIVE, AGE and RESET_USED are shared static state
 * cleared on logout, death (motion only) and server stop.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.command.SecretBarouCommand;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModSounds;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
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
 * DRIBLE CORTE - passo de drible lateral com a bola. Contra marcador: 60% de
 * quebrada via {@link AnkleBreak}. SE quebrar o marcador, o cooldown zera na
 * hora (nao vale em dois cortes seguidos).
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class DribleCorteAbility {

    /**
     * Starts at activation, not at the cut. cut() can remove it early.
     */
    private static final int COOLDOWN_TICKS = CooldownScale.of(320);
    /** Tick do corte dentro da acao de TOTAL_TICKS ticks. */
    private static final int CUT_TICK = 7;
    /**
     * Motion runs for ages 1 through TOTAL_TICKS; age TOTAL_TICKS + 1 ends the cut.
     */
    private static final int TOTAL_TICKS = 16;
    /** Ticks de imunidade contra bloqueio. */
    private static final int IFRAMES = 18;
    /**
     * Peak sideways speed, reached on CUT_TICK where the decay factor k is 1.0.
     */
    private static final double CUT_SPEED = 0.95;
    /** FIXO 60%. */
    private static final float ANKLE_CHANCE = 0.6f;
    /** Escolhido no uso: lado do corte e da quebrada. */
    private record Cut(ServerPlayer player, Vec3 forward, Vec3 right, int side, boolean canReset) {}

    /**
     * Remaining cooldown ticks per player. No entry means ready.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Cuts in progress, keyed by player. Its presence blocks tryUse even after a cooldown reset.
     */
    private static final Map<UUID, Cut> ACTIVE = new HashMap<>();
    /**
     * Ticks since activation. It is set to 0 here and incremented before use, so the first tick
     * sees age 1.
     */
    private static final Map<UUID, Integer> AGE = new HashMap<>();
    /** Quem usou o reset no ultimo corte; o proximo corte nao pode resetar. */
    private static final Set<UUID> RESET_USED = new HashSet<>();

    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "barou");
    }

    public static int getCooldownTicks(UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static void tryUse(ServerPlayer player) {
        tryUse(player, 0);
    }

    /**
     * @param direction positivo = direita, negativo = esquerda,
     *                  0 = automatico (desvia do marcador).
     */
    public static void tryUse(ServerPlayer player, int direction) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // Both checks are needed, since a reset cooldown leaves the cut itself still running.
        if (getCooldownTicks(player.m_20148_()) > 0 || ACTIVE.containsKey(player.m_20148_())) return;
        activate(player, direction);
    }

    public static void forceActivate(ServerPlayer player) {
        activate(player, 0);
    }

    private static void activate(ServerPlayer player, int direction) {
        SoccerBallEntity ball = BallPossessionManager.getOrAcquireBall(player);
        // Failing the touch check leaves no state behind, because nothing has been stored yet.
        if (!AbilityActionGuard.canTouch(player, ball, 3.0)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa estar com a bola.")), true);
            return;
        }
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        // Horizontal perpendicular of forward, e.g. forward (0,0,1) gives right (-1,0,0).
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        // A direcao escolhe o lado; sem ela, o lado desvia do marcador.
        int side = direction != 0 ? Integer.signum(direction) : awayFromMarker(player, right);

        UUID id = player.m_20148_();
        // remove() returns true when the previous cut used the reset. That makes canReset false
        // for this cut and clears the flag, so reset chances alternate.
        boolean canReset = !RESET_USED.remove(id);
        ACTIVE.put(id, new Cut(player, forward, right, side, canReset));
        AGE.put(id, 0);
        COOLDOWNS.put(id, COOLDOWN_TICKS);
        // Synced immediately because tickCooldowns only syncs on multiples of 5.
        sync(player, COOLDOWN_TICKS);
        BallPossessionManager.grantTackleImmunity(id, IFRAMES);
        // Toca o clipe do lado do corte.
        PlayerAnims.play(player, PlayerAnims.id(side > 0 ? "drible_corte_right" : "drible_corte_left"),
                1.0f, 1, 3, 20, false);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12641_,
                SoundSource.PLAYERS, 0.9f, 0.8f);
    }

    /** Corta pro lado LIVRE: do lado onde o marcador NAO esta. */
    private static int awayFromMarker(ServerPlayer player, Vec3 right) {
        ServerPlayer marker = AnkleBreak.dribbleTarget(player);
        if (marker == null) return 1;
        // A positive dot product of the offset to the marker with right means the marker is on the
        // right side, so the cut goes left (-1). With no marker the cut goes right.
        return marker.m_20182_().m_82546_(player.m_20182_()).m_82526_(right) > 0 ? -1 : 1;
    }

    private static void cut(ServerPlayer player, Cut c) {
        ShotFx.barouKing(player, 1f);
        // Dash direction is right * side * 0.9 + forward * 0.45, normalized. E.g. side 1, forward
        // (0,0,1) gives (-0.9,0,0.45), about (-0.894,0,0.447).
        ShotFx.barouDash(player, c.right().m_82490_(c.side()).m_82490_(0.9)
                .m_82549_(c.forward().m_82490_(0.45)).m_82541_());
        // Som meme quando o modo secreto do Barou esta ligado.
        SoundEvent sound = SecretBarouCommand.isEnabled(player)
                ? ModSounds.BAROU_MEME_DRIBLE_CORTE.get()
                : SoundEvents.f_12316_;
        player.m_9236_().m_5594_(null, player.m_20183_(), sound,
                SoundSource.PLAYERS, 1.0f, 0.75f);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        ServerPlayer marker = AnkleBreak.dribbleTarget(player);
        // No marker or a failed roll ends here, with the cooldown left running.
        if (marker == null || !AnkleBreak.tryBreak(player, marker, ANKLE_CHANCE, 40)) return;
        // Quebrou o marcador: cooldown zera (nao vale em dois cortes seguidos).
        if (c.canReset()) {
            COOLDOWNS.remove(player.m_20148_());
            sync(player, 0);
            // Marks the reset so the player's next activation gets canReset false.
            RESET_USED.add(player.m_20148_());
            player.m_5661_(Component.m_237113_(
                    Lang.tr("§c§lCHOP DRIBBLE! §fcooldown resetado (só dessa vez)")), true);
        }
    }

    /** Move o jogador durante o corte e encerra apos TOTAL_TICKS. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Cooldowns tick every END phase, even when no cut is active.
        tickCooldowns(server);
        if (ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Cut>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Cut> entry = it.next();
            Cut c = entry.getValue();
            ServerPlayer p = c.player();
            int age = AGE.merge(entry.getKey(), 1, Integer::sum);
            // The cut ends when age passes TOTAL_TICKS, when the m_6084_, m_213877_ or m_5833_
            // checks trip, or when the player joins a ConfrontoHeroico. Both ACTIVE and AGE are
            // removed.
            if (age > TOTAL_TICKS || !p.m_6084_() || p.m_213877_() || p.m_5833_()
                    || ConfrontoHeroicoAbility.isParticipant(p.m_20148_())) {
                it.remove();
                AGE.remove(entry.getKey());
                continue;
            }
            Vec3 v;
            // Ages 1–3 push forward at 0.22 and ages 4–6 at 0.08.
            if (age < CUT_TICK) {
                // Arrancada curta pra frente antes do corte.
                v = c.forward().m_82490_(age <= 3 ? 0.22 : 0.08);
            } else {
                // Corte: velocidade decai linear ate TOTAL_TICKS.
                if (age == CUT_TICK) cut(p, c);
                // Linear fade: age 7 gives k = 1.0, age 10 gives 1 - 3/9 ≈ 0.667 (sideways 0.633,
                // forward 0.3), and age 16 gives 0.
                double k = 1.0 - (age - CUT_TICK) / (double) (TOTAL_TICKS - CUT_TICK);
                v = c.right().m_82490_(c.side() * CUT_SPEED * k)
                        .m_82549_(c.forward().m_82490_(0.45 * k));
            }
            // After the cut tick, horizontal motion is zeroed while the player's f_19862_ flag is
            // set.
            if (p.f_19862_ && age > CUT_TICK) v = Vec3.f_82478_;
            // Vertical motion is capped at 0 so the move can never lift the player, while a fall
            // keeps its speed.
            p.m_20334_(v.f_82479_, Math.min(0, p.m_20184_().f_82480_), v.f_82481_);
            p.f_19864_ = true;
        }
    }

    private static void sync(ServerPlayer player, int ticks) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AbilityCooldownSyncPacket("drible_corte", ticks));
    }

    /**
     * No first-tick special case is needed here, since activate and cut() sync directly.
     */
    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty()) return;
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        if (server != null) {
            for (Map.Entry<UUID, Integer> e : COOLDOWNS.entrySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
                // Sincroniza a barra com o cliente a cada 5 ticks.
                if (p != null && e.getValue() % 5 == 0)
                    sync(p, Math.max(e.getValue(), 0));
            }
        }
        // Removal comes after the sync, so a final 0 reaches the client.
        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    /**
     * Stops only the motion. Cooldown and reset state survive, e.g. across a death.
     */
    private static void clear(UUID id) {
        ACTIVE.remove(id);
        AGE.remove(id);
    }

    /**
     * Logout drops all per-player state, including the cooldown and the reset flag.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { clear(e.getEntity().m_20148_()); COOLDOWNS.remove(e.getEntity().m_20148_()); RESET_USED.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void death(LivingDeathEvent e) { clear(e.getEntity().m_20148_()); }
    /**
     * Clears all four maps and sets, so nothing carries into the next server start.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); AGE.clear(); COOLDOWNS.clear(); RESET_USED.clear(); }
}
