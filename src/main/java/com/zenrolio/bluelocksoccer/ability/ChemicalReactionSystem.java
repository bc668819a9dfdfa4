/*
 * Runs a server-side, three-phase cooperative move between two teammates whose equipped characters
 * match one of the Pair entries. At the end of each server tick, onServerTick looks for new pairs
 * on every tenth tick, then sends each live Reaction to the reading, ready or payoff handler for
 * its phase, and then counts down the per-player cooldowns. REACTIONS holds the live reactions,
 * and BY_PLAYER maps both participants to their reaction so that a player who is already paired is
 * not picked again. end is the shared teardown: it unmaps the pair, clears buffs, applies a
 * cooldown and removes the speed modifier. Other systems read the buff maps through the public
 * getters, and recordTackle fills the tackle maps that the Devour shortcut checks.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoFxOptions;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Sistema genérico de Chemical Reaction.
 *
 * Quando dois jogadores do mesmo time com personagens de uma das duplas
 * definidas ficam próximos e o passador domina a bola, a química entra em cena:
 *
 *   FASE 1 (leitura)  — os dois são ligados por uma linha de partículas na cor
 *                       da dupla. Se a bola sair do passador ou eles se
 *                       afastarem, a leitura morre (com cooldown curto).
 *   FASE 2 (pronto)   — o passador recebe o título e chuta a bola na direção
 *                       do receptor. Se a mira bater (~44°) a bola é guiada até
 *                       ele; se o receptor dominar, o passe é consumado.
 *                       Tempo esgotado, roubo ou mira errada = fim.
 *   FASE 3 (payoff)   — o receptor ganha o buff do movimento e o PRÓXIMO chute
 *                       dele recebe o efeito temático da dupla. Janela de segundos.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class ChemicalReactionSystem {

    // ══════════════════════════════════════════════════════════════════
    //  IDENTIFICAÇÃO POR PERSONAGEM
    //  Cada personagem aceita a chave canônica e também uma variante
    //  alternativa (nel_* ou similar).
    // ══════════════════════════════════════════════════════════════════

    private static final String[] ISAGI   = {"isagi",   "nel_isagi"};
    /**
     * Each array lists the equipped-character keys that count as that character. is() compares
     * them by exact string equality, so a key must match AbilityPermissions' value character for
     * character.
     */
    private static final String[] NAGI    = {"nagi",    "nel_nagi"};
    private static final String[] BACHIRA = {"bachira", "nel_bachira"};
    private static final String[] REO     = {"reo",     "nel_reo"};
    private static final String[] BAROU   = {"barou",   "nel_barou"};
    private static final String[] KURONA  = {"kurona",  "kurona_u20"};
    private static final String[] HIORI   = {"hiori",   "nel_hiori"};

    // ══════════════════════════════════════════════════════════════════
    //  DEFINIÇÃO DE CADA DUPLA (Pair)
    // ══════════════════════════════════════════════════════════════════

    private enum Pair {

        // Isagi → Barou | Kingshot sem recarga e chute fortalecido
        DEVOUR      (ISAGI, BAROU,   "Isagi", "Barou", "DEVOUR",               0xC41F1F, 14.0),
        // Isagi → Bachira | Monster Pair: drible que derruba os marcadores à frente
        MONSTERS    (ISAGI, BACHIRA, "Isagi", "Bachira", Lang.pt("DUPLA DE MONSTROS"), 0xF6D34E, 14.0),

        // Nagi → Isagi | próximo chute do Isagi fica imbloqueável por um instante
        FAKE_VOLLEY (NAGI,  ISAGI,   "Nagi",  "Isagi", "FAKE VOLLEY",          0x6B4FD9, 16.0),
        // Reo → Nagi | próximo chute do Nagi vai para o canto do gol
        MY_TREASURE (REO,   NAGI,    "Reo",   "Nagi",  "MY TREASURE",          0x9959E6, 28.0),
        // Sae → Shidou | Go My Bug! Dragon Drive: próximo chute do Shidou
        // bem mais forte e imbloqueável por um instante.
        GO_MY_BUG   (keys("sae"), keys("shidou"),  "Sae",    "Shidou", "GO, MY BUG",           0xF266BF, 30.0),

        // Isagi → Kurona | tabela: Kurona devolve a bola para o Isagi
        ONE_TWO     (ISAGI, KURONA,  "Isagi", "Kurona", Lang.pt("TABELA"),     0x4AA9E8, 12.0),
        // Hiori → Isagi | passe laser + chute de canhota no canto
        LASER_LEFTY (HIORI, ISAGI,   "Hiori", "Isagi", Lang.pt("LASER + CANHOTA"), 0x50C9F5, 26.0),

        // Ness → Kaiser | próximo chute do Kaiser fica imbloqueável por um instante
        MAGIC       (keys("ness"),   keys("kaiser"), "Ness",   "Kaiser", Lang.pt("MAGIA"),    0xE673BF, 18.0),
        // Charles → Shidou | velocidade, chute fortalecido e imunidade a tackle
        FREE_INSTINCT(keys("charles"), keys("shidou"), "Charles","Shidou", Lang.pt("INSTINTO LIVRE"), 0xD58BFA, 28.0),
        // Bachira → Otoya | Monster Pass: Otoya fica invisível por um instante
        MONSTER_PASS(BACHIRA, keys("otoya"),   "Bachira","Otoya","MONSTER PASS",    0x6C4DCC, 16.0),
        // Charles → Loki | velocidade divina e imunidade a tackle
        GOD_SPEED   (keys("charles"), keys("loki"),    "Charles","Loki",   Lang.pt("VELOCIDADE DIVINA"), 0xF5D5FF, 30.0);

        /**
         * The key arrays make a pair directional: passerKeys must match the player who holds the
         * ball and receiverKeys the teammate. So DEVOUR starts only when the Isagi-side player
         * holds the ball, never the Barou-side one.
         */
        final String[] passerKeys;
        final String[] receiverKeys;
        final String passerName;
        final String receiverName;
        /**
         * Used as the payoff headline for every pair except DEVOUR, which builds its own headline,
         * and ONE_TWO, whose headline is sent from tickOneTwo after the ball comes back.
         */
        final String title;
        /**
         * Packed colour for the link line, the pass flares and the payoff burst. onShot uses fixed
         * colours instead for FAKE_VOLLEY, MAGIC and GO_MY_BUG.
         */
        final int rgb;
        /**
         * Distance limit at three points: pairing needs distance ≤ range, reading breaks past
         * 1.25×range, and a kick only counts as a pass if the receiver is within range+4. For
         * DEVOUR (14) these are 14, 17.5 and 18.
         */
        final double range;

        Pair(String[] p, String[] r, String pn, String rn, String title, int rgb, double range) {
            this.passerKeys = p;
            this.receiverKeys = r;
            this.passerName = pn;
            this.receiverName = rn;
            this.title = title;
            this.rgb = rgb;
            this.range = range;
        }

        /**
         * Returns the varargs array itself, so characters without a constant can be written inline
         * as a single-key array with no alternative variant.
         */
        private static String[] keys(String... k) { return k; }
    }

    /**
     * Phases only move forward: tickReading moves READING to READY and payoff moves READY to
     * PAYOFF. Every failure goes through end instead of stepping back.
     */
    private enum Phase { READING, READY, PAYOFF }

    /**
     * Mutable state of one pairing. passer and receiver are final, so ONE_TWO swaps roles by
     * building a new Reaction rather than editing this one.
     */
    private static final class Reaction {
        final Pair pair;
        final UUID passer;
        final UUID receiver;
        Phase phase = Phase.READING;
        /**
         * onServerTick lowers this by one before calling the phase handler, and each phase resets
         * it on entry. Once a kick is in flight, tickReady returns before its timeout check, so
         * the value can go below zero; passFlight then limits the time.
         */
        int ticks = READING_TICKS;
        @Nullable UUID ballId;       // bola do passador no início
        /**
         * Whether the passer had the ball on the previous READY tick. tickReady judges the kick on
         * the change from true to false.
         */
        boolean passerHolding = true;
        /**
         * Set once passOut has steered the ball. From then on tickReady only watches the flight,
         * and passFlight counts down its 60-tick budget.
         */
        boolean passOut;
        int passFlight;
        boolean amplified;       // Devour: Barou tackleou o próprio passador
        @Nullable UUID receiverBall;
        boolean shotDone;
        /**
         * -1 means unused. ONE_TWO sets 3 at payoff and tickOneTwo counts it down. -2 marks the
         * post-return reaction so that tickPayoff skips tickOneTwo and runs the generic shot
         * logic.
         */
        int returnDelay = -1;
        boolean returned;
        /**
         * Opponents already knocked down by monsterDribble in this reaction, so each one is hit at
         * most once.
         */
        final Set<UUID> broken = new HashSet<>(); // marcadores do drible

        Reaction(Pair pair, UUID passer, UUID receiver) {
            this.pair = pair; this.passer = passer; this.receiver = receiver;
        }
    }

    /**
     * Fixed modifier id, so speed() can replace its own movement-speed modifier and end() can
     * remove it without touching modifiers added by other code.
     */
    private static final UUID CHEM_SPEED_MOD =
            UUID.fromString("1a2b3c4d-5e6f-4a1b-8c2d-3e4f5a6b7c8d");

    /**
     * Live reactions. onServerTick walks over a copy because end and tickOneTwo add to and remove
     * from this list during the walk.
     */
    private static final List<Reaction> REACTIONS = new ArrayList<>();
    /**
     * Both participants map to the same Reaction. free() checks this, so a mapped player cannot be
     * picked by checkForNewReadings.
     */
    private static final Map<UUID, Reaction> BY_PLAYER = new HashMap<>();
    /**
     * Remaining cooldown ticks per player. The value drops by one each server tick, and the entry
     * is removed at zero or below.
     */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();

    // ── Efeitos expostos para outros sistemas consultarem ─────────────
    private static final Map<UUID, Float> ACTIVE_KICK_BONUS = new HashMap<>();
    /**
     * Set in payoff for DEVOUR only and read through hasKingshotNoCooldown. It stays until end,
     * because a DEVOUR shot does not call clearBuffs.
     */
    private static final Map<UUID, Boolean> KINGSHOT_NO_COOLDOWN = new HashMap<>();
    /**
     * Written only by the amplified DEVOUR branch and cleared by clearBuffs.
     */
    private static final Map<UUID, Float> ACTIVE_KNOCKBACK_BONUS = new HashMap<>();

    /** Último alvo de tackle (qualquer tipo) → para detectar tackle imediato. */
    private static final Map<UUID, UUID> LAST_TACKLE_VICTIM = new HashMap<>();
    /**
     * Game time of each tackler's last recorded tackle. tickReady subtracts it from
     * currentGameTime and compares the result with TACKLE_WINDOW_TICKS. end does not clear either
     * tackle map; only logout and server stop do.
     */
    private static final Map<UUID, Long> LAST_TACKLE_TICK = new HashMap<>();

    /**
     * Counts END ticks for the scan cadence. Consecutive values keep the every-tenth-tick spacing
     * of the modulo check even after the int wraps.
     */
    private static int tickCounter = 0;
    private static final int CHECK_INTERVAL_TICKS = 10;

    /**
     * All durations are in server ticks, which run at 20 per second in standard Minecraft. Reading
     * lasts 1.5 s, the ready window and the generic payoff 5 s, DEVOUR's payoff 4 s, the success
     * cooldown 30 s and the failure cooldown 8 s.
     */
    private static final int READING_TICKS = 30;
    private static final int READY_TICKS = 100;
    private static final int PASS_FLIGHT_TICKS = 60;
    private static final int PAYOFF_TICKS = 100;
    private static final int DEVOUR_TICKS = 80;
    private static final int SUCCESS_COOLDOWN = 600;
    private static final int FAIL_COOLDOWN = 160;
    private static final int TACKLE_WINDOW_TICKS = 30;
    /**
     * Compared with the dot product of the unit flattened ball velocity and the unit flattened
     * direction to the receiver. A kick 30° off gives about 0.87 and counts; 50° off gives about
     * 0.64 and fails the pass.
     */
    private static final double AIM_DOT = 0.72; // ~44°

    // ══════════════════════════════════════════════════════════════════
    //  API PÚBLICA
    // ══════════════════════════════════════════════════════════════════

    /** Bônus de força no próximo chute. Removido via clearBuffs. */
    public static float getKickForceBonus(UUID playerId) {
        // Returns 0 when no bonus is stored. payoff and tickOneTwo set the bonus; clearBuffs
        // removes it after the first shot for most pairs, and end removes it in every case.
        return ACTIVE_KICK_BONUS.getOrDefault(playerId, 0f);
    }

    /**
     * True only between a DEVOUR payoff and the end of that reaction.
     */
    public static boolean hasKingshotNoCooldown(UUID playerId) {
        return KINGSHOT_NO_COOLDOWN.getOrDefault(playerId, false);
    }

    /**
     * Only the amplified DEVOUR payoff stores a value here (0.6); otherwise this returns 0.
     */
    public static float getKnockbackBonus(UUID playerId) {
        return ACTIVE_KNOCKBACK_BONUS.getOrDefault(playerId, 0f);
    }

    /** Registra que `tacklerId` acabou de fazer `victimId` cair. */
    public static void recordTackle(UUID tacklerId, UUID victimId) {
        // Overwrites the tackler's previous entry, so only the most recent victim and time are
        // kept.
        LAST_TACKLE_VICTIM.put(tacklerId, victimId);
        LAST_TACKLE_TICK.put(tacklerId, currentGameTime());
    }

    /** Alvo do último tackle registrado pra esse jogador, ou null. */
    public static UUID getLastTackleVictimOf(UUID tacklerId) {
        // The victim is not filtered by age; callers compare getLastTackleTickOf with the current
        // game time themselves, as tickReady does.
        return LAST_TACKLE_VICTIM.get(tacklerId);
    }

    /**
     * Returns a boxed Long, null when this tackler has no recorded tackle.
     */
    public static Long getLastTackleTickOf(UUID tacklerId) {
        return LAST_TACKLE_TICK.get(tacklerId);
    }

    private static long currentGameTime() {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        // Falls back to 0 when no server is running, so a tackle recorded then is stored with time
        // 0.
        return s != null ? s.m_129783_().m_46467_() : 0L;
    }

    // ══════════════════════════════════════════════════════════════════
    //  LOOP PRINCIPAL
    // ══════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each reaction advances exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Pre-increment, so the first scan happens on the tenth tick and then on every tenth tick
        // after that.
        if (++tickCounter % CHECK_INTERVAL_TICKS == 0) checkForNewReadings(server);

        // The copy keeps the loop stable while end, payoff and tickOneTwo change REACTIONS.
        for (Reaction r : List.copyOf(REACTIONS)) {
            ServerPlayer passer = server.m_6846_().m_11259_(r.passer);
            ServerPlayer receiver = server.m_6846_().m_11259_(r.receiver);
            // If either participant cannot be found, or the level and receiver checks fail, the
            // reaction ends before its timer advances.
            if (passer == null || receiver == null
                    || passer.m_9236_() != receiver.m_9236_()
                    || !receiver.m_6084_() || receiver.m_5833_()) {
                // A reaction broken in PAYOFF has already granted its buffs, so it gets the long
                // success cooldown; earlier phases get the failure cooldown.
                end(server, r, r.phase == Phase.PAYOFF ? SUCCESS_COOLDOWN : FAIL_COOLDOWN);
                continue;
            }
            // The timer drops before the handler runs, so READING reaches zero on its thirtieth
            // handler call.
            r.ticks--;
            switch (r.phase) {
                case READING -> tickReading(server, r, passer, receiver);
                case READY -> tickReady(server, r, passer, receiver);
                case PAYOFF -> tickPayoff(server, r, passer, receiver);
            }
        }

        // Runs after the scan in the same tick. A 160-tick failure cooldown therefore keeps a
        // player out of checkForNewReadings for 160 ticks.
        if (!COOLDOWN.isEmpty()) {
            COOLDOWN.replaceAll((id, t) -> t - 1);
            COOLDOWN.values().removeIf(t -> t <= 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  DETECÇÃO DA DUPLA
    // ══════════════════════════════════════════════════════════════════

    private static String characterOf(ServerPlayer p) {
        String k = AbilityPermissions.getEquippedCharacter(p);
        // A null character becomes the empty string so that is() can compare without a null check.
        return k == null ? "" : k;
    }

    private static boolean is(ServerPlayer p, String[] chars) {
        String k = characterOf(p);
        for (String c : chars) if (c.equals(k)) return true;
        return false;
    }

    private static boolean free(UUID id) {
        // Free means no live reaction and no cooldown.
        return !BY_PLAYER.containsKey(id) && !COOLDOWN.containsKey(id);
    }

    /**
     * For each passer who has the ball, this checks every Pair the passer matches and keeps the
     * nearest eligible teammate across all of them. The strict "<" keeps the receiver found first
     * on equal distance.
     */
    private static void checkForNewReadings(MinecraftServer server) {
        for (ServerPlayer passer : server.m_6846_().m_11314_()) {
            if (!free(passer.m_20148_()) || passer.m_5833_()) continue;
            if (!BallPossessionManager.isDominating(passer)) continue;

            ServerPlayer best = null;
            Pair bestPair = null;
            double bestDist = Double.MAX_VALUE;
            for (Pair pair : Pair.values()) {
                if (!is(passer, pair.passerKeys)) continue;
                for (ServerPlayer other : passer.m_284548_().m_6907_()) {
                    if (other == passer || other.m_5833_() || !other.m_6084_()) continue;
                    if (!free(other.m_20148_())) continue;
                    if (!is(other, pair.receiverKeys)) continue;
                    if (!TeamManager.isSameTeam(passer, other)) continue;
                    // The receiver must not hold a ball, which leaves the passer's ball as the
                    // pass.
                    if (BallPossessionManager.isDominating(other)) continue;
                    double d = other.m_20270_(passer);
                    // Example: Isagi holds the ball with Barou 10 blocks away and Kurona 9 blocks
                    // away. Barou qualifies for DEVOUR (≤14) first, then Kurona at 9 (≤12 and <10)
                    // replaces him, so ONE_TWO starts.
                    if (d > pair.range || d >= bestDist) continue;
                    best = other;
                    bestPair = pair;
                    bestDist = d;
                }
            }
            // start maps both players at once, so later passers in this loop see them as not free.
            if (best != null) start(bestPair, passer, best);
        }
    }

    private static void start(Pair pair, ServerPlayer passer, ServerPlayer receiver) {
        Reaction r = new Reaction(pair, passer.m_20148_(), receiver.m_20148_());
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(passer.m_20148_());
        // The ball id is null when no ball is controlled. tickReading then fails its equals check
        // and ends at once.
        r.ballId = ball != null ? ball.m_20148_() : null;
        REACTIONS.add(r);
        BY_PLAYER.put(r.passer, r);
        BY_PLAYER.put(r.receiver, r);
        sound(passer, SoundEvents.f_144243_, 0.8f, 1.6f);
    }

    // ══════════════════════════════════════════════════════════════════
    //  FASE 1 — LEITURA
    // ══════════════════════════════════════════════════════════════════

    private static void tickReading(MinecraftServer server, Reaction r, ServerPlayer passer, ServerPlayer receiver) {
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(r.passer);
        // Reading ends if the passer loses the ball, holds a different ball, or lets the receiver
        // drift past 1.25×range (35 blocks for MY_TREASURE).
        if (ball == null || !ball.m_20148_().equals(r.ballId)
                || receiver.m_20270_(passer) > r.pair.range * 1.25) {
            // Short fixed cooldown of 80 ticks for a broken reading, half of FAIL_COOLDOWN.
            end(server, r, 80);
            return;
        }
        if (r.ticks % 3 == 0) link(passer, receiver, r.pair.rgb, FxShape.META_HEX, 0.55f);
        // Stays in READING until the 30-tick timer runs out, then switches to READY.
        if (r.ticks > 0) return;

        r.phase = Phase.READY;
        r.ticks = READY_TICKS;
        // The passer still holds the ball here, which gives tickReady a true starting point for
        // its release edge.
        r.passerHolding = true;
        for (ServerPlayer p : List.of(passer, receiver)) {
            title(p, "§e§lCHEMICAL REACTION", "§f" + r.pair.passerName + " §7× §f" + r.pair.receiverName, 30);
        }
        passer.m_5661_(Component.m_237113_(
                Lang.tr("§eReação química! Chuta mirando no ") + r.pair.receiverName
                        + (r.pair == Pair.DEVOUR ? Lang.tr(" (ou deixa o Barou te roubar)") : "")), true);
        receiver.m_5661_(Component.m_237113_(
                Lang.tr("§eReação química! Recebe o passe do ") + r.pair.passerName), true);
        sound(passer, SoundEvents.f_11739_, 1.0f, 1.3f);
        sound(receiver, SoundEvents.f_11739_, 1.0f, 1.3f);
    }

    // ══════════════════════════════════════════════════════════════════
    //  FASE 2 — PASSE
    // ══════════════════════════════════════════════════════════════════

    private static void tickReady(MinecraftServer server, Reaction r, ServerPlayer passer, ServerPlayer receiver) {
        // Drawn every fourth tick, sparser than the every-third-tick line during reading.
        if (r.ticks % 4 == 0) link(passer, receiver, r.pair.rgb, FxShape.SPARK, 0.7f);

        // Devour — atalho: se o receptor (Barou) acabou de tacklear o passador
        // e dominou a bola, payoff imediato amplificado.
        boolean barouTackled = false;
        // DEVOUR shortcut: if the receiver's last recorded tackle hit this passer within 30 game
        // ticks and the receiver now holds a ball, the payoff starts amplified without any pass.
        if (r.pair == Pair.DEVOUR) {
            UUID victim = LAST_TACKLE_VICTIM.get(r.receiver);
            Long when = LAST_TACKLE_TICK.get(r.receiver);
            barouTackled = r.passer.equals(victim)
                    && when != null && (currentGameTime() - when) <= TACKLE_WINDOW_TICKS;
            if (barouTackled && BallPossessionManager.isDominating(receiver)) {
                r.amplified = true;
                payoff(server, r, passer, receiver);
                return;
            }
        }

        // The ball is looked up by the id saved at start. If it is gone, the ready phase fails.
        SoccerBallEntity ball = findBall(passer, r.ballId);
        if (ball == null) { end(server, r, FAIL_COOLDOWN); return; }

        SoccerBallEntity receiverBall = BallPossessionManager.getControlledBall(r.receiver);
        // The receiver holding the original ball completes the pass, whether it arrived by
        // steering or was simply picked up loose. This check runs before the aim logic.
        if (receiverBall != null && receiverBall.m_20148_().equals(r.ballId)) {
            payoff(server, r, passer, receiver);
            return;
        }

        // Reference comparison: true only while the passer controls this exact ball object.
        boolean holding = ball == BallPossessionManager.getControlledBall(r.passer);
        // After a recent tackle on the passer in DEVOUR, aim checks are skipped and the reaction
        // only waits for the receiver to take the ball or for time to run out.
        if (barouTackled) {
            // Tackle recente do Barou: espera ele dominar a bola até o tempo acabar.
            r.passerHolding = holding;
            if (r.ticks <= 0) end(server, r, FAIL_COOLDOWN);
            return;
        }
        // The passer lost the ball earlier, has not got it back, no pass was launched, and someone
        // controls it. The receiver was handled above, so this means another player took it.
        if (!r.passerHolding && !holding && !r.passOut && ball.isControlled()) {
            end(server, r, FAIL_COOLDOWN);
            return;
        }
        // The edge where the ball leaves the passer. A kick counts when the flattened speed is at
        // least 0.35. Example: receiver 10 blocks straight along X, velocity (0.8, 0, 0.3): speed
        // ≈0.85, alignment 0.8/0.85 ≈0.94 ≥ 0.72, distance ≤ range+4, so passOut runs. A release
        // slower than 0.35 neither passes nor fails.
        if (r.passerHolding && !holding) {
            r.passerHolding = false;
            if (ball.isControlled()) { end(server, r, FAIL_COOLDOWN); return; }
            Vec3 to = receiver.m_20182_().m_82546_(ball.m_20182_()).m_82542_(1, 0, 1);
            Vec3 flat = ball.m_20184_().m_82542_(1, 0, 1);
            boolean kicked = flat.m_82553_() >= 0.35;
            if (kicked && to.m_82556_() > 1.0E-4
                    && flat.m_82541_().m_82526_(to.m_82541_()) >= AIM_DOT
                    && to.m_82553_() <= r.pair.range + 4.0) {
                passOut(r, passer, receiver, ball);
            } else if (kicked) {
                end(server, r, FAIL_COOLDOWN);
                return;
            }
        } else if (!r.passerHolding && holding) {
            r.passerHolding = true;
        }

        // During flight the ready timer is ignored and passFlight decides. The pass fails if
        // anyone other than the receiver controls the ball or if 60 ticks go by without a catch.
        if (r.passOut) {
            if (ball.isControlled() && !receiver.m_20148_().equals(controllerOf(ball))) {
                end(server, r, FAIL_COOLDOWN);
                return;
            }
            if (--r.passFlight <= 0) { end(server, r, FAIL_COOLDOWN); return; }
            if (passer.m_9236_() instanceof ServerLevel level && r.ticks % 2 == 0) {
                Fx.dot(level, FxShape.FLARE, ball.m_20185_(), ball.m_20186_() + 0.2, ball.m_20189_(),
                        0, 0, 0, r.pair.rgb, 0.9f, 0.45f, 8);
            }
            return;
        }
        // Timeout of the 100-tick ready window, reached only when no pass is in flight.
        if (r.ticks <= 0) end(server, r, FAIL_COOLDOWN);
    }

    /**
     * Starts a guided pass and passes steerTo a different pair of bounds per pair: 0.55–1.25 by
     * default, 1.35–1.7 for LASER_LEFTY, and 0.8–1.45 for the long passes.
     */
    private static void passOut(Reaction r, ServerPlayer passer, ServerPlayer receiver, SoccerBallEntity ball) {
        r.passOut = true;
        r.passFlight = PASS_FLIGHT_TICKS;
        double min = 0.55;
        double max = 1.25;
        switch (r.pair) {
            case LASER_LEFTY -> { min = 1.35; max = 1.7; }
            case MY_TREASURE, GO_MY_BUG, GOD_SPEED, FREE_INSTINCT -> { min = 0.8; max = 1.45; }
            default -> {}
        }
        ball.steerTo(receiver.m_20148_(), PASS_FLIGHT_TICKS, min, max);
        ball.blockAutoDominate(3);

        if (r.pair == Pair.GOD_SPEED) {
            // Loki ganha velocidade para alcançar o lançamento
            speed(receiver, 0.6);
            receiver.m_5661_(Component.m_237113_(
                    Lang.tr("§fCorre! O Charles lançou no espaço.")), true);
        }

        if (passer.m_9236_() instanceof ServerLevel level) {
            Fx.burst(level, FxShape.FLARE, ball.m_20185_(), ball.m_20186_() + 0.3, ball.m_20189_(),
                    10, 0.25, r.pair.rgb, 0.95f, 0.5f, 12);
            Fx.helix(level, FxShape.SPARK, ball.m_20182_().m_82520_(0, 0.3, 0),
                    receiver.m_20182_().m_82520_(0, 0.9, 0), 2, 2.0, 0.25, 0.5, r.pair.rgb, 0.85f, 0.35f, 14);
        }
        sound(passer, SoundEvents.f_12517_, 0.7f, 1.5f);
    }

    // ══════════════════════════════════════════════════════════════════
    //  FASE 3 — PAYOFF
    // ══════════════════════════════════════════════════════════════════

    private static void payoff(MinecraftServer server, Reaction r, ServerPlayer passer, ServerPlayer receiver) {
        // Buffs below are keyed by the receiver's id. Because speed() replaces the earlier
        // modifier, GOD_SPEED's flight boost becomes the payoff amount here.
        r.phase = Phase.PAYOFF;
        // Devour tem janela mais curta.
        r.ticks = r.pair == Pair.DEVOUR ? DEVOUR_TICKS : PAYOFF_TICKS;
        // Cleared so that a shot counts only after the receiver has been seen holding a ball
        // during this payoff.
        r.receiverBall = null;
        UUID id = r.receiver;

        String head;
        String sub = "§f" + r.pair.passerName + " §7× §f" + r.pair.receiverName;
        String msg;

        switch (r.pair) {
            case LASER_LEFTY -> {
                ACTIVE_KICK_BONUS.put(id, 0.5f);
                msg = Lang.tr("§bLaser! Chute de canhota no ângulo.");
                sound(receiver, SoundEvents.f_11736_, 0.9f, 1.8f);
            }
            case MY_TREASURE -> {
                // Nagi recebe bônus de chute; o chute vai para o canto
                ACTIVE_KICK_BONUS.put(id, 0.5f);
                msg = Lang.tr("§dMy Treasure! O próximo chute vai pro ângulo.");
                sound(receiver, SoundEvents.f_144050_, 1.0f, 1.2f);
            }
            case GO_MY_BUG -> {
                // Shidou recebe um grande bônus de chute
                ACTIVE_KICK_BONUS.put(id, 0.85f);
                msg = Lang.tr("§dGo, my bug! Dragon Drive: chuta até do meio de campo.");
                sound(receiver, SoundEvents.f_11894_, 0.7f, 1.0f);
            }
            case GOD_SPEED -> {
                // Loki: velocidade, bônus de chute e imunidade a tackle
                speed(receiver, 0.45);
                ACTIVE_KICK_BONUS.put(id, 0.35f);
                // 40 ticks of tackle immunity, shorter than the 100-tick payoff window.
                BallPossessionManager.grantTackleImmunity(id, 40);
                msg = Lang.tr("§fVelocidade divina! Ninguém te alcança.");
                sound(receiver, SoundEvents.f_11886_, 0.5f, 1.8f);
            }
            case FREE_INSTINCT -> {
                // Shidou: velocidade, bônus de chute e imunidade a tackle
                speed(receiver, 0.3);
                ACTIVE_KICK_BONUS.put(id, 0.5f);
                BallPossessionManager.grantTackleImmunity(id, 40);
                msg = Lang.tr("§dInstinto livre! Shidou chegou voando.");
                sound(receiver, SoundEvents.f_12230_, 1.0f, 0.8f);
            }
            case DEVOUR -> {
                // Barou recebe → Kingshot sem cooldown; se amplified (tackleou o
                // passador), ganha buffs extras.
                KINGSHOT_NO_COOLDOWN.put(id, true);
                if (r.amplified) {
                    speed(receiver, 0.35);
                    ACTIVE_KICK_BONUS.put(id, 0.9f);
                    ACTIVE_KNOCKBACK_BONUS.put(id, 0.6f);
                    msg = Lang.tr("§4Devour ampliado! Você devorou o Isagi. Kingshot sem recarga.");
                } else {
                    speed(receiver, 0.2);
                    ACTIVE_KICK_BONUS.put(id, 0.55f);
                    msg = Lang.tr("§4Devour! O Rei recebeu o passe. Kingshot sem recarga.");
                }
                ShotFx.barouKing(receiver, r.amplified ? 1.5f : 1.15f);
                sound(receiver, SoundEvents.f_215769_, 0.7f, r.amplified ? 0.7f : 0.9f);
            }
            case MONSTERS -> {
                // Isagi passa para Bachira → drible que derruba marcadores por 5s
                speed(receiver, 0.15);
                // Immunity lasts 100 ticks, the full MONSTERS payoff window, while monsterDribble
                // runs each tick.
                BallPossessionManager.grantTackleImmunity(id, 100);
                msg = Lang.tr("§eDupla de Monstros! Quem encostar na sua frente cai.");
                sound(receiver, SoundEvents.f_11894_, 0.45f, 1.6f);
            }
            case FAKE_VOLLEY -> {
                ACTIVE_KICK_BONUS.put(id, 0.6f);
                msg = Lang.tr("§aFake Volley! Chuta de primeira: Direct Shot.");
                sound(receiver, SoundEvents.f_12317_, 1.0f, 0.8f);
            }
            case ONE_TWO -> {
                // Kurona devolve para o Isagi depois de 3 ticks
                r.returnDelay = 3;
                msg = Lang.tr("§bTabela!");
            }
            case MAGIC -> {
                ACTIVE_KICK_BONUS.put(id, 0.75f);
                msg = Lang.tr("§bMagia! Kaiser Impact: o goleiro não pega.");
                sound(receiver, SoundEvents.f_12049_, 1.0f, 1.2f);
            }
            case MONSTER_PASS -> {
                // Bachira vai para Otoya → Monster Pass: Otoya fica despercebido
                speed(receiver, 0.25);
                ACTIVE_KICK_BONUS.put(id, 0.4f);
                // Invisibilidade por 3s, sem partículas nem ícone
                receiver.m_7292_(new MobEffectInstance(
                        MobEffects.f_19609_, 60, 0, false, false, false));
                msg = Lang.tr("§5Monster Pass! Passos furtivos: você sumiu.");
                sound(receiver, SoundEvents.f_12052_, 1.0f, 1.0f);
            }
            // Each of the eleven Pair constants has its own case, so this branch only makes msg
            // definitely assigned.
            default -> { msg = ""; }
        }

        // ONE_TWO gets no title or burst here; tickOneTwo shows them once Isagi has the ball back.
        if (r.pair != Pair.ONE_TWO) {
            head = r.pair == Pair.DEVOUR
                    ? (r.amplified ? Lang.tr("§4§lDEVOUR AMPLIADO") : "§4§lDEVOUR")
                    : "§l" + r.pair.title;
            for (ServerPlayer p : List.of(passer, receiver)) {
                title(p, colorCode(r.pair) + head, sub, 35);
            }
            receiver.m_5661_(Component.m_237113_(msg), true);
            burst(receiver, r.pair.rgb, 1.0f);
        } else {
            receiver.m_5661_(Component.m_237113_(
                    msg + Lang.tr(" Devolvendo pro Isagi.")), true);
        }
    }

    /**
     * Before the return, ONE_TWO uses its own handler. The replacement reaction (returnDelay -2)
     * falls through to the generic shot handling, with Isagi as receiver.
     */
    private static void tickPayoff(MinecraftServer server, Reaction r, ServerPlayer passer, ServerPlayer receiver) {
        if (r.pair == Pair.ONE_TWO && r.returnDelay != -2) {
            tickOneTwo(server, r, passer, receiver);
            return;
        }
        if (receiver.m_9236_() instanceof ServerLevel level && r.ticks % 3 == 0) {
            FxShape shape = r.pair == Pair.DEVOUR ? FxShape.FANG : FxShape.SPARK;
            Fx.cloud(level, shape, receiver.m_20185_(), receiver.m_20186_() + 1.0, receiver.m_20189_(),
                    3, 0.35, 0.5, 0.35, 0.02, r.pair.rgb, 0.8f, 0.35f, 12);
        }
        // Runs every payoff tick; monsterDribble itself does nothing unless the receiver holds the
        // ball.
        if (r.pair == Pair.MONSTERS) monsterDribble(r, receiver);

        // Shot detection: while the receiver holds a ball its id is saved. On the first tick
        // without it, the ball counts as a shot only if it is loose and faster than 0.45. A ball
        // taken by an opponent, or a slow drop, clears the saved id with no effect.
        SoccerBallEntity held = BallPossessionManager.getControlledBall(r.receiver);
        if (held != null) {
            r.receiverBall = held.m_20148_();
        } else if (r.receiverBall != null && !r.shotDone) {
            SoccerBallEntity ball = findBall(receiver, r.receiverBall);
            r.receiverBall = null;
            if (ball != null && !ball.isControlled() && ball.m_20184_().m_82553_() > 0.45) {
                onShot(r, receiver, ball);
                // DEVOUR and MONSTERS keep their buffs for the whole window and allow repeated
                // shots. Other pairs clear buffs after one shot and wind down within 6 ticks.
                if (r.pair != Pair.DEVOUR && r.pair != Pair.MONSTERS) {
                    r.shotDone = true;
                    clearBuffs(r.receiver);
                    // Math.min only shortens the window; with 3 ticks left it stays at 3.
                    r.ticks = Math.min(r.ticks, 6);
                }
            }
        }
        // Ending by timeout counts as success and sets the 600-tick cooldown.
        if (r.ticks <= 0) end(server, r, SUCCESS_COOLDOWN);
    }

    private static void onShot(Reaction r, ServerPlayer receiver, SoccerBallEntity ball) {
        switch (r.pair) {
            case LASER_LEFTY, MY_TREASURE -> {
                // A null corner skips the bend, but the effect still plays.
                Vec3 corner = RinAwakening.goalCorner(receiver, ball);
                if (corner != null) ball.bendTo(corner, 14);
                ShotFx.cardDirect(receiver, ball, r.pair.rgb);
            }
            case DEVOUR -> ShotFx.devour(receiver, ball.m_20182_());
            case MONSTERS -> { /* o drible já foi aplicado; chute é normal */ }
            case FAKE_VOLLEY -> { ball.setUnblockableTicks(30); ShotFx.cardDirect(receiver, ball, 0x84D94B); }
            case MAGIC -> { ball.setUnblockableTicks(25); ShotFx.cardDirect(receiver, ball, 0x79D9FF); }
            case GO_MY_BUG -> { ball.setUnblockableTicks(15); ShotFx.cardDirect(receiver, ball, 0xFF9ED2); }
            default -> ShotFx.cardDirect(receiver, ball, r.pair.rgb);
        }
        sound(receiver, SoundEvents.f_11928_, 1.0f, 0.8f);
    }

    // ── Monster Pair: drible nos adversários colados à frente ──

    private static void monsterDribble(Reaction r, ServerPlayer bachira) {
        // Acts only while the dribbler holds the ball. It targets non-teammates within 1.8 blocks
        // horizontally whose direction has a dot of at least 0.2 with the flat look vector.
        if (!BallPossessionManager.isDominating(bachira)) return;
        Vec3 look = AnkleBreak.flatLook(bachira);
        for (ServerPlayer other : bachira.m_284548_().m_6907_()) {
            // Already knocked opponents, teammates and the dribbler are skipped.
            if (other == bachira || other.m_5833_() || r.broken.contains(other.m_20148_()) || TeamManager.isSameTeam(bachira, other)) continue;
            Vec3 to = other.m_20182_().m_82546_(bachira.m_20182_()).m_82542_(1, 0, 1);
            if (to.m_82553_() > 1.8 || to.m_82556_() < 1.0E-4) continue;
            if (to.m_82541_().m_82526_(look) < 0.2) continue;
            // The opponent is recorded only when AnkleBreak.apply returns true, so a failed
            // attempt is tried again on the next tick.
            if (AnkleBreak.apply(bachira, other, 30)) {
                r.broken.add(other.m_20148_());
                burst(other, 0xF6D34E, 0.7f);
            }
        }
    }

    // ── Via Isagi → Kurona: Kurona recebe, devolve Isagi, Isagi recebe buff ──

    private static void tickOneTwo(MinecraftServer server, Reaction r, ServerPlayer isagi, ServerPlayer kurona) {
        // Stage one: Kurona must keep the ball for the whole delay. The counter is decremented
        // before the test, so from 3 the kick happens on the third call. The return kick homes on
        // Isagi, releases Kurona's control and sets a 60-tick timer.
        if (!r.returned) {
            SoccerBallEntity ball = BallPossessionManager.getControlledBall(r.receiver);
            if (ball == null) { end(server, r, FAIL_COOLDOWN); return; }
            if (--r.returnDelay > 0) return;
            PlayerAnims.play(kurona, PlayerAnims.id("base_kick"), 1.4f, 1, 3, 10, false);
            ball.kickWithHoming(kurona, isagi.m_20148_(), 40, 1.0f,
                    EgoFxOptions.of(FxShape.SPARK, 0x4AA9E8, 0.9f, 0.35f, 10));
            BallPossessionManager.releaseBall(kurona);
            ball.blockAutoDominate(3);
            r.returned = true;
            // From here ballId tracks the returned ball, which stage two compares with the ball
            // Isagi holds.
            r.ballId = ball.m_20148_();
            r.ticks = 60;
            if (kurona.m_9236_() instanceof ServerLevel level) {
                Fx.helix(level, FxShape.SPARK, ball.m_20182_().m_82520_(0, 0.3, 0),
                        isagi.m_20182_().m_82520_(0, 0.9, 0), 2, 2.0, 0.22, 0.5, 0x4AA9E8, 0.85f, 0.35f, 14);
            }
            sound(kurona, SoundEvents.f_12517_, 0.7f, 1.7f);
            return;
        }
        // Stage two: Isagi holding the returned ball grants his buffs and replaces this reaction
        // with a new one in which Isagi is the receiver. The generic payoff then handles his shot.
        SoccerBallEntity held = BallPossessionManager.getControlledBall(r.passer);
        if (held != null && held.m_20148_().equals(r.ballId)) {
            speed(isagi, 0.3);
            BallPossessionManager.grantTackleImmunity(r.passer, 50);
            ACTIVE_KICK_BONUS.put(r.passer, 0.35f);
            for (ServerPlayer p : List.of(isagi, kurona)) {
                title(p, Lang.tr("§b§lTABELA"), "§fIsagi §7× §fKurona", 30);
            }
            isagi.m_5661_(Component.m_237113_(Lang.tr("§bTabela! Você escapou da marcação.")), true);
            burst(isagi, 0x4AA9E8, 1.0f);
            sound(isagi, SoundEvents.f_12317_, 1.0f, 1.3f);
            Reaction after = new Reaction(Pair.ONE_TWO, r.receiver, r.passer);
            after.phase = Phase.PAYOFF;
            after.ticks = 60;
            after.returned = true;
            // Changing REACTIONS here is fine because onServerTick iterates over a copy. BY_PLAYER
            // is remapped to the new reaction, so a later end on the old one leaves the mapping
            // alone.
            REACTIONS.remove(r);
            REACTIONS.add(after);
            BY_PLAYER.put(r.passer, after);
            BY_PLAYER.put(r.receiver, after);
            // -2 keeps tickPayoff from sending the new reaction back into tickOneTwo.
            after.returnDelay = -2;
            return;
        }
        SoccerBallEntity ball = findBall(isagi, r.ballId);
        // The return fails if the ball disappears, anyone other than Isagi controls it, or 60
        // ticks pass.
        if (ball == null || ball.isControlled() || r.ticks <= 0) end(server, r, FAIL_COOLDOWN);
    }

    // ══════════════════════════════════════════════════════════════════
    //  INFRA
    // ══════════════════════════════════════════════════════════════════

    private static void clearBuffs(UUID id) {
        // Removes only the three buff maps; the speed modifier and tackle immunity are not touched
        // here.
        ACTIVE_KICK_BONUS.remove(id);
        ACTIVE_KNOCKBACK_BONUS.remove(id);
        KINGSHOT_NO_COOLDOWN.remove(id);
    }

    private static void end(MinecraftServer server, Reaction r, int cooldown) {
        REACTIONS.remove(r);
        for (UUID id : new UUID[]{r.passer, r.receiver}) {
            // Identity check, so a player already remapped to a newer reaction (the ONE_TWO
            // replacement) keeps that mapping.
            if (BY_PLAYER.get(id) == r) BY_PLAYER.remove(id);
            // Não deixa bônus pendurados para o próximo chute qualquer.
            clearBuffs(id);
            // merge with max never shortens a running cooldown: an existing 400 stays 400 when 160
            // is applied. A cooldown of 0, as used by logout, adds nothing.
            if (cooldown > 0) COOLDOWN.merge(id, cooldown, Math::max);
            // A null server is allowed here (logout after shutdown); the speed modifier is then
            // left alone.
            ServerPlayer p = server != null ? server.m_6846_().m_11259_(id) : null;
            if (p != null) {
                AttributeInstance attr = p.m_21051_(Attributes.f_22279_);
                if (attr != null) attr.m_22120_(CHEM_SPEED_MOD);
            }
        }
    }

    @Nullable
    private static SoccerBallEntity findBall(ServerPlayer near, @Nullable UUID id) {
        // Returns null for a null id, which covers reactions that started without a ball.
        if (id == null) return null;
        // Returns null unless the lookup yields a SoccerBallEntity that also passes the removal
        // check.
        return near.m_284548_().m_8791_(id) instanceof SoccerBallEntity ball && !ball.m_213877_() ? ball : null;
    }

    @Nullable
    private static UUID controllerOf(SoccerBallEntity ball) {
        // A negative id means no controller; a controller that is not a ServerPlayer also gives
        // null.
        int id = ball.controllerEntityId();
        return id >= 0 && ball.m_9236_().m_6815_(id) instanceof ServerPlayer p ? p.m_20148_() : null;
    }

    private static void speed(ServerPlayer p, double amount) {
        AttributeInstance attr = p.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        // Removing first lets a later call replace an earlier amount instead of stacking two
        // modifiers under the same id.
        attr.m_22120_(CHEM_SPEED_MOD);
        // MULTIPLY_TOTAL scales the final speed by 1+amount, so 0.3 means ×1.3.
        attr.m_22118_(new AttributeModifier(
                CHEM_SPEED_MOD, "redkey_chemical_reaction", amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void link(ServerPlayer a, ServerPlayer b, int rgb, FxShape shape, float size) {
        if (a.m_9236_() instanceof ServerLevel level) {
            Vec3 from = a.m_20182_().m_82520_(0, 1.0, 0);
            Vec3 to = b.m_20182_().m_82520_(0, 1.0, 0);
            // The spacing argument grows with distance: max(0.6, distance/14), so 7 blocks gives
            // 0.6 and 28 blocks gives 2.0.
            Fx.trail(level, shape, from, to, Math.max(0.6, from.m_82554_(to) / 14.0),
                    rgb, 0.8f, size * 0.6f, 6);
        }
    }

    private static void burst(ServerPlayer p, int rgb, float power) {
        if (p.m_9236_() instanceof ServerLevel level) {
            // Particle count is round(14×power): 14 at power 1.0 and 10 at 0.7 (9.8 rounds up).
            Fx.burst(level, FxShape.FLARE, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                    Math.round(14 * power), 0.3 * power, rgb, 0.95f, 0.55f, 14);
            Fx.shockwave(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), rgb, 0.8f, 2.2f * power, 14);
        }
    }

    private static void title(ServerPlayer p, String title, String subtitle, int stay) {
        // Timing is sent first (5 ticks fade-in, the given stay, 10 ticks fade-out), then the
        // subtitle, then the title text.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, stay, 10));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                Component.m_237113_(subtitle)));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                Component.m_237113_(title)));
    }

    private static String colorCode(Pair pair) {
        // A switch expression with no default: adding a Pair constant without a case here makes
        // the code fail to compile.
        return switch (pair) {
            case LASER_LEFTY, MAGIC, ONE_TWO -> "§b";
            case MY_TREASURE, GO_MY_BUG, FREE_INSTINCT -> "§d";
            case GOD_SPEED -> "§f";
            case DEVOUR -> "§4";
            case MONSTERS -> "§e";
            case MONSTER_PASS -> "§5";
            case FAKE_VOLLEY -> "§a";
        };
    }

    private static void sound(ServerPlayer p, SoundEvent sound, float volume, float pitch) {
        // Plays at the player's block position with a null first argument, under the PLAYERS
        // category.
        p.m_9236_().m_5594_(null, p.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        Reaction r = BY_PLAYER.get(id);
        if (r != null) end(ServerLifecycleHooks.getCurrentServer(), r, 0);
        COOLDOWN.remove(id);
        LAST_TACKLE_VICTIM.remove(id);
        LAST_TACKLE_TICK.remove(id);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Clears all static state. tickCounter keeps counting, and speed modifiers already on
        // players are not removed here.
        REACTIONS.clear();
        BY_PLAYER.clear();
        COOLDOWN.clear();
        ACTIVE_KICK_BONUS.clear();
        ACTIVE_KNOCKBACK_BONUS.clear();
        KINGSHOT_NO_COOLDOWN.clear();
        LAST_TACKLE_VICTIM.clear();
        LAST_TACKLE_TICK.clear();
    }
}
