/*
 * Runs the server side of a set of character abilities and awakenings for a soccer game. tryUse
 * checks permission, the two second-press windows, cooldown and busy state, then calls a starter.
 * A starter either schedules a single timed ball touch through AbilityTimeline or registers a
 * per-player Seq in SEQS. onServerTick, on the END phase of every server tick, advances each live
 * Seq by one step and drops it when its player goes away, its ball is lost or its length runs out.
 * It then steers in-flight Gyro and Lion balls and counts down the timer maps, sending cooldowns
 * to the client. All state sits in static maps keyed by player UUID or ball entity; onLogout
 * clears one player's entries and onStopped clears them all.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.EgoFxOptions;
import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.FxShape;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Ataques e despertares dos kits NEO (Bachira, Reo, Chigiri, Yukimiya, Barou,
 * Igarashi, Hiori), do Kurona e do Aryu.
 *
 * Cada ataque é uma sequência por tick: animação de corpo inteiro
 * (playFullBody), impulsos de velocidade controlados, quebras nas janelas
 * certas e o FX do EGO por cima.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class NeoKit {

    // Motivo do FX do EGO (combina com a animação visual do personagem).
    public static final int BEE = 1;
    public static final int CHAMELEON = 2;
    public static final int PANTHER = 3;
    public static final int LIGHTNING = 4;
    public static final int LION = 5;
    public static final int SHARK = 6;
    public static final int BUDDHA = 7;
    public static final int SNOW = 8;
    /**
     * Motif codes 1 to 9 that motif() hands to ShotFx.neo; SILK is also the fallback for any id
     * that owner() sends to its default branch.
     */
    public static final int SILK = 9;

    /** Talentos "corporais": o Reo não copia. */
    private static final Set<String> PHYSICAL_TALENTS = Set.of(
            "speedster", "long_strides", "iron_wall", "bunny");
    // 30s de talento copiado.
    private static final int COPY_TICKS = 600;
    /**
     * Fixed modifier id, so speedster() can remove an earlier copy before adding a new one, and
     * the SPEEDSTER expiry can remove it by id without keeping the modifier object.
     */
    private static final UUID SPEEDSTER_MOD = UUID.fromString("2f7a9c41-5d3e-4b8a-9e1f-6c2d4b7a8e15");

    /**
     * Remaining cooldown ticks per (ability, player). onServerTick deletes an entry once it
     * reaches 0, so a missing key means ready, and getOrDefault turns that into 0.
     */
    private static final Map<Key, Integer> COOLDOWNS = new HashMap<>();
    /**
     * At most one running sequence per player, because begin() replaces any entry under the same
     * UUID. The presence of an entry is what isBusy reports, and tryUse refuses every other
     * ability while it exists.
     */
    private static final Map<UUID, Seq> SEQS = new HashMap<>();
    /**
     * Trait key taken by RN_COPY. It lives only as long as the matching COPIED_TICKS countdown,
     * whose expiry callback removes it.
     */
    private static final Map<UUID, String> COPIED = new HashMap<>();
    /**
     * Countdown for COPIED, set to COPY_TICKS: 600 ticks is the 30 seconds shown in the copy
     * message, at the server's 20 ticks per second.
     */
    private static final Map<UUID, Integer> COPIED_TICKS = new HashMap<>();
    /**
     * Ticks left on the speedster modifier, starting at 80. When this reaches 0, the callback in
     * onServerTick removes SPEEDSTER_MOD from the player's attribute.
     */
    private static final Map<UUID, Integer> SPEEDSTER = new HashMap<>();
    /**
     * Receivers of a Planetary Hotline pass, each with 100 ticks during which the first kickBonus
     * call pays out 0.45. The tickMap pass over this map only expires entries.
     */
    private static final Map<UUID, Integer> HOTLINE = new HashMap<>();
    // heel center: a recarga começa no retorno da bola (ou quando a janela acaba).
    private static final Map<UUID, UUID> HEEL_MATE = new HashMap<>();
    /**
     * 80-tick window after a heel pass. While an entry exists, pressing BN_HEEL_CENTER again calls
     * heelReturn. If the window runs out first, its expiry starts the cooldown and drops the
     * HEEL_MATE entry.
     */
    private static final Map<UUID, Integer> HEEL_WINDOW = new HashMap<>();
    /**
     * 60-tick window for the second Panther Illusion charge. During it tryUse skips the cooldown
     * check. The cooldown starts either on that second use or when this entry expires.
     */
    private static final Map<UUID, Integer> PANTHER_SECOND = new HashMap<>();

    /**
     * Static-only holder; all state lives in the maps above.
     */
    private NeoKit() {
    }

    /**
     * Composite cooldown key. Record equality by both components lets a freshly built Key(id, uid)
     * find the entry stored by startCooldown.
     */
    private record Key(AbilityLoadout.AbilityId id, UUID player) {
    }

    /**
     * Uma execução "organizada" viva de um jogador: movimento controlado por
     * tick, breaks por alvo, e pontos alvo (rotas como a Last Vision).
     */
    private static final class Seq {
        /**
         * Ability that started this sequence; onServerTick switches on it to pick the per-tick
         * handler.
         */
        final AbilityLoadout.AbilityId id;
        /**
         * begin() sets this to 0 and onServerTick increments it before calling the handler, so a
         * handler first sees tick 1.
         */
        int tick = -1;
        @Nullable
        SoccerBallEntity ball;
        /**
         * Horizontal unit look direction captured when the move starts. Later turning of the
         * camera does not change it, except where tickGinga refreshes it.
         */
        Vec3 fwd;
        /**
         * Horizontal perpendicular of fwd, built as in the constructor; multiplied by sign to
         * choose a left or right move.
         */
        Vec3 side;
        /**
         * +1 or -1, taken from the key direction or from freerSide; it flips every use of side in
         * the roulette, cross elastico and zigzag moves.
         */
        int sign = 1;
        /**
         * Tick count after which onServerTick removes the sequence, unless the handler ended it
         * earlier or the id is CN_PARKOUR_SHOT.
         */
        int length;
        @Nullable
        ServerPlayer target;
        /**
         * Waypoints for route moves such as Last Vision and Double Nutmeg, visited in order
         * through pathIndex.
         */
        final List<Vec3> path = new ArrayList<>();
        /**
         * Index of the current waypoint. tickGinga and tickHardFreeze reuse it as a phase flag: 0
         * while chasing, 1 after the steal.
         */
        int pathIndex;
        /**
         * Ticks spent on the current waypoint, reset whenever pathIndex advances. In the two-phase
         * moves it counts ticks since phase 2 began.
         */
        int pathTicks;
        /**
         * UUIDs already affected in this run. breakOnce, tickTyrant and tickDoubleNutmeg test it
         * with add(), so each opponent is hit at most once per sequence.
         */
        final Set<UUID> hit = new HashSet<>();

        Seq(AbilityLoadout.AbilityId id, Vec3 fwd, int length) {
            this.id = id;
            this.fwd = fwd;
            // Negates one horizontal component and swaps the two, turning fwd 90 degrees in the
            // ground plane with zero dot product. Example: fwd (0,0,1) gives side (-1,0,0), and
            // fwd (1,0,0) gives (0,0,1).
            this.side = new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_);
            this.length = length;
        }
    }

    // === Contratos compartilhados ===

    public static String owner(AbilityLoadout.AbilityId id) {
        return switch (id) {
            case BN_ROULETTE, BN_STINGER_SHOT, BN_HEEL_CENTER, BN_GINGA_MONSTER -> "nel_bachira";
            case RN_COPY, RN_CAMOUFLAGE, RN_CROSS_ELASTICO, RN_CHAMELEON_DEFENSE -> "nel_reo";
            case CN_SPEEDSTER, CN_PARKOUR_SHOT, CN_PANTHER_ILLUSION, CN_RED_PANTHER -> "nel_chigiri";
            case YN_LABOBA, YN_LAST_VISION, YN_GOAL_IN_TIME, YN_GYRO_DRIVE -> "nel_yukimiya";
            case BRN_STEALTH_KILL, BRN_TYRANT_PATH, BRN_DOUBLE_NUTMEG, BRN_LION_SHOT -> "nel_barou";
            case KU_SHARK_STEAL, KU_BAIT_DRIBBLE, KU_PLANETARY_HOTLINE -> "kurona_u20";
            case IG_MALICIA, IG_MONK_PASS, IG_DHARMA_CHAINS, IG_GENIUS_MALICIA -> "nel_igarashi";
            case HN_COLD_LOGIC, HN_BELOW_ZERO, HN_NO_LOOK, HN_HARD_FREEZE -> "nel_hiori";
            default -> "aryu";
        };
    }

    /**
     * Motif follows the owner string, so every ability of one character shares the same FX motif.
     */
    private static int motif(AbilityLoadout.AbilityId id) {
        return switch (owner(id)) {
            case "nel_bachira" -> BEE;
            case "nel_reo" -> CHAMELEON;
            case "nel_chigiri" -> PANTHER;
            case "nel_yukimiya" -> LIGHTNING;
            case "nel_barou" -> LION;
            case "kurona_u20" -> SHARK;
            case "nel_igarashi" -> BUDDHA;
            case "nel_hiori" -> SNOW;
            default -> SILK;
        };
    }

    /**
     * Color comes from EgoPalette by owner key, so every ability of one character shares one color
     * in fx() and particle().
     */
    private static int color(AbilityLoadout.AbilityId id) {
        return EgoPalette.character(owner(id));
    }

    /**
     * Public read of the cooldown map; returns 0 for a player or ability with no running cooldown.
     */
    public static int getCooldownTicks(AbilityLoadout.AbilityId id, UUID player) {
        return COOLDOWNS.getOrDefault(new Key(id, player), 0);
    }

    /**
     * Base cooldown in ticks per ability, then scaled by CooldownScale.of. Example: RN_COPY starts
     * from 400, and any id not listed, such as BN_ROULETTE, starts from 280.
     */
    private static int cooldown(AbilityLoadout.AbilityId id) {
        int base = switch (id) {
            case BN_STINGER_SHOT, CN_PARKOUR_SHOT, YN_GOAL_IN_TIME,
                 BRN_STEALTH_KILL, AR_SKY_HEADER -> 320;
            case BN_HEEL_CENTER, KU_PLANETARY_HOTLINE, IG_MONK_PASS,
                 HN_BELOW_ZERO, HN_NO_LOOK -> 240;
            case RN_COPY -> 400;
            case RN_CAMOUFLAGE, KU_SHARK_STEAL, IG_MALICIA, IG_DHARMA_CHAINS,
                 AR_SILK_LEGS -> 300;
            case CN_SPEEDSTER -> 360;
            default -> 280;
        };
        return CooldownScale.of(base);
    }

    /**
     * True while the player has a sequence in SEQS. tryUse uses it to block stacking a second
     * move, and only then checks the Panther second charge.
     */
    public static boolean isBusy(UUID player) {
        return SEQS.containsKey(player);
    }

    /** HOTLINE deixa o próximo chute mais forte. */
    public static float kickBonus(UUID player) {
        // The bonus applies while the HOTLINE entry lasts, which is 100 ticks from the pass.
        // The first kick in that time consumes it.
        return HOTLINE.remove(player) != null ? 0.45f : 0.0f;
    }

    /**
     * Null when no copy is active; copy() sets the entry and the COPIED_TICKS expiry removes it.
     */
    @Nullable
    public static String copiedTrait(Player player) {
        return COPIED.get(player.m_20148_());
    }

    /** Malícia do Igarashi: 5% de chance de cavar a falta e ficar com a bola do atacante. */
    public static boolean igarashiFoul(@Nullable ServerPlayer attacker, ServerPlayer victim) {
        // Only a victim whose equipped character is the Igarashi key can trigger the foul; for
        // everyone else the caller keeps its normal melee path.
        if (!"nel_igarashi".equals(AbilityPermissions.getEquippedCharacter(victim))) {
            return false;
        }
        // Random float below 0.05, a 5% chance; every other roll returns false with no side
        // effects.
        if (victim.m_217043_().m_188501_() >= 0.05f) {
            return false; // 95% segue o fluxo normal de melee
        }
        // The attacker may be null, and then only the victim-side effects below run.
        if (attacker != null) {
            SoccerBallEntity ball = BallPossessionManager.getControlledBall(attacker.m_20148_());
            if (ball != null) {
                // The ball is released from the attacker before the victim claims it, and
                // protectPossession holds it with the victim for 40 ticks.
                BallPossessionManager.releaseBall(attacker);
                BallPossessionManager.forceClaim(victim, ball);
                ball.protectPossession(victim, 40);
            }
            // 40-tick effect at amplifier 2 on the attacker, with the two display flags off.
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, false));
        }
        // The victim's tackle immunity matches the 40-tick possession protection.
        BallPossessionManager.grantTackleImmunity(victim.m_20148_(), 40);
        net.minecraft.network.chat.MutableComponent title =
                net.minecraft.network.chat.Component.m_237113_(Lang.tr("§e§lFALTA!"));
        net.minecraft.network.chat.MutableComponent sub =
                net.minecraft.network.chat.Component.m_237113_("§f" + (attacker != null
                        ? attacker.m_36316_().getName() + Lang.tr(" fez falta no ") : Lang.tr("Falta no "))
                        + victim.m_36316_().getName());
        // Players farther than 48 blocks are skipped; m_20280_ is compared against 48*48, a
        // squared distance.
        for (ServerPlayer p : victim.m_284548_().m_6907_()) {
            if (p.m_20280_(victim) > 48.0 * 48.0) {
                continue;
            }
            // Timing packet first (3, 25, 8 ticks for fade in, stay, fade out), then the subtitle,
            // then the title; the subtitle is sent before the title so the title shows with the
            // new subtitle.
            p.f_8906_.m_9829_(new net.minecraft.network.protocol.game
                    .ClientboundSetTitlesAnimationPacket(3, 25, 8));
            p.f_8906_.m_9829_(new net.minecraft.network.protocol.game
                    .ClientboundSetSubtitleTextPacket(sub));
            p.f_8906_.m_9829_(new net.minecraft.network.protocol.game
                    .ClientboundSetTitleTextPacket(title));
        }
        victim.m_9236_().m_5594_(null, victim.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_12216_.m_203334_(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.6f, 1.8f);
        victim.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                Lang.tr("§6Malícia do Igarashi: cavou a falta!")), true);
        // Style 27 burst one block above the victim, in the victim's look direction, with the
        // BUDDHA motif.
        com.zenrolio.bluelocksoccer.vfx.ShotFx.neo(victim, 27,
                victim.m_20182_().m_82520_(0.0, 1.0, 0.0), flatLook(victim),
                BUDDHA, 15250746);
        return true;
    }

    // === Tecla: dispatch ===

    public static void tryUse(ServerPlayer player, AbilityLoadout.AbilityId id, int direction) {
        // Authorization by owner key comes before anything else, so an unauthorized press never
        // touches cooldown or window state.
        if (!AbilityPermissions.isAuthorized(player, owner(id))) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        UUID uid = player.m_20148_();
        // While the heel window is open, a second press always performs the return, without
        // checking cooldown or busy state.
        if (id == AbilityLoadout.AbilityId.BN_HEEL_CENTER && HEEL_WINDOW.containsKey(uid)) {
            heelReturn(player);
            return;
        }
        // The second Panther charge skips the cooldown test but still needs the player to be free.
        // The window entry is removed before the dash, so only one second dash is allowed, and its
        // success starts the cooldown.
        if (id == AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION && PANTHER_SECOND.containsKey(uid)
                && !isBusy(uid)) {
            PANTHER_SECOND.remove(uid);
            if (pantherIllusion(player)) {
                startCooldown(player, id);
            }
            return;
        }
        // Normal path: a running cooldown or a live sequence silently ignores the press.
        Key key = new Key(id, uid);
        if (COOLDOWNS.getOrDefault(key, 0) > 0 || isBusy(uid)) {
            return;
        }
        // Each starter returns true only if it actually began its action (a sequence or a
        // scheduled touch); false means a precondition failed, usually after a message to the
        // player.
        boolean result = switch (id) {
            case BN_ROULETTE -> roulette(player, direction);
            case BN_STINGER_SHOT -> stingerShot(player);
            case BN_HEEL_CENTER -> heelCenter(player);
            case RN_COPY -> copy(player);
            case RN_CAMOUFLAGE -> camouflage(player);
            case RN_CROSS_ELASTICO -> crossElastico(player, direction);
            case CN_SPEEDSTER -> speedster(player);
            case CN_PARKOUR_SHOT -> parkourShot(player);
            case CN_PANTHER_ILLUSION -> pantherIllusion(player);
            case YN_LABOBA -> laboba(player);
            case YN_LAST_VISION -> lastVision(player);
            case YN_GOAL_IN_TIME -> goalInTime(player);
            case BRN_STEALTH_KILL -> stealthKill(player);
            case BRN_TYRANT_PATH -> tyrantPath(player);
            case BRN_DOUBLE_NUTMEG -> doubleNutmeg(player);
            case KU_SHARK_STEAL -> sharkSteal(player);
            case KU_BAIT_DRIBBLE -> baitDribble(player, direction);
            case KU_PLANETARY_HOTLINE -> planetaryHotline(player);
            case IG_MALICIA -> malicia(player);
            case IG_MONK_PASS -> monkPass(player);
            case IG_DHARMA_CHAINS -> dharmaChains(player);
            case HN_COLD_LOGIC -> coldLogic(player);
            case HN_BELOW_ZERO -> belowZero(player);
            case HN_NO_LOOK -> noLook(player);
            case AR_SKY_HEADER -> skyHeader(player);
            case AR_SILK_LEGS -> silkLegs(player);
            case AR_FASHIONABLE_TURN -> fashionableTurn(player);
            default -> false;
        };
        // A failed start records nothing and starts no cooldown, so the key can be pressed again
        // right away.
        if (!result) {
            return;
        }
        // Heel Center only records the activation here; its cooldown starts in heelReturn or when
        // HEEL_WINDOW expires.
        if (id == AbilityLoadout.AbilityId.BN_HEEL_CENTER) {
            // a recarga corre a partir do retorno.
            AbilityLoadout.recordActivation(player, id);
        } else if (id == AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION) {
            // Opens the 60-tick second-charge window instead of starting the cooldown; the expiry
            // callback in onServerTick starts it if the window goes unused.
            PANTHER_SECOND.put(uid, 60);
            AbilityLoadout.recordActivation(player, id);
        } else {
            startCooldown(player, id);
        }
    }

    /**
     * Stores the full scaled cooldown and sends it at once, so the client sees the timer before
     * the periodic sync in onServerTick.
     */
    private static void startCooldown(ServerPlayer player, AbilityLoadout.AbilityId id) {
        int ticks = cooldown(id);
        COOLDOWNS.put(new Key(id, player.m_20148_()), ticks);
        sync(player, id, ticks);
    }

    // === Helpers de execução ===

    private static Seq begin(ServerPlayer player, AbilityLoadout.AbilityId id, int length,
                             String anim, @Nullable SoccerBallEntity ball) {
        // begin() builds the Seq from the current flat look, sets tick to 0 and registers it,
        // replacing any earlier entry for the player. It then plays the full-body animation named
        // by anim. A non-null ball here makes the tick loop require the player to keep controlling
        // it, except for the three ids excluded there.
        Seq s = new Seq(id, flatLook(player), length);
        s.ball = ball;
        s.tick = 0;
        SEQS.put(player.m_20148_(), s);
        PlayerAnims.playFullBody(player, PlayerAnims.id(anim), 20);
        return s;
    }

    // BN SOUL'S ROULETTE
    private static boolean roulette(ServerPlayer player, int direction) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        // 18-tick sequence; tickRoulette does the spins on ticks 2 and 6 and the side burst from
        // tick 9.
        Seq s = begin(player, AbilityLoadout.AbilityId.BN_ROULETTE, 18, "bn_roulette", ball);
        // Positive direction gives +1, negative gives -1, and 0 lets freerSide pick the side with
        // fewer opponents.
        s.sign = direction != 0 ? (direction > 0 ? 1 : -1) : freerSide(player, s.fwd);
        // 22 ticks of tackle immunity, outlasting the 18-tick sequence.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 22);
        fx(player, 24, AbilityLoadout.AbilityId.BN_ROULETTE, player.m_20182_());
        return true;
    }

    private static void tickRoulette(ServerPlayer player, Seq s) {
        int t = s.tick;
        // dois roletes em sequência (janelas dos 2 giros da anim)
        if (t == 2 || t == 6) {
            // On ticks 2 and 6, every opponent within 3.8 in front is lunged, pulled toward the
            // player and slowed, once for each spin.
            for (ServerPlayer o : opponentsInFront(player, s.fwd, 3.8)) {
                lunge(player, o);
            }
            sound(player, SoundEvents.f_12318_, 0.8f, 1.6f);
        }
        // arranque lateral depois dos giros
        if (t >= 9) {
            // From tick 9 the push turns from pure side (times sign) toward pure forward over 8
            // ticks, then is normalized to 0.55. Example: t=9 gives blend 0 (all side), t=13 gives
            // 0.5 (cos = sin = 0.707, a 45-degree diagonal), and t=17 onward is straight ahead.
            double blend = Math.min(1.0, (t - 9) / 8.0);
            Vec3 v = s.side.m_82490_(s.sign * Math.cos(blend * Math.PI / 2.0))
                    .m_82549_(s.fwd.m_82490_(Math.sin(blend * Math.PI / 2.0)))
                    .m_82541_().m_82490_(0.55);
            push(player, v);
            // Single break window on tick 11: every opponent within 3.2, in any direction, gets
            // one 65% ankle-break roll.
            if (t == 11) {
                for (ServerPlayer o : opponents(player, 3.2)) {
                    breakOnce(player, o, s, 0.65f);
                }
                sound(player, SoundEvents.f_12317_, 1.0f, 1.3f);
            }
        }
    }

    // BN STINGER SHOT
    private static boolean stingerShot(ServerPlayer player) {
        // needBall either confirms possession or claims a ball within 3 blocks; null ends the
        // attempt with no cooldown.
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        // imunidade curta até o contato: 12 ticks.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 12);
        // Contact on tick 8 of the animation, force 2.2, pitch offset -3, no opening angle and no
        // bend.
        return shot(player, AbilityLoadout.AbilityId.BN_STINGER_SHOT, "bn_stinger_shot", 8,
                ball, 2.2f, -3.0f, 0.0, 0, null, "§e§lSTINGER SHOT!");
    }

    // BN HEEL CENTER (delay, retorno manual, recarga após o retorno)
    private static boolean heelCenter(ServerPlayer player) {
        // The heel pass needs the ball at the moment of the press; the touch itself is checked
        // again at contact through canTouch.
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // Lowest score wins: distance plus 6 times the dot of the flat direction to the mate with
        // the look. Example: a mate 10 blocks straight behind scores 10 - 6 = 4, and one 10 blocks
        // straight ahead scores 16, so the back-heel favors mates behind.
        ServerPlayer mate = teammate(player, 24.0, m ->
                m.m_20182_().m_82554_(player.m_20182_()) + 6.0 * m.m_20182_()
                        .m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82526_(fwd));
        if (mate == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum companheiro perto.")), true);
            return false;
        }
        // Schedules the touch for tick 5 of the animation, guarded by canTouch within 3.20. The
        // mate and the return window are stored only if at() reports success.
        boolean ok = AbilityTimeline.at(player, "bn_heel_center", 5,
                () -> AbilityActionGuard.canTouch(player, ball, 3.20),
                () -> {
                    // Homing pass to the chosen mate with the arguments 45 and 1.15 and the
                    // Bachira spark; the player's possession is released right after the kick.
                    ball.kickWithHoming(player, mate.m_20148_(), 45, 1.15f,
                            particle(AbilityLoadout.AbilityId.BN_HEEL_CENTER));
                    BallPossessionManager.releaseBall(player);
                    fx(player, 23, AbilityLoadout.AbilityId.BN_HEEL_CENTER, ball.m_20182_());
                    sound(player, SoundEvents.f_12318_, 1.0f, 1.2f);
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr(
                            "§eHeel Center! §7(aperte de novo: ele devolve)")), true);
                });
        if (ok) {
            // The mate is stored so the return press knows whom to pull the ball back from.
            HEEL_MATE.put(player.m_20148_(), mate.m_20148_());
            HEEL_WINDOW.put(player.m_20148_(), 80);
        }
        return ok;
    }

    private static void heelReturn(ServerPlayer player) {
        // Both window entries are removed first, so later presses fall through to the normal
        // cooldown check in tryUse.
        UUID mateId = HEEL_MATE.remove(player.m_20148_());
        HEEL_WINDOW.remove(player.m_20148_());
        // Cooldown starts before the mate is checked, so even a return that finds no ball consumes
        // it.
        startCooldown(player, AbilityLoadout.AbilityId.BN_HEEL_CENTER);
        // The mate is resolved through the server player list by UUID; a mate who logged out
        // yields null.
        ServerPlayer mate = mateId != null
                ? player.f_8924_.m_6846_().m_11259_(mateId) : null;
        // The return only works if the mate currently controls a ball, whichever ball that is.
        SoccerBallEntity ball = (mate != null)
                ? BallPossessionManager.getControlledBall(mate.m_20148_()) : null;
        if (mate == null || ball == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Ele não tá com a bola.")), true);
            return;
        }
        // Kick animation on the mate, so the return looks like the mate's own touch.
        com.zenrolio.bluelocksoccer.anim.PlayerAnims.play(mate,
                com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("base_kick"),
                1.4f, 1, 3, 10, false);
        // Homing return to the Bachira player; the mate's possession is released afterwards.
        ball.kickWithHoming(mate, player.m_20148_(), 45, 1.10f,
                particle(AbilityLoadout.AbilityId.BN_HEEL_CENTER));
        BallPossessionManager.releaseBall(mate);
        // segura o auto-domínio por alguns ticks pra bola sair do companheiro.
        ball.blockAutoDominate(3);
        mate.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§eO Bachira pediu de volta!")), true);
        sound(mate, SoundEvents.f_12318_, 1.0f, 1.4f);
    }

    // REO COPY
    private static boolean copy(ServerPlayer player) {
        // o alvo é quem você está olhando (até 24 blocos).
        Vec3 look = player.m_20154_();
        // Picks the player closest to the crosshair among those within 24 blocks, skipping the
        // user and anyone with m_5833_ true.
        ServerPlayer target = null;
        double best = -1;
        for (ServerPlayer o : player.m_284548_().m_6907_()) {
            if (o == player || o.m_5833_() || o.m_20270_(player) > 24.0f) {
                continue;
            }
            // Unit vector from the user's m_146892_ point to the candidate's.
            Vec3 to = o.m_146892_().m_82546_(player.m_146892_()).m_82541_();
            double dot = to.m_82526_(look);
            // Dot above 0.88 means within about 28 degrees of the look. The highest dot wins, and
            // the candidate must also pass m_142582_.
            if (dot > 0.88 && dot > best && player.m_142582_(o)) {
                best = dot;
                target = o;
            }
        }
        if (target == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Olhe pra alguém (até 24 blocos) pra copiar o talento.")), true);
            return false;
        }
        // melhor talento copiável do alvo (a seleção dele, se copiável).
        String selected = null;
        String chosen = null;
        // The target's selected trait is preferred, but only if it is still among their equipped
        // traits and is not a physical one.
        selected = TraitSelectionSystem.getSelectedTraitKey(target);
        java.util.List<String> list = AbilityPermissions.getEquippedTraits(target);
        if (selected != null && list.contains(selected) && !PHYSICAL_TALENTS.contains(selected)) {
            chosen = selected;
        }
        // Otherwise the first non-physical trait in equipped-list order is used; a list with only
        // physical traits leaves chosen null.
        for (String k : list) {
            if (chosen == null && !PHYSICAL_TALENTS.contains(k)) {
                chosen = k;
            }
        }
        if (chosen == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Ele não tem talento que dê pra copiar (os corporais não copiam).")), true);
            return false;
        }
        // já equipado de verdade: recusa; se for a cópia atual, só renova o tempo.
        if (AbilityPermissions.getEquippedTraits(player).contains(chosen)
                && !chosen.equals(COPIED.get(player.m_20148_()))) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Você já tem esse talento.")), true);
            return false;
        }
        // A new copy replaces any earlier one, and the timer restarts at 600 ticks. Using it on
        // the trait already copied just renews the time.
        COPIED.put(player.m_20148_(), chosen);
        COPIED_TICKS.put(player.m_20148_(), COPY_TICKS);
        com.zenrolio.bluelocksoccer.anim.PlayerAnims.playFullBody(player,
                com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("rn_copy"), 10);
        // One burst on the target and one 1.4 blocks above the user, showing where the talent came
        // from.
        fx(player, 26, AbilityLoadout.AbilityId.RN_COPY, target.m_20182_());
        fx(player, 27, AbilityLoadout.AbilityId.RN_COPY, player.m_20182_().m_82520_(0, 1.4, 0));
        sound(player, SoundEvents.f_12052_, 1.0f, 1.2f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr(
                "§5§l99% COPY §r§7talento copiado: §f") + chosen
                + Lang.tr(" §7(30s, tecla L pra selecionar)")), false);
        target.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§5O Reo copiou o seu talento.")), true);
        return true;
    }

    // REO CAMOUFLAGE
    private static boolean camouflage(ServerPlayer player) {
        // Camouflage is only for the player without the ball.
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Camouflage é sem a bola.")), true);
            return false;
        }
        // Requires either an opposing carrier or a playable loose ball within 10 blocks when
        // pressed; tickCamouflage looks again every tick.
        if (carrierNear(player, 10.0) == null && looseBall(player, 10.0) == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhuma bola perto pra caçar.")), true);
            return false;
        }
        // Sequence without a ball, so the tick loop's possession check never ends it; 14 ticks
        // with matching tackle immunity.
        begin(player, AbilityLoadout.AbilityId.RN_CAMOUFLAGE, 14, "rn_camouflage", null);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 14);
        return true;
    }

    private static void tickCamouflage(ServerPlayer player, Seq s) {
        int t = s.tick;
        // Every 5 ticks (5 and 10) a style 24 burst and a quiet sound mark the hunt.
        if (t % 5 == 0) {
            fx(player, 24, AbilityLoadout.AbilityId.RN_CAMOUFLAGE, player.m_20182_());
            sound(player, SoundEvents.f_11893_, 0.4f, 1.8f);
        }
        // Targets are looked up again each tick; a carrier takes priority over a loose ball, and
        // losing both ends the sequence.
        ServerPlayer carrier = carrierNear(player, 10.0);
        SoccerBallEntity loose = looseBall(player, 10.0);
        Vec3 goal = carrier != null ? carrier.m_20182_()
                : (loose != null ? loose.m_20182_() : null);
        if (goal == null) {
            end(player);
            return;
        }
        Vec3 to = goal.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Within 1.8 blocks of the carrier the steal is attempted once and the sequence ends,
        // whether or not steal() succeeds.
        if (carrier != null && to.m_82553_() < 1.8) {
            steal(player, carrier, "§5§lCAMOUFLAGE!");
            end(player);
            return;
        }
        // A loose ball is claimed from closer, within 1.5, and only when no carrier is in range.
        if (loose != null && carrier == null && to.m_82553_() < 1.5) {
            BallPossessionManager.forceClaim(player, loose);
            end(player);
            return;
        }
        // Burst rhythm by tick modulo 5: remainders 0 to 2 push at 1.05 and 3 to 4 at 0.35.
        // Example: ticks 5, 6, 7 are fast and ticks 8, 9 slow.
        double spur = (t % 5) < 3 ? 1.05 : 0.35;
        push(player, to.m_82541_().m_82490_(spur));
    }

    // REO CROSS ELASTICO
    private static boolean crossElastico(ServerPlayer player, int direction) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Seq s = begin(player, AbilityLoadout.AbilityId.RN_CROSS_ELASTICO, 10, "rn_cross_elastico", ball);
        s.sign = direction != 0 ? (direction > 0 ? 1 : -1) : freerSide(player, s.fwd);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 13);
        return true;
    }

    private static void tickCrossElastico(ServerPlayer player, Seq s) {
        int t = s.tick;
        // cutback
        if (t <= 3) {
            // Ticks 1 to 3 are the cutback, a small push of 0.18 toward the side opposite sign.
            push(player, s.side.m_82490_(-s.sign * 0.18));
        } else if (t == 4) {
            // Tick 4 is the only break window: one 75% roll for each opponent within 3.6 in front.
            for (ServerPlayer o : opponentsInFront(player, s.fwd, 3.6)) {
                breakOnce(player, o, s, 0.75f);
            }
            fx(player, 24, s.id, player.m_20182_());
            sound(player, SoundEvents.f_12317_, 1.0f, 1.5f);
        }
        // From tick 4 to 10 the push is a 45-degree diagonal of 0.55 forward plus 0.55 toward the
        // sign side, about 0.78 in total.
        if (t >= 4) {
            // cross: corre e corta entre os marcadores
            push(player, s.fwd.m_82490_(0.55).m_82549_(s.side.m_82490_(s.sign * 0.55)));
        }
    }

    // CHIGIRI SPEEDSTER
    private static boolean speedster(ServerPlayer player) {
        // 80 ticks of boost; the expiry callback in onServerTick removes the modifier.
        SPEEDSTER.put(player.m_20148_(), 80);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Removing first keeps a second activation from adding a second modifier with the same
            // id.
            speed.m_22120_(SPEEDSTER_MOD);
            // MULTIPLY_TOTAL with 0.35 multiplies the final value by 1.35.
            speed.m_22118_(new AttributeModifier(SPEEDSTER_MOD, "redkey_nel_chigiri_speedster",
                    0.35, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        com.zenrolio.bluelocksoccer.anim.PlayerAnims.playFullBody(player,
                com.zenrolio.bluelocksoccer.anim.PlayerAnims.id("cn_speedster"), 10);
        fx(player, 25, AbilityLoadout.AbilityId.CN_SPEEDSTER, player.m_20182_());
        sound(player, SoundEvents.f_11886_, 0.5f, 1.9f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                "§c§lHIGH-SPEED SPEEDSTER"), true);
        return true;
    }

    // CHIGIRI PARKOUR SHOT
    private static boolean parkourShot(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        // Needs the nearest opponent within 4.8 in front, the one to vault over; without one there
        // is no cooldown and no sequence.
        ServerPlayer rival = opponentsInFront(player, flatLook(player), 4.8).stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player))).orElse(null);
        if (rival == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de um marcador perto na frente.")), true);
            return false;
        }
        // 12 ticks; the rival is stored so tickParkour can lunge him on tick 4.
        Seq s = begin(player, AbilityLoadout.AbilityId.CN_PARKOUR_SHOT, 12, "cn_parkour_shot", ball);
        s.target = rival;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 16);
        // pequeno salto pra frente pra passar por cima do rival
        player.m_20334_(s.fwd.f_82479_ * 0.25, 0.48, s.fwd.f_82481_ * 0.25);
        // Sets the flag that follows every velocity write in this class.
        player.f_19864_ = true;
        return true;
    }

    private static void tickParkour(ServerPlayer player, Seq s) {
        int t = s.tick;
        // bola sobe com o jogador
        double blend = Math.min(1.0, t / 6.0);
        // Ball height over the player's feet: blend reaches 1 at tick 6, and lift = 0.4 +
        // 0.8*sin(blend*0.6*pi). Example: t=3 gives 0.4 + 0.8*sin(0.3*pi), about 1.05; from t=6 on
        // it stays near 1.16.
        double lift = 0.4 + 0.8 * Math.sin(blend * Math.PI * 0.6);
        // The ball is held 0.8 ahead in the start look direction while rising.
        s.ball.setAirPose(player, s.fwd.m_82490_(0.8).m_82520_(0, lift, 0));
        // Halfway through the hop the rival is lunged toward the player.
        if (t == 4 && s.target != null) {
            lunge(player, s.target);
        }
        // On tick 12 the sequence ends and the ball is kicked in the start direction with force
        // 2.0 and pitch -2. CN_PARKOUR_SHOT is left out of the automatic length removal in
        // onServerTick.
        if (t >= s.length) {
            end(player);
            kick(player, s.ball, AbilityLoadout.AbilityId.CN_PARKOUR_SHOT, 2.0f, -2.0f, s.fwd, null);
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c§lPARKOUR SHOT!"), true);
        }
    }

    // CHIGIRI PANTHER ILLUSION (2 cargas)
    private static boolean pantherIllusion(ServerPlayer player) {
        // Uses whatever ball the player controls, possibly null. CN_PANTHER_ILLUSION is excluded
        // from the tick loop's possession check, so losing the ball does not cut the 7-tick dash
        // driven in onServerTick.
        begin(player, AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION, 7, "cn_panther_illusion",
                BallPossessionManager.getControlledBall(player.m_20148_()));
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 9);
        fx(player, 24, AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION, player.m_20182_());
        sound(player, SoundEvents.f_11789_, 0.6f, 0.8f);
        return true;
    }

    // YUKIMIYA LABOBA STEP
    private static boolean laboba(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        begin(player, AbilityLoadout.AbilityId.YN_LABOBA, 14, "yn_laboba", ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 16);
        return true;
    }

    private static void tickLaboba(ServerPlayer player, Seq s) {
        int t = s.tick;
        // primeiros ticks: recua com a bola atrás; depois arranca pra frente
        if (t <= 4) {
            // Ticks 1 to 4 step back at 0.12 with the ball held 0.15 behind and slightly raised,
            // so the whole feint moves backwards.
            push(player, s.fwd.m_82490_(-0.12));
            if (s.ball != null) {
                s.ball.setCarryPose(player, s.fwd.m_82490_(-0.15).m_82520_(0, 0.05, 0));
            }
            return;
        }
        // Tick 5 marks the burst forward with FX and a sound.
        if (t == 5) {
            fx(player, 24, s.id, player.m_20182_());
            sound(player, SoundEvents.f_12517_, 0.7f, 1.6f);
        }
        // Ticks 5 to 14 push forward at 1.0, and each opponent within 2.2 gets one 60% roll.
        push(player, s.fwd.m_82490_(1.0));
        for (ServerPlayer o : opponents(player, 2.2)) {
            breakOnce(player, o, s, 0.6f);
        }
    }

    // YUKIMIYA LAST VISION (rota passando pelos marcadores mais próximos,
    // breaks em sequência por proximidade)
    private static boolean lastVision(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // Defenders within 13 in front, nearest first by squared distance.
        List<ServerPlayer> defenders = new ArrayList<>(opponentsInFront(player, fwd, 13.0));
        defenders.sort(Comparator.comparingDouble(o -> o.m_20280_(player)));
        // 44-tick sequence; tickLastVision waits 10 of those ticks before moving.
        Seq s = begin(player, AbilityLoadout.AbilityId.YN_LAST_VISION, 44, "yn_last_vision", ball);
        Vec3 from = player.m_20182_();
        int side = 1;
        // Up to three waypoints, each 1.5 to one side of a defender and 0.6 past him, alternating
        // sides. Example: fwd (0,0,1), side (-1,0,0), first defender at the origin gives
        // (-1.5,0,0.6); the second is offset +1.5 instead.
        for (int i = 0; i < Math.min(3, defenders.size()); i++) {
            ServerPlayer d = defenders.get(i);
            Vec3 by = d.m_20182_().m_82549_(s.side.m_82490_(side * 1.5)).m_82549_(fwd.m_82490_(0.6));
            s.path.add(by);
            side = -side;
            from = by;
        }
        // With no defenders in front, from is still the player's position and three zigzag points
        // are made at 3, 6 and 9 blocks ahead, offset +1.4, -1.4, +1.4 along side.
        if (s.path.isEmpty()) {
            // sem marcadores na frente: corta pra frente de qualquer jeito
            for (int i = 1; i <= 3; i++) {
                s.path.add(from.m_82549_(fwd.m_82490_(i * 3.0)).m_82549_(s.side.m_82490_((i % 2 == 0 ? -1 : 1) * 1.4)));
            }
        }
        // An exit point 2.5 past the last waypoint, so the run finishes beyond the final defender.
        s.path.add(s.path.get(s.path.size() - 1).m_82549_(fwd.m_82490_(2.5)));
        // 46 ticks of immunity, covering the 44-tick sequence.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 46);
        // Every opponent within 10 in any direction is slowed for 14 ticks at amplifier 3,
        // covering most of the 10-tick pause.
        for (ServerPlayer o : opponents(player, 10.0)) {
            o.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, 3, false, false, true));
        }
        for (Vec3 p : s.path) {
            fx(player, 26, AbilityLoadout.AbilityId.YN_LAST_VISION, p);
        }
        sound(player, SoundEvents.f_11737_, 1.0f, 0.6f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§9\"Sai da frente. Meu tempo tá acabando.\"")), true);
        return true;
    }

    private static void tickLastVision(ServerPlayer player, Seq s) {
        int t = s.tick;
        // The first 9 handler ticks (1 to 9) cut horizontal speed to 30% each tick and keep
        // vertical motion, then movement starts on tick 10.
        if (t < 10) {
            // freia enquanto lê a jogada
            player.m_20256_(player.m_20184_().m_82542_(0.3, 1.0, 0.3));
            return;
        }
        // Running out of waypoints ends the sequence before its 44-tick length.
        if (s.pathIndex >= s.path.size()) {
            end(player);
            return;
        }
        // Only horizontal distance counts, so height differences do not stop the player from
        // reaching a point.
        Vec3 goal = s.path.get(s.pathIndex);
        Vec3 to = goal.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // A waypoint is passed when within 0.9, or after 10 ticks of trying; thanks to
        // short-circuit evaluation pathTicks only grows while not yet close. Each step returns
        // without pushing. Four waypoints timing out would need 10 + 4*10 = 50 ticks, more than
        // 44, so the length limit can cut the route short.
        if (to.m_82553_() < 0.9 || ++s.pathTicks > 9) {
            s.pathIndex++;
            s.pathTicks = 0;
            fx(player, 24, s.id, player.m_20182_());
            sound(player, SoundEvents.f_12317_, 0.8f, 1.6f);
            return;
        }
        // Push toward the waypoint at 0.95, then one 75% roll for each opponent within 2.0.
        push(player, to.m_82541_().m_82490_(0.95));
        for (ServerPlayer o : opponents(player, 2.0)) {
            breakOnce(player, o, s, 0.75f);
        }
    }

    // YUKIMIYA GOAL IN TIME
    private static boolean goalInTime(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        // imunidade até o contato.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 16);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§9\"Eu vejo... o meu melhor ângulo.\"")), true);
        // Contact on tick 14 with force 2.15 and pitch offset -2. The 16 bend ticks make shot()
        // curve the ball toward the goal corner.
        return shot(player, AbilityLoadout.AbilityId.YN_GOAL_IN_TIME, "yn_goal_in_time", 14,
                ball, 2.15f, -2.0f, 0.0, 16, "corner", Lang.tr("§9§lGOAL IN TIME!"));
    }

    // BRN STEALTH KILL
    private static boolean stealthKill(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // The rival in front within 6.5 is only a precondition; he is not used after the check.
        ServerPlayer rival = opponentsInFront(player, fwd, 6.5).stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player))).orElse(null);
        if (rival == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de um marcador na sua frente.")), true);
            return false;
        }
        // chute aberto em -30° que curva pro canto.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 12);
        // Opening of -30 degrees, so the ball leaves rotated toward the negative side and then
        // bends to the corner over 18 ticks.
        return shot(player, AbilityLoadout.AbilityId.BRN_STEALTH_KILL, "brn_stealth_kill", 9,
                ball, 2.15f, -2.0f, -30.0, 18, "corner", "§4§lSTEALTH KILL!");
    }

    // BRN TYRANT PATH
    private static boolean tyrantPath(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        begin(player, AbilityLoadout.AbilityId.BRN_TYRANT_PATH, 18, "brn_tyrant_path", ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 20);
        fx(player, 24, AbilityLoadout.AbilityId.BRN_TYRANT_PATH, player.m_20182_());
        sound(player, SoundEvents.f_12363_, 0.6f, 1.2f);
        return true;
    }

    private static void tickTyrant(ServerPlayer player, Seq s) {
        int t = s.tick;
        // corre reto com a bola grudada; qualquer marcador no caminho é empurrado pro lado
        double weave = Math.sin(t * 0.6) * 0.18;
        // Forward 0.85 with a weave of sin(t*0.6)*0.18 sideways. Example: t=3 gives sin(1.8),
        // about 0.97, so about 0.175 to the side.
        push(player, s.fwd.m_82490_(0.85).m_82549_(s.side.m_82490_(weave)));
        for (ServerPlayer o : opponents(player, 1.8)) {
            // add() is true only the first time, so each opponent is shoved once per run.
            if (s.hit.add(o.m_20148_())) {
                Vec3 away = o.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                // The shove follows the side the opponent is already on, relative to side, so he
                // is cleared out of the lane; ties at 0 go to +side.
                double sideOf = away.m_82526_(s.side) >= 0 ? 1.0 : -1.0;
                Vec3 shove = s.side.m_82490_(sideOf * 0.65);
                o.m_20334_(shove.f_82479_, 0.22, shove.f_82481_);
                o.f_19864_ = true;
                // 50% break chance with 30 as the last argument, against 32 in breakOnce.
                AnkleBreak.tryBreak(player, o, 0.5f, 30);
                fx(player, 27, s.id, o.m_20182_().m_82520_(0, 1.0, 0));
                sound(player, SoundEvents.f_12314_, 1.0f, 0.8f);
            }
        }
        // Trail FX every 5 ticks.
        if (t % 5 == 0) {
            fx(player, 24, s.id, player.m_20182_());
        }
    }

    // BRN DOUBLE NUTMEG
    private static boolean doubleNutmeg(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // Opponents within 8 in front, sorted nearest first.
        List<ServerPlayer> targets = new ArrayList<>(opponentsInFront(player, fwd, 8.0));
        targets.sort(Comparator.comparingDouble(o -> o.m_20280_(player)));
        if (targets.isEmpty()) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de marcador na frente pra dar a caneta.")), true);
            return false;
        }
        Seq s = begin(player, AbilityLoadout.AbilityId.BRN_DOUBLE_NUTMEG, 26, "brn_double_nutmeg", ball);
        // caminho por dentro das pernas dos 2 marcadores mais próximos
        int side = 1;
        // One waypoint for each of the two nearest, 0.9 to alternating sides and 1.0 beyond them;
        // with a single defender the path has one point.
        for (int i = 0; i < Math.min(2, targets.size()); i++) {
            ServerPlayer d = targets.get(i);
            s.path.add(d.m_20182_().m_82549_(s.side.m_82490_(side * 0.9)).m_82549_(fwd.m_82490_(1.0)));
            side = -side;
        }
        s.target = targets.get(0);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 28);
        return true;
    }

    private static void tickDoubleNutmeg(ServerPlayer player, Seq s) {
        // The sequence ends once every waypoint is passed, before the 26-tick limit if the route
        // goes fast.
        if (s.pathIndex >= s.path.size()) {
            end(player);
            return;
        }
        Vec3 goal = s.path.get(s.pathIndex);
        Vec3 to = goal.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        if (s.ball != null) {
            s.ball.setCarryPose(player, s.fwd.m_82490_(0.9).m_82520_(0, 0.02, 0));
        }
        // Arrival is within 0.9, or after 12 ticks on the waypoint; pathTicks only grows while not
        // yet close.
        if (to.m_82553_() < 0.9 || ++s.pathTicks > 11) {
            // chegou no ponto: caneta no marcador mais próximo ainda não atingido
            List<ServerPlayer> near = opponents(player, 2.4);
            // On arrival the nearest opponent within 2.4 not yet hit gets a certain ankle break
            // (apply, 35); the loop stops after one, even if others are near.
            near.sort(Comparator.comparingDouble(o -> o.m_20280_(player)));
            for (ServerPlayer o : near) {
                if (s.hit.add(o.m_20148_())) {
                    AnkleBreak.apply(player, o, 35);
                    fx(player, 27, s.id, o.m_20182_().m_82520_(0, 0.4, 0));
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§4§lCANETA!")), true);
                    break;
                }
            }
            s.pathIndex++;
            s.pathTicks = 0;
            return;
        }
        // Steady 0.7 push toward the waypoint; the ball stays posed 0.9 ahead throughout.
        push(player, to.m_82541_().m_82490_(0.7));
    }

    // KURONA SHARK STEAL
    private static boolean sharkSteal(ServerPlayer player) {
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Shark Steal é sem a bola.")), true);
            return false;
        }
        // Needs an opponent with the ball within 9.5; tickChase then chases him at 1.0 per tick.
        ServerPlayer carrier = carrierNear(player, 9.5);
        if (carrier == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum adversário com a bola perto.")), true);
            return false;
        }
        // No ball on the sequence, so possession checks do not apply until the steal.
        Seq s = begin(player, AbilityLoadout.AbilityId.KU_SHARK_STEAL, 12, "ku_shark_steal", null);
        s.target = carrier;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 12);
        fx(player, 24, AbilityLoadout.AbilityId.KU_SHARK_STEAL, player.m_20182_());
        return true;
    }

    // KURONA BAIT DRIBBLE
    private static boolean baitDribble(ServerPlayer player, int direction) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Seq s = begin(player, AbilityLoadout.AbilityId.KU_BAIT_DRIBBLE, 13, "ku_bait_dribble", ball);
        // Unlike the roulette, a zero direction defaults to +1 instead of calling freerSide.
        s.sign = direction != 0 ? (direction > 0 ? 1 : -1) : 1;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 15);
        return true;
    }

    private static void tickZigzag(ServerPlayer player, Seq s, int every, double lateral,
                                   double forward, float chance) {
        int t = s.tick;
        // Every 'every' ticks the zigzag changes leg. With every = 4: ticks 1 to 3 are leg 0
        // toward +sign, ticks 4 to 7 leg 1 toward -sign, and ticks 8 to 11 leg 0 again.
        int leg = t / every;
        double side = (leg % 2 == 0 ? 1 : -1) * s.sign;
        push(player, s.fwd.m_82490_(forward).m_82549_(s.side.m_82490_(side * lateral)));
        // Each new leg gets FX and a sound whose pitch rises 0.1 per leg.
        if (t % every == 0) {
            fx(player, 24, s.id, player.m_20182_());
            sound(player, SoundEvents.f_12317_, 0.6f, 1.5f + leg * 0.1f);
        }
        // Break rolls run every tick, but breakOnce limits each opponent to one roll.
        for (ServerPlayer o : opponents(player, 2.3)) {
            breakOnce(player, o, s, chance);
        }
    }

    // KURONA PLANETARY HOTLINE (buff de chute do companheiro via HOTLINE)
    private static boolean planetaryHotline(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // Lowest score is the largest raw projection on the look, so the mate farthest ahead wins.
        // Example: mates 20 and 5 blocks ahead score -20 and -5, and the first gets the pass.
        ServerPlayer mate = teammate(player, 32.0,
                m -> -m.m_20182_().m_82546_(player.m_20182_()).m_82526_(fwd));
        if (mate == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum companheiro pra ligar a linha.")), true);
            return false;
        }
        fx(player, 26, AbilityLoadout.AbilityId.KU_PLANETARY_HOTLINE, mate.m_20182_());
        // Contact on tick 4; the result of at() is the ability's success.
        return AbilityTimeline.at(player, "ku_planetary_hotline", 4,
                () -> AbilityActionGuard.canTouch(player, ball, 3.20),
                () -> {
                    ball.kickWithHoming(player, mate.m_20148_(), 60, 1.30f,
                            particle(AbilityLoadout.AbilityId.KU_PLANETARY_HOTLINE));
                    BallPossessionManager.releaseBall(player);
                    // The 100-tick buff goes to the receiver, not the passer; kickBonus consumes
                    // it on the receiver's next kick.
                    HOTLINE.put(mate.m_20148_(), 100);
                    fx(player, 23, AbilityLoadout.AbilityId.KU_PLANETARY_HOTLINE, ball.m_20182_());
                    sound(player, SoundEvents.f_11736_, 0.8f, 1.8f);
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "§b§lPLANETARY HOTLINE!"), true);
                    mate.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr(
                            "§bHotline do Kurona: seu próximo chute sai mais forte (5s).")), true);
                });
    }

    // IGARASHI MALICIA
    private static boolean malicia(ServerPlayer player) {
        // Nearest opponent within 5.5 in front; he does not need to have the ball.
        ServerPlayer rival = opponentsInFront(player, flatLook(player), 5.5).stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player))).orElse(null);
        if (rival == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de um adversário perto na frente.")), true);
            return false;
        }
        // 12-tick sequence without a ball.
        Seq s = begin(player, AbilityLoadout.AbilityId.IG_MALICIA, 12, "ig_malicia", null);
        s.target = rival;
        return true;
    }

    private static void tickMalicia(ServerPlayer player, Seq s) {
        ServerPlayer rival = s.target;
        // Ends quietly if the rival is gone or fails m_6084_().
        if (rival == null || !rival.m_6084_()) {
            end(player);
            return;
        }
        Vec3 to = rival.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Approach while farther than 1.4 and before tick 9: speed 0.3 on ticks 1 to 4, 0.7 on
        // ticks 5 to 8.
        if (to.m_82553_() > 1.4 && s.tick < 9) {
            push(player, to.m_82541_().m_82490_(s.tick < 5 ? 0.3 : 0.7));
            return;
        }
        // From here the sequence ends and the contact runs at once, including on tick 9 when the
        // rival was never reached.
        end(player);
        // When the two are in the same spot the normalized vector is unusable, so the start look
        // is used as the push direction.
        Vec3 dir = to.m_82556_() > 0.0001 ? to.m_82541_() : s.fwd;
        // empurra o rival pra longe e o Igarashi recua no contato
        rival.m_20334_(dir.f_82479_ * 0.8, 0.30, dir.f_82481_ * 0.8);
        // The rival is thrown 0.8 away and 0.30 up, and the player recoils 0.45 backward.
        rival.f_19864_ = true;
        player.m_20334_(-dir.f_82479_ * 0.45, 0.20, -dir.f_82481_ * 0.45);
        player.f_19864_ = true;
        // The rival is slowed for 24 ticks at amplifier 2, whether or not he had the ball.
        rival.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 2, false, false, true));
        // o rival solta a bola, salvo contra-habilidades ou imunidade
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(rival.m_20148_());
        // The counter hooks are only called if the rival holds a ball, and the first one returning
        // true stops the release; rival immunity also keeps the ball.
        if (ball != null && !MonsterCounterAbility.onTackleAttempt(rival, player)
                && !RinAwakening.onTackleAttempt(rival, player)
                && !NelRinAbilities.onTackleAttempt(rival, player)
                && !BallPossessionManager.isImmune(rival.m_20148_())) {
            BallPossessionManager.releaseBall(rival);
            // The freed ball pops up 0.35 with a small push along the contact direction.
            ball.m_20334_(dir.f_82479_ * 0.15, 0.35, dir.f_82481_ * 0.15);
            ball.f_19812_ = true;
        }
        fx(player, 27, AbilityLoadout.AbilityId.IG_MALICIA, rival.m_20182_().m_82520_(0, 1.0, 0).m_82546_(dir.m_82490_(0.6)));
        sound(player, SoundEvents.f_12314_, 1.4f, 0.6f);
        sound(player, SoundEvents.f_11699_, 0.8f, 1.4f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6§lMALICIA!"), true);
    }

    // IGARASHI MONK'S PASS
    private static boolean monkPass(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // Lowest score wins: distance minus 8 times the forward dot. Example: a mate 10 ahead
        // scores 2 and one 4 behind scores 12, so forward mates win.
        ServerPlayer mate = teammate(player, 30.0, m -> m.m_20182_().m_82554_(player.m_20182_())
                - 8.0 * m.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82526_(fwd));
        if (mate == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum companheiro perto.")), true);
            return false;
        }
        // A 0.55 step forward before the touch, so the 3.40 guard below is wider than the 3.20
        // used by other passes.
        push(player, fwd.m_82490_(0.55));
        // imunidade curta até o toque.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 9);
        // Contact on tick 6, with 9 ticks of immunity covering it.
        return AbilityTimeline.at(player, "ig_monk_pass", 6,
                () -> AbilityActionGuard.canTouch(player, ball, 3.40),
                () -> {
                    ball.kickWithHoming(player, mate.m_20148_(), 70, 1.0f,
                            particle(AbilityLoadout.AbilityId.IG_MONK_PASS));
                    // After the homing kick, horizontal speed is cut to 80% and vertical speed is
                    // raised to at least 0 and then by 0.5, turning the pass into a lob.
                    Vec3 v = ball.m_20184_();
                    ball.m_20334_(v.f_82479_ * 0.8,
                            Math.max(v.f_82480_, 0.0) + 0.5, v.f_82481_ * 0.8);
                    BallPossessionManager.releaseBall(player);
                    fx(player, 23, AbilityLoadout.AbilityId.IG_MONK_PASS, ball.m_20182_());
                    sound(player, SoundEvents.f_12316_, 0.9f, 1.3f);
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6Monk Pass!"), true);
                });
    }

    // IGARASHI DHARMA'S CHAINS
    private static boolean dharmaChains(ServerPlayer player) {
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Dharma Chains é sem a bola.")), true);
            return false;
        }
        // Needs an opponent carrier within 10; tickChase chases at 1.0 with the hop enabled.
        ServerPlayer carrier = carrierNear(player, 10.0);
        if (carrier == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum adversário com a bola perto.")), true);
            return false;
        }
        Seq s = begin(player, AbilityLoadout.AbilityId.IG_DHARMA_CHAINS, 14, "ig_dharma_chains", null);
        s.target = carrier;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 14);
        return true;
    }

    private static void tickChase(ServerPlayer player, Seq s, double speed, boolean unlevel) {
        ServerPlayer target = s.target;
        // The chase ends if the target is gone, fails m_6084_(), or no longer controls a ball,
        // such as after passing it.
        if (target == null || !target.m_6084_()
                || BallPossessionManager.getControlledBall(target.m_20148_()) == null) {
            end(player);
            return;
        }
        Vec3 to = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Contact under 1.9 ends the sequence before any steal, so a failed steal does not retry.
        if (to.m_82553_() < 1.9) {
            end(player);
            Vec3 dir = to.m_82556_() > 0.0001 ? to.m_82541_() : s.fwd;
            // Only Dharma Chains passes unlevel = true, adding a small hop of 0.4 up toward the
            // target.
            if (unlevel) {
                player.m_20334_(dir.f_82479_ * 0.2, 0.4, dir.f_82481_ * 0.2);
                player.f_19864_ = true;
            }
            // The message depends on which of the two chase abilities is running.
            if (steal(player, target, s.id == AbilityLoadout.AbilityId.KU_SHARK_STEAL
                    ? "§b§lSHARK STEAL!" : Lang.tr("§6§lDHARMA CHAINS! §r§6\"Amém!\""))) {
                // After a steal, Shark Steal knocks the victim along dir; Dharma Chains instead
                // applies two 50-tick effects.
                if (s.id == AbilityLoadout.AbilityId.KU_SHARK_STEAL) {
                    target.m_20334_(dir.f_82479_ * 0.7, 0.25, dir.f_82481_ * 0.7);
                    target.f_19864_ = true;
                } else {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 3, false, false, true));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 50, 1, false, false, true));
                    target.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§6\"Te peguei!\"")), true);
                }
                fx(player, 27, s.id, target.m_20182_().m_82520_(0, 1.0, 0));
            }
            return;
        }
        // Pursuit push at the given speed, with FX every 4 ticks.
        push(player, to.m_82541_().m_82490_(speed));
        if (s.tick % 4 == 0) {
            fx(player, 24, s.id, player.m_20182_());
        }
    }

    // NEO HIORI COLD LOGIC
    private static boolean coldLogic(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        begin(player, AbilityLoadout.AbilityId.HN_COLD_LOGIC, 15, "hn_cold_logic", ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 17);
        return true;
    }

    private static void tickColdLogic(ServerPlayer player, Seq s) {
        int t = s.tick;
        // frente, corte pra um lado, corte pro outro e arranque
        Vec3 v;
        // Four phases by tick: 1 to 3 forward 0.4, 4 to 7 cut to +side at 0.58, 8 to 10 cut to
        // -side at 0.62, and 11 onward a 0.72 burst forward.
        if (t <= 3) {
            v = s.fwd.m_82490_(0.4);
        } else if (t <= 7) {
            v = s.side.m_82490_(0.58).m_82549_(s.fwd.m_82490_(0.12));
        } else if (t <= 10) {
            v = s.side.m_82490_(-0.62).m_82549_(s.fwd.m_82490_(0.12));
        } else {
            v = s.fwd.m_82490_(0.72);
        }
        push(player, v);
        // FX and sound mark the first tick of each later phase.
        if (t == 4 || t == 8 || t == 11) {
            fx(player, 24, s.id, player.m_20182_());
            sound(player, SoundEvents.f_11985_, 0.6f, 1.6f);
        }
        // A 50% roll for each opponent within 2.3, once each for the whole 15 ticks.
        for (ServerPlayer o : opponents(player, 2.3)) {
            breakOnce(player, o, s, 0.5f);
        }
    }

    // NEO HIORI BELOW ZERO PASS
    private static boolean belowZero(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // Lowest score wins: the forward dot times -10 plus a tenth of the distance, so direction
        // dominates. Example: a mate straight ahead at 30 scores -10 + 3 = -7; one 45 degrees off
        // at 10 scores about -7.07 + 1 = -6.07, so the first is chosen.
        ServerPlayer mate = teammate(player, 40.0, m -> -m.m_20182_()
                .m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82526_(fwd) * 10.0
                + m.m_20182_().m_82554_(player.m_20182_()) * 0.1);
        if (mate == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum companheiro até 40 blocos.")), true);
            return false;
        }
        // Landing marker: the mate's position plus 10 times his current horizontal velocity. It is
        // only used for the FX at kick time.
        Vec3 land = mate.m_20182_().m_82549_(mate.m_20184_().m_82542_(1, 0, 1).m_82490_(10.0));
        // Contact on tick 5; the homing pass uses the arguments 80 and 1.35.
        return AbilityTimeline.at(player, "hn_below_zero", 5,
                () -> AbilityActionGuard.canTouch(player, ball, 3.20),
                () -> {
                    ball.kickWithHoming(player, mate.m_20148_(), 80, 1.35f,
                            particle(AbilityLoadout.AbilityId.HN_BELOW_ZERO));
                    BallPossessionManager.releaseBall(player);
                    fx(player, 26, AbilityLoadout.AbilityId.HN_BELOW_ZERO, land);
                    fx(player, 23, AbilityLoadout.AbilityId.HN_BELOW_ZERO, ball.m_20182_());
                    sound(player, SoundEvents.f_276532_, 1.0f, 1.6f);
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "§b§lBELOW ZERO PASS!"), true);
                });
    }

    // NEO HIORI NO LOOK PASS
    private static boolean noLook(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        Vec3 fwd = flatLook(player);
        // Lowest score wins: a tenth of the distance, plus 6 when the mate is within about 45
        // degrees of the look (dot above 0.7). Example: a mate 10 ahead scores 7 and one 30 to the
        // side scores 3, so the pass goes away from the look.
        ServerPlayer mate = teammate(player, 40.0, m -> {
            double d = m.m_20182_().m_82554_(player.m_20182_());
            double dot = m.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                    .m_82541_().m_82526_(fwd);
            // Distance only separates mates that get the same penalty.
            return d * 0.1 + (dot > 0.7 ? 6 : 0);
        });
        if (mate == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum companheiro até 40 blocos.")), true);
            return false;
        }
        // Distance at the press, used at contact for the auto-dominate block of min(90, dist*1.2 +
        // 25) ticks. Example: a mate 20 blocks away gives 49 ticks.
        double dist = mate.m_20270_(player);
        return AbilityTimeline.at(player, "hn_no_look", 4,
                () -> AbilityActionGuard.canTouch(player, ball, 3.20),
                () -> {
                    ball.kickWithHoming(player, mate.m_20148_(), 80, 1.25f,
                            particle(AbilityLoadout.AbilityId.HN_NO_LOOK));
                    BallPossessionManager.releaseBall(player);
                    // sem auto-domínio durante o voo, proporcional à distância.
                    ball.blockAutoDominate((int) Math.min(90, dist * 1.2 + 25));
                    fx(player, 23, AbilityLoadout.AbilityId.HN_NO_LOOK, ball.m_20182_());
                    sound(player, SoundEvents.f_12318_, 1.0f, 1.7f);
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "§b§lNO LOOK PASS!"), true);
                    mate.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr(
                            "§bNo Look Pass do Hiori: chute de primeira ou domine na tecla.")), true);
                });
    }

    // ARYU SILK LEGS
    private static boolean silkLegs(ServerPlayer player) {
        Vec3 fwd = flatLook(player);
        // Entity query in a box grown by 4.6, then an exact 4.4-block limit and a forward dot
        // above 0.3, about 72 degrees either side; the nearest carrier wins.
        ServerPlayer carrier = player.m_284548_().m_6443_(ServerPlayer.class,
                        player.m_20191_().m_82400_(4.6), o -> o != player && o.m_6084_() && !o.m_5833_()
                                && !TeamManager.isSameTeam(player, o)
                                && BallPossessionManager.getControlledBall(o.m_20148_()) != null
                                && o.m_20270_(player) <= 4.4
                                && o.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                                .m_82541_().m_82526_(fwd) > 0.3).stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player))).orElse(null);
        // A loose ball within 4.4 is only searched when no carrier was found.
        SoccerBallEntity loose = carrier == null ? looseBall(player, 4.4) : null;
        if (carrier == null && loose == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhuma bola ao alcance das pernas (até 4 blocos na frente).")), true);
            return false;
        }
        // The guard is always true, so the touch on tick 5 always runs.
        return AbilityTimeline.at(player, "ar_silk_legs", 5, () -> true, () -> {
            // At contact the carrier must still be within 4.8, a slack of 0.4 over the selection
            // range. FX and sound play even if neither branch fires.
            if (carrier != null && carrier.m_20270_(player) <= 4.8) {
                steal(player, carrier, "§d§lSILK LEGS!");
            } else if (loose != null && !loose.isControlled() && loose.m_20270_(player) <= 4.8) {
                BallPossessionManager.forceClaim(player, loose);
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§d§lSILK LEGS!"), true);
            }
            fx(player, 27, AbilityLoadout.AbilityId.AR_SILK_LEGS,
                    player.m_20182_().m_82549_(fwd.m_82490_(2.2)).m_82520_(0, 0.4, 0));
            sound(player, SoundEvents.f_12317_, 1.0f, 1.2f);
        });
    }

    // ARYU SKY HEADER
    private static boolean skyHeader(ServerPlayer player) {
        // Needs a free, playable ball that is not on the ground per m_20096_, more than 1 block
        // above the player's feet and within 7; the nearest one is chosen.
        SoccerBallEntity ball = player.m_9236_().m_6443_(SoccerBallEntity.class,
                        player.m_20191_().m_82400_(7.0), b -> !b.isControlled() && !b.isGoalkeeperHeld()
                                && b.canBePlayedBy(player) && !b.m_20096_()
                                && b.m_20186_() > player.m_20186_() + 1.0
                                && b.m_20270_(player) <= 7.0f).stream()
                .min(Comparator.comparingDouble(b -> b.m_20280_(player))).orElse(null);
        if (ball == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de uma bola no ar perto.")), true);
            return false;
        }
        // The ball is stored but AR_SKY_HEADER is excluded from the possession check, because the
        // player does not control it yet.
        begin(player, AbilityLoadout.AbilityId.AR_SKY_HEADER, 14, "ar_sky_header", ball);
        // salto na direção da bola
        Vec3 to = ball.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Horizontal jump speed is min(0.6, 0.12 times the distance). Example: 4 blocks gives
        // 0.48, and 6 blocks would give 0.72, capped to 0.6.
        Vec3 h = to.m_82556_() > 0.0001 ? to.m_82541_().m_82490_(Math.min(0.6, to.m_82553_() * 0.12)) : Vec3.f_82478_;
        // Fixed upward speed 0.78 for the jump.
        player.m_20334_(h.f_82479_, 0.78, h.f_82481_);
        player.f_19864_ = true;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 14);
        fx(player, 24, AbilityLoadout.AbilityId.AR_SKY_HEADER, player.m_20182_());
        return true;
    }

    private static void tickSkyHeader(ServerPlayer player, Seq s) {
        SoccerBallEntity ball = s.ball;
        // The header is cancelled if the ball is removed or anyone takes control of it.
        if (ball == null || ball.m_213877_() || ball.isControlled()) {
            end(player);
            return;
        }
        // Distance is measured from m_146892_() rather than from the feet.
        double d = ball.m_20182_().m_82554_(player.m_146892_());
        // Waits while the ball is 2.3 or more away and the 14 ticks are not over.
        if (d >= 2.3 && s.tick < s.length) {
            return;
        }
        end(player);
        // On timeout the header only happens within 3.2; beyond that the sequence ends with no
        // effect.
        if (d > 3.2) {
            return;
        }
        // The claim is checked again, since forceClaim may refuse; the kick only happens if the
        // player now controls this ball.
        BallPossessionManager.forceClaim(player, ball);
        // The header goes in the current flat look with the player pitch clamped to -12 to 10.
        // Example: a pitch of 30 gives 10, and -40 gives -12.
        if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
            return;
        }
        // cabeçada na direção do olhar, com a inclinação limitada
        kick(player, ball, AbilityLoadout.AbilityId.AR_SKY_HEADER, 1.9f,
                Math.max(-12.0f, Math.min(player.m_146909_(), 10.0f)), flatLook(player), null);
        sound(player, SoundEvents.f_12346_, 1.0f, 1.4f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§d§lSKY HEADER!"), true);
    }

    // ARYU FASHIONABLE TURN
    private static boolean fashionableTurn(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        begin(player, AbilityLoadout.AbilityId.AR_FASHIONABLE_TURN, 13, "ar_fashionable_turn", ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 15);
        fx(player, 24, AbilityLoadout.AbilityId.AR_FASHIONABLE_TURN, player.m_20182_());
        return true;
    }

    private static void tickFashionable(ServerPlayer player, Seq s) {
        int t = s.tick;
        // Ticks 1 to 6: horizontal speed is cut to 30% per tick while the ball circles the player.
        if (t <= 6) {
            // giro quase parado: a bola dá uma volta em torno do jogador
            player.m_20256_(player.m_20184_().m_82542_(0.3, 1.0, 0.3));
            // Orbit radius 0.55 around the player.
            if (s.ball != null) {
                // Angle t/6 of a full turn. Example: t=3 gives pi, the ball 0.55 behind; t=6
                // brings it back in front.
                double a = t / 6.0 * Math.PI * 2.0;
                s.ball.setCarryPose(player, s.fwd.m_82490_(Math.cos(a) * 0.55)
                        .m_82549_(s.side.m_82490_(Math.sin(a) * 0.55)).m_82520_(0, 0.05, 0));
            }
            // Tick 3, with the ball behind, is the break moment: a 50% roll for each opponent
            // within 2.8.
            if (t == 3) {
                for (ServerPlayer o : opponents(player, 2.8)) {
                    breakOnce(player, o, s, 0.5f);
                }
            }
        } else {
            // From tick 7 to 13 a straight 0.7 exit.
            push(player, s.fwd.m_82490_(0.7));
        }
    }

    // === Awakenings ===

    static boolean awaken(ServerPlayer player, AbilityLoadout.AbilityId id) {
        // Package-level dispatch for awakenings; any other id returns false. No cooldown is set
        // here.
        return switch (id) {
            case BN_GINGA_MONSTER -> gingaMonster(player);
            case RN_CHAMELEON_DEFENSE -> chameleonDefense(player);
            case CN_RED_PANTHER -> redPanther(player);
            case YN_GYRO_DRIVE -> gyroDrive(player);
            case BRN_LION_SHOT -> lionShot(player);
            case IG_GENIUS_MALICIA -> geniusMalicia(player);
            case HN_HARD_FREEZE -> hardFreeze(player);
            default -> false;
        };
    }

    // BN GINGA MONSTER (rouba a bola do portador, arranca em slalom e chuta)
    private static boolean gingaMonster(ServerPlayer player) {
        // Needs an opposing carrier within 10; the ball is only attached to the sequence after the
        // steal.
        ServerPlayer carrier = carrierNear(player, 10.0);
        if (carrier == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de um adversário com a bola perto.")), true);
            return false;
        }
        // 40 ticks; once tickGinga sets s.ball, the tick loop's possession check applies, and
        // losing the ball from then on ends the move.
        Seq s = begin(player, AbilityLoadout.AbilityId.BN_GINGA_MONSTER, 40, "bn_ginga_monster", null);
        s.target = carrier;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 40);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§e\"Joga comigo mais uma vez, Monstro.\"")), true);
        fx(player, 24, s.id, player.m_20182_());
        return true;
    }

    private static void tickGinga(ServerPlayer player, Seq s) {
        // fase 1: persegue o portador até tomar a bola
        if (s.pathIndex == 0) {
            // Phase 1 (pathIndex 0) chases the target at 1.05 per tick and gives up after tick 12.
            ServerPlayer t = s.target;
            if (t == null || !t.m_6084_() || s.tick > 12) {
                end(player);
                return;
            }
            Vec3 to = t.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
            // Contact under 1.9: a successful steal adds a certain ankle break (35) and switches
            // to phase 2; a failed one ends the move.
            if (to.m_82553_() < 1.9) {
                SoccerBallEntity ball = BallPossessionManager.getControlledBall(t.m_20148_());
                if (ball != null && steal(player, t, "§e§lGINGA MONSTER!")) {
                    AnkleBreak.apply(player, t, 35);
                    s.ball = ball;
                    s.pathIndex = 1; // fase 2: arrancada
                    s.pathTicks = 0;
                    // Phase 2 uses the look at the moment of the steal, not the one at activation.
                    s.fwd = flatLook(player);
                    s.side = new Vec3(-s.fwd.f_82481_, 0, s.fwd.f_82479_);
                    return;
                }
                end(player);
                return;
            }
            push(player, to.m_82541_().m_82490_(1.05));
            return;
        }
        // fase 2: slalom pra frente por 9 ticks, quebrando quem estiver perto
        int t = ++s.pathTicks;
        // Phase 2 ticks 1 to 9: forward 0.75 with a sideways weave of sin(t*0.9)*0.3, and a 70%
        // roll for each opponent within 2.3.
        if (t <= 9) {
            // Example: t=2 gives sin(1.8)*0.3, about 0.29 toward +side.
            push(player, s.fwd.m_82490_(0.75).m_82549_(s.side.m_82490_(Math.sin(t * 0.9) * 0.3)));
            for (ServerPlayer o : opponents(player, 2.3)) {
                breakOnce(player, o, s, 0.7f);
            }
            return;
        }
        // Phase 2 from tick 10 on needs the ball reference set at the steal.
        if (s.ball == null) {
            end(player);
            return;
        }
        // a bola sobe na frente e sai o chute
        s.ball.setAirPose(player, s.fwd.m_82490_(0.8).m_82520_(0, 0.5 + 0.2 * (t - 9), 0));
        // The ball rises 0.5 + 0.2*(t-9): 0.7 at t=10 and 1.1 at t=12; on t=13 the sequence ends
        // and the shot goes out with force 2.1 and pitch -3. The steal comes by tick 12, so 13
        // more ticks fit inside 40.
        if (t >= 13) {
            end(player);
            kick(player, s.ball, AbilityLoadout.AbilityId.BN_GINGA_MONSTER, 2.1f, -3.0f, s.fwd, null);
        }
    }

    // REO CHAMELEON DEFENSE (intercepta passe/chute no ar e sai com passe ou chute)
    private static boolean chameleonDefense(ServerPlayer player) {
        // Needs a free, playable ball that is not on the ground per m_20096_, more than 0.6 above
        // the feet and within 9; the nearest one is chosen.
        SoccerBallEntity ball = player.m_9236_().m_6443_(SoccerBallEntity.class,
                        player.m_20191_().m_82400_(9.0), b -> !b.isControlled() && !b.isGoalkeeperHeld()
                                && b.canBePlayedBy(player) && !b.m_20096_()
                                && b.m_20186_() > player.m_20186_() + 0.6
                                && b.m_20270_(player) <= 9.0f).stream()
                .min(Comparator.comparingDouble(b -> b.m_20280_(player))).orElse(null);
        if (ball == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de uma bola no ar perto (passe ou chute).")), true);
            return false;
        }
        // Like the Sky Header, the ball is stored but this id is excluded from the possession
        // check.
        begin(player, AbilityLoadout.AbilityId.RN_CHAMELEON_DEFENSE, 14, "rn_chameleon_defense", ball);
        // salto na direção da bola
        Vec3 to = ball.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Horizontal leap min(0.9, 0.16 times the distance). Example: 5 blocks gives 0.8, and 9
        // gives 1.44, capped to 0.9.
        Vec3 h = to.m_82556_() > 0.0001 ? to.m_82541_().m_82490_(Math.min(0.9, to.m_82553_() * 0.16)) : Vec3.f_82478_;
        // Upward speed 0.62, lower than the header's 0.78 because the ball must only be 0.6 up
        // here.
        player.m_20334_(h.f_82479_, 0.62, h.f_82481_);
        player.f_19864_ = true;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 14);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§5\"Meu papel nessa partida? Chameleon Defense!\"")), true);
        return true;
    }

    private static void tickChameleon(ServerPlayer player, Seq s) {
        SoccerBallEntity ball = s.ball;
        // The interception is cancelled if the ball is gone or already controlled.
        if (ball == null || ball.m_213877_() || ball.isControlled()) {
            end(player);
            return;
        }
        Vec3 to = ball.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Steers toward the ball at 0.6 only while farther than 0.5 horizontally (squared 0.25),
        // which keeps tiny offsets from changing direction.
        if (to.m_82556_() > 0.25) {
            push(player, to.m_82541_().m_82490_(0.6));
        }
        // Reach is measured from a point 1.2 above the feet; the move waits until the ball is
        // within 2.6 or the 14 ticks end.
        if (ball.m_20182_().m_82554_(player.m_20182_().m_82520_(0, 1.2, 0)) > 2.6
                && s.tick < s.length) {
            return;
        }
        end(player);
        // On timeout a ball farther than 3.4 is let go, and the move ends with no effect.
        if (ball.m_20182_().m_82554_(player.m_20182_().m_82520_(0, 1.2, 0)) > 3.4) {
            return;
        }
        // forceClaim may refuse, so control is checked before the outlet.
        BallPossessionManager.forceClaim(player, ball);
        if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
            return;
        }
        // passa pro companheiro mais à frente; sem ninguém, chuta
        Vec3 fwd = flatLook(player);
        // The mate farthest ahead along the current look within 36; without one the ball is kicked
        // forward with force 1.6 and pitch -4.
        ServerPlayer mate = teammate(player, 36.0, m -> -m.m_20182_().m_82546_(player.m_20182_()).m_82526_(fwd));
        if (mate != null) {
            ball.kickWithHoming(player, mate.m_20148_(), 70, 1.25f, particle(s.id));
            BallPossessionManager.releaseBall(player);
            fx(player, 23, s.id, ball.m_20182_());
        } else {
            kick(player, ball, s.id, 1.6f, -4.0f, fwd, null);
        }
        sound(player, SoundEvents.f_12346_, 1.0f, 1.2f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§5§lCHAMELEON DEFENSE!"), true);
    }

    // CHIGIRI RED PANTHER SNIPER (arrancada destruindo marcadores, depois chute
    // curvado pro canto)
    private static boolean redPanther(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        begin(player, AbilityLoadout.AbilityId.CN_RED_PANTHER, 22, "cn_red_panther", ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 24);
        fx(player, 24, AbilityLoadout.AbilityId.CN_RED_PANTHER, player.m_20182_());
        sound(player, SoundEvents.f_11789_, 0.8f, 0.6f);
        return true;
    }

    private static void tickRedPanther(ServerPlayer player, Seq s) {
        int t = s.tick;
        // Ticks 1 to 11: a 1.0 charge forward, with an 80% roll for each opponent within 2.4 and
        // FX every 4 ticks.
        if (t <= 11) {
            // avança destruindo marcadores
            push(player, s.fwd.m_82490_(1.0));
            for (ServerPlayer o : opponents(player, 2.4)) {
                breakOnce(player, o, s, 0.8f);
            }
            if (t % 4 == 0) {
                fx(player, 24, s.id, player.m_20182_());
            }
            return;
        }
        // freia pra mirar
        player.m_20256_(player.m_20184_().m_82542_(0.3, 1.0, 0.3));
        // From tick 12 horizontal speed is cut to 30% per tick while aiming; the line appears
        // once, on tick 12.
        if (t == 12) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§c\"44 graus...\"")), true);
        }
        // The shot leaves on tick 18, before the 22-tick length, so the length limit never fires
        // here.
        if (t >= 18) {
            end(player);
            // curva pro canto do gol e fica imbloqueável por um tempo
            Vec3 corner = RinAwakening.goalCorner(player, s.ball);
            // The aim is the horizontal direction from the ball to the goal corner; without a
            // corner the current flat look is used.
            Vec3 aim = corner != null
                    ? corner.m_82546_(s.ball.m_20182_()).m_82542_(1, 0, 1).m_82541_()
                    : flatLook(player);
            SoccerBallEntity ball = s.ball;
            kick(player, ball, s.id, 2.3f, -2.0f, aim, null);
            // With a corner the ball also bends toward it over 12 ticks; in both cases it is
            // unblockable for 20 ticks.
            if (corner != null) {
                ball.bendTo(corner, 12);
            }
            ball.setUnblockableTicks(20);
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c§lRED PANTHER SNIPER!"), true);
        }
    }

    // YUKIMIYA GYRO DRIVE (sai aberto e, depois de alguns ticks, curva pro canto)
    private record Gyro(Vec3 target, int at) { }

    /**
     * Balls in Gyro Drive flight with their delayed second bend; keyed by entity and stepped in
     * tickFlights.
     */
    private static final Map<SoccerBallEntity, Gyro> GYROS = new HashMap<>();
    /**
     * Balls in Lion Shot flight with ticks left; entries are removed together with LION_OWNER.
     */
    private static final Map<SoccerBallEntity, Integer> LIONS = new HashMap<>();
    /**
     * Kicker of each Lion ball, used for the team filter and the FX owner.
     */
    private static final Map<SoccerBallEntity, ServerPlayer> LION_OWNER = new HashMap<>();

    private static boolean gyroDrive(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        // imunidade até o contato.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 14);
        // Direction and side are captured at the press, so the shot shape ignores camera turns
        // before contact.
        Vec3 fwd = flatLook(player);
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        // Contact on tick 10, with 14 ticks of immunity covering it.
        return AbilityTimeline.at(player, "yn_gyro_drive", 10,
                () -> AbilityActionGuard.canTouch(player, ball, 3.20),
                () -> {
                    // Leaves 28 degrees toward +side: cos 28 is about 0.883 forward and sin 28
                    // about 0.469 sideways.
                    double deg = Math.toRadians(28);
                    Vec3 out = fwd.m_82490_(Math.cos(deg)).m_82549_(side.m_82490_(Math.sin(deg)));
                    // Pitch is -3 plus the player pitch capped at 2. Example: a player pitch of 10
                    // gives -1.
                    kick(player, ball, AbilityLoadout.AbilityId.YN_GYRO_DRIVE, 2.2f,
                            -3.0f + Math.min(player.m_146909_(), 2.0f), out, null);
                    // primeira curva, abrindo pro outro lado
                    ball.bendTo(ball.m_20182_().m_82549_(fwd.m_82490_(9.0))
                            .m_82549_(side.m_82490_(-3.0)).m_82520_(0, 1.2, 0), 8);
                    // First an 8-tick bend toward a point 9 ahead and 3 to the negative side, the
                    // opposite of the opening; then GYROS schedules the turn to the corner.
                    Vec3 corner = RinAwakening.goalCorner(player, ball);
                    // Without a corner, the second bend aims 26 ahead, 2 toward +side and 1 up.
                    // With at = 8, tickFlights bends on its eighth call.
                    GYROS.put(ball, new Gyro(corner != null ? corner
                            : ball.m_20182_().m_82549_(fwd.m_82490_(26.0))
                                    .m_82549_(side.m_82490_(2.0)).m_82520_(0, 1.0, 0), 8));
                    // 12 ticks unblockable, covering the two bends.
                    ball.setUnblockableTicks(12);
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "§9§lGYRO DRIVE!"), true);
                });
    }

    // BRN LION SHOT (a bola empurra e deixa lento quem estiver no caminho)
    private static boolean lionShot(ServerPlayer player) {
        SoccerBallEntity ball = needBall(player);
        if (ball == null) {
            return false;
        }
        // imunidade até o contato.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 12);
        Vec3 fwd = flatLook(player);
        // Contact on tick 9; pitch is the player pitch capped at 2, with no downward offset.
        return AbilityTimeline.at(player, "brn_lion_shot", 9,
                () -> AbilityActionGuard.canTouch(player, ball, 3.20),
                () -> {
                    // The look from the press is used, not the look at contact.
                    kick(player, ball, AbilityLoadout.AbilityId.BRN_LION_SHOT, 2.35f,
                            Math.min(player.m_146909_(), 2.0f), fwd, null);
                    // 14 ticks of flight during which tickFlights pushes and slows opponents near
                    // the ball.
                    LIONS.put(ball, 14);
                    LION_OWNER.put(ball, player);
                    sound(player, SoundEvents.f_12363_, 1.2f, 0.8f);
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "§4§lLION SHOT!"), true);
                });
    }

    // IGARASHI GENIUS KILLING MALICIA (avança no rival mais próximo, rouba a bola e o derruba)
    private static boolean geniusMalicia(ServerPlayer player) {
        // Nearest opponent within 9 in any direction, with or without the ball.
        ServerPlayer rival = opponents(player, 9.0).stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player))).orElse(null);
        if (rival == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa de um adversário perto.")), true);
            return false;
        }
        // 16 ticks; tickGeniusMalicia gives up after tick 14.
        Seq s = begin(player, AbilityLoadout.AbilityId.IG_GENIUS_MALICIA, 16, "ig_genius_malicia", null);
        s.target = rival;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 16);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                Lang.tr("§6\"Se eu perder, viro monge pro resto da vida...\"")), true);
        return true;
    }

    private static void tickGeniusMalicia(ServerPlayer player, Seq s) {
        ServerPlayer rival = s.target;
        // The chase is limited to 14 ticks and ends if the rival is gone or fails m_6084_().
        if (rival == null || !rival.m_6084_() || s.tick > 14) {
            end(player);
            return;
        }
        Vec3 to = rival.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Charges at 1.0 while farther than 1.6 horizontally.
        if (to.m_82553_() > 1.6) {
            push(player, to.m_82541_().m_82490_(1.0));
            return;
        }
        end(player);
        // When the two overlap, the start look serves as the direction.
        Vec3 dir = to.m_82556_() > 0.0001 ? to.m_82541_() : s.fwd;
        // Hop of 0.55 toward the rival and 0.5 up.
        player.m_20334_(dir.f_82479_ * 0.55, 0.5, dir.f_82481_ * 0.55);
        player.f_19864_ = true;
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(rival.m_20148_());
        // A steal is only tried if the rival has a ball, and its result is not checked.
        if (ball != null) {
            steal(player, rival, "§6§lGENIUS KILLING MALICIA!");
        }
        // The two 50-tick effects, markDown and the fall animation reach the rival even when he
        // had no ball or a counter refused the steal.
        rival.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 5, false, false, true));
        rival.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 50, 200, false, false, false));
        // Marks the rival down for 50 ticks, the same time as the two effects.
        AnkleBreak.markDown(rival, 50);
        PlayerAnims.play(rival, PlayerAnims.id("foul_fall"), 1.0f, 1, 4, 20, false);
        fx(player, 27, s.id, rival.m_20182_().m_82520_(0, 0.6, 0));
        sound(player, SoundEvents.f_11699_, 1.2f, 0.7f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§6§l\"BUDA SEJA LOUVADO!\"")), true);
    }

    // NEO HIORI HARD FREEZE
    private static boolean hardFreeze(ServerPlayer player) {
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Hard Freeze é sem a bola.")), true);
            return false;
        }
        ServerPlayer carrier = carrierNear(player, 9.0);
        if (carrier == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Nenhum adversário com a bola perto.")), true);
            return false;
        }
        Seq s = begin(player, AbilityLoadout.AbilityId.HN_HARD_FREEZE, 20, "hn_hard_freeze", null);
        s.target = carrier;
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 20);
        return true;
    }

    private static void tickHardFreeze(ServerPlayer player, Seq s) {
        // Phase 1 (pathIndex 0) chases at 1.0 and ends after tick 11.
        if (s.pathIndex == 0) {
            ServerPlayer t = s.target;
            // Ends if the target is gone, fails m_6084_(), or the chase passes tick 11.
            if (t == null || !t.m_6084_() || s.tick > 11) {
                end(player);
                return;
            }
            Vec3 to = t.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
            // Under 1.9 a failed steal ends the move; a successful one slows the victim 30 ticks
            // at amplifier 3.
            if (to.m_82553_() < 1.9) {
                if (!steal(player, t, "§b§lHARD FREEZE!")) {
                    end(player);
                    return;
                }
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false, true));
                fx(player, 27, s.id, t.m_20182_().m_82520_(0, 1.0, 0));
                // The ball is taken from possession after the steal; from here the tick loop's
                // possession check applies, so losing it ends the move.
                s.ball = BallPossessionManager.getControlledBall(player.m_20148_());
                s.pathIndex = 1;
                s.pathTicks = 0;
                return;
            }
            push(player, to.m_82541_().m_82490_(1.0));
            return;
        }
        // fase 2: depois de 4 ticks com a bola, lança no companheiro mais à frente
        if (++s.pathTicks < 4 || s.ball == null) {
            return;
        }
        // Reached on the fourth phase-2 tick: pathTicks 1 to 3 return early, so the player holds
        // the ball for 3 ticks before the launch.
        end(player);
        Vec3 fwd = flatLook(player);
        // The mate farthest ahead along the current look within 40.
        ServerPlayer mate = teammate(player, 40.0, m -> -m.m_20182_()
                .m_82546_(player.m_20182_()).m_82526_(fwd));
        // With no mate the sequence has already ended and the player simply keeps the stolen ball.
        if (mate == null) {
            return;
        }
        s.ball.kickWithHoming(player, mate.m_20148_(), 80, 1.35f, particle(s.id));
        BallPossessionManager.releaseBall(player);
        fx(player, 26, s.id, mate.m_20182_());
        fx(player, 23, s.id, s.ball.m_20182_());
        sound(player, SoundEvents.f_11983_, 0.8f, 1.6f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§b§lCOUNTER-ATTACK!"), true);
    }

    // === Voo da bola: Gyro Drive (curva até o canto) e Lion Shot (empurra quem estiver no caminho) ===

    private static void tickFlights() {
        // Gyro Drive: depois de alguns ticks de voo, curva a bola pro alvo.
        for (Map.Entry<SoccerBallEntity, Gyro> e : List.copyOf(GYROS.entrySet())) {
            // Both loops iterate a snapshot, so removing or replacing entries while looping does
            // not disturb the iteration.
            SoccerBallEntity b = e.getKey();
            Gyro g = e.getValue();
            if (b.m_213877_() || b.isControlled()) {
                GYROS.remove(b);
                continue;
            }
            // Counts down one per call and bends when the count reaches 0. Example: Gyro(at 8)
            // becomes 7, 6, ... and bends on the eighth call; a ball that was removed or caught is
            // dropped without bending.
            int at = g.at() - 1;
            if (at <= 0) {
                b.bendTo(g.target(), 14);
                GYROS.remove(b);
            } else {
                // Gyro is an immutable record, so a new one with the lower count replaces the
                // entry.
                GYROS.put(b, new Gyro(g.target(), at));
            }
        }
        // Lion Shot: durante ~14 ticks de voo, adversários perto da bola são
        // empurrados na direção do chute e ficam lentos.
        for (Map.Entry<SoccerBallEntity, Integer> e : List.copyOf(LIONS.entrySet())) {
            SoccerBallEntity b = e.getKey();
            // Like Gyro, one tick is taken before the check, so 14 gives 13 active calls before
            // removal on the fourteenth.
            int left = e.getValue() - 1;
            ServerPlayer owner = LION_OWNER.get(b);
            // The entry is dropped when time runs out, the ball is removed or caught, or the owner
            // entry is missing.
            if (left <= 0 || b.m_213877_() || b.isControlled() || owner == null) {
                LIONS.remove(b);
                LION_OWNER.remove(b);
                continue;
            }
            LIONS.put(b, left);
            Vec3 v = b.m_20184_();
            // Every non-teammate of the kicker inside the ball's box grown by 1.4 is affected;
            // there is no hit set, so a player who stays in range is hit again each tick.
            for (ServerPlayer o2 : b.m_9236_().m_6443_(ServerPlayer.class,
                    b.m_20191_().m_82400_(1.4), x -> x != owner && x.m_6084_()
                            && !x.m_5833_() && !TeamManager.isSameTeam(owner, x))) {
                // The push follows the ball's horizontal velocity, normalized to 0.9, with 0.35
                // up.
                Vec3 push = new Vec3(v.f_82479_, 0, v.f_82481_).m_82541_().m_82490_(0.9);
                o2.m_20334_(push.f_82479_, 0.35, push.f_82481_);
                o2.f_19864_ = true;
                // 30-tick effect at amplifier 2, renewed on each tick of contact.
                o2.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false, true));
                com.zenrolio.bluelocksoccer.vfx.ShotFx.neo(owner, 27, o2.m_20182_().m_82520_(0, 1.0, 0),
                        new Vec3(v.f_82479_, 0, v.f_82481_), com.zenrolio.bluelocksoccer.ability.NeoKit.LION,
                        13637656);
            }
        }
    }

    // === Loop ===

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, on the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // No running server means nothing to look up players in.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // A snapshot of the entries is iterated because handlers call end() and begin() can
        // replace entries.
        for (Map.Entry<UUID, Seq> entry : List.copyOf(SEQS.entrySet())) {
            // The owner is resolved by UUID each tick; a logged-out player gives null.
            ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
            Seq s = entry.getValue();
            // A sequence whose player is gone, fails m_6084_() or has m_5833_() true is dropped
            // without running its handler.
            if (p == null || !p.m_6084_() || p.m_5833_()) {
                SEQS.remove(entry.getKey());
                continue;
            }
            // Ball moves must keep control of their own ball. Sky Header and Chameleon Defense
            // chase a ball they do not hold yet, and Panther Illusion may start without one.
            boolean needsBall = s.ball != null
                    && s.id != AbilityLoadout.AbilityId.AR_SKY_HEADER
                    && s.id != AbilityLoadout.AbilityId.RN_CHAMELEON_DEFENSE
                    && s.id != AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION;
            // The check runs before the tick increment, so a lost ball ends the move without one
            // more handler call.
            if (needsBall && (s.ball.m_213877_()
                    || BallPossessionManager.getControlledBall(p.m_20148_()) != s.ball)) {
                SEQS.remove(entry.getKey());
                continue;
            }
            // Incremented before dispatch, so handlers see 1 on the first tick after begin().
            s.tick++;
            switch (s.id) {
                case BN_ROULETTE -> tickRoulette(p, s);
                case BN_GINGA_MONSTER -> tickGinga(p, s);
                case RN_CAMOUFLAGE -> tickCamouflage(p, s);
                case RN_CROSS_ELASTICO -> tickCrossElastico(p, s);
                case RN_CHAMELEON_DEFENSE -> tickChameleon(p, s);
                case CN_PARKOUR_SHOT -> tickParkour(p, s);
                // Panther Illusion has no handler of its own: a 1.15 push forward each tick for
                // its 7 ticks.
                case CN_PANTHER_ILLUSION -> push(p, s.fwd.m_82490_(1.15));
                case CN_RED_PANTHER -> tickRedPanther(p, s);
                case YN_LABOBA -> tickLaboba(p, s);
                case YN_LAST_VISION -> tickLastVision(p, s);
                case BRN_TYRANT_PATH -> tickTyrant(p, s);
                case BRN_DOUBLE_NUTMEG -> tickDoubleNutmeg(p, s);
                case KU_SHARK_STEAL -> tickChase(p, s, 1.0, false);
                case KU_BAIT_DRIBBLE -> tickZigzag(p, s, 4, 0.5, 0.35, 0.5f);
                case IG_MALICIA -> tickMalicia(p, s);
                case IG_DHARMA_CHAINS -> tickChase(p, s, 1.0, true);
                case IG_GENIUS_MALICIA -> tickGeniusMalicia(p, s);
                case HN_COLD_LOGIC -> tickColdLogic(p, s);
                case HN_HARD_FREEZE -> tickHardFreeze(p, s);
                case AR_SKY_HEADER -> tickSkyHeader(p, s);
                case AR_FASHIONABLE_TURN -> tickFashionable(p, s);
                default -> {
                }
            }
            // Length removal only touches the same Seq object still registered, so it never
            // removes a sequence the handler replaced. Parkour is skipped here; its handler kicks
            // and ends on its own.
            if (SEQS.get(entry.getKey()) == s && s.tick >= s.length
                    && s.id != AbilityLoadout.AbilityId.CN_PARKOUR_SHOT) {
                SEQS.remove(entry.getKey());
            }
        }
        // Ball flights and timers step after the sequences, so a sequence that started a flight
        // this tick sees it advance in the same tick.
        tickFlights();
        // Copy expiry removes the trait and tells the player if online.
        tickMap(COPIED_TICKS, id -> {
            COPIED.remove(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) {
                p.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7O talento copiado acabou.")), true);
            }
        });
        // Speedster expiry removes the modifier by its fixed id; a player who is offline keeps
        // nothing here because onLogout drops the entry.
        tickMap(SPEEDSTER, id -> {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) {
                AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
                if (speed != null) {
                    speed.m_22120_(SPEEDSTER_MOD);
                }
            }
        });
        // Hotline only needs to expire; no action runs at the end.
        tickMap(HOTLINE, id -> {
        });
        // An unused heel window also starts the cooldown and forgets the stored mate.
        tickMap(HEEL_WINDOW, id -> {
            HEEL_MATE.remove(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) {
                startCooldown(p, AbilityLoadout.AbilityId.BN_HEEL_CENTER);
            }
        });
        // An unused second Panther charge starts the cooldown when its window ends.
        tickMap(PANTHER_SECOND, id -> {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) {
                startCooldown(p, AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION);
            }
        });
        if (!COOLDOWNS.isEmpty()) {
            // Every cooldown drops by one each tick.
            COOLDOWNS.replaceAll((k, t) -> t - 1);
            COOLDOWNS.forEach((k, t) -> {
                // Syncs every 5 ticks and at the end. Example: a cooldown of 240 is sent at start
                // by startCooldown, then at 235, 230, ..., 5, and finally at 0.
                if (t % 5 == 0 || t <= 0) {
                    ServerPlayer p = server.m_6846_().m_11259_(k.player());
                    if (p != null) {
                        sync(p, k.id(), Math.max(0, t));
                    }
                }
            });
            // Entries are removed only after the final sync, so the client gets the 0.
            COOLDOWNS.values().removeIf(t -> t <= 0);
        }
    }

    /**
     * Decrements each value and, on reaching 0, removes the entry before running onEnd. Example:
     * 80 ends on the 80th call. Iterating a snapshot lets callbacks touch other maps and this one.
     */
    private static void tickMap(Map<UUID, Integer> map, java.util.function.Consumer<UUID> onEnd) {
        if (map.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, Integer> entry : List.copyOf(map.entrySet())) {
            int left = entry.getValue() - 1;
            if (left <= 0) {
                map.remove(entry.getKey());
                // The entry is already gone when the callback runs, so a callback that checks the
                // map sees it expired.
                onEnd.accept(entry.getKey());
            } else {
                map.put(entry.getKey(), left);
            }
        }
    }

    // === Base comum ===

    private static void end(ServerPlayer player) {
        // Removes the sequence immediately; code after end() in a handler still runs in the same
        // tick.
        SEQS.remove(player.m_20148_());
    }

    /** Pré-checagem: precisa estar com a bola (ou pegá-la, se estiver ao alcance). */
    @Nullable
    private static SoccerBallEntity needBall(ServerPlayer player) {
        // RosterBallActions.available finds a usable ball within 3.0. Without one the player gets
        // the message and the ability fails.
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0);
        if (ball == null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Precisa estar com a bola.")), true);
            return null;
        }
        // A ball that is in reach but not controlled is claimed first; if the claim does not
        // stick, null is returned with no extra message.
        if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
            BallPossessionManager.forceClaim(player, ball);
            if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
                return null;
            }
        }
        return ball;
    }

    private static boolean shot(ServerPlayer player, AbilityLoadout.AbilityId id, String anim,
                                int contact, SoccerBallEntity ball, float force, float pitchAdd,
                                double openDeg, int bendTicks, @Nullable String bend, String msg) {
        // The look at the press sets the shot direction; the look at the contact tick only feeds
        // the pitch.
        Vec3 fwd = flatLook(player);
        // at() plays the animation named anim and runs the kick on tick 'contact' if canTouch
        // within 3.20 still holds.
        return AbilityTimeline.at(player, anim, contact,
                () -> AbilityActionGuard.canTouch(player, ball, 3.20),
                () -> {
                    Vec3 out = fwd;
                    // A non-zero opening turns the direction toward right by openDeg. Example: -30
                    // gives cos 0.866 forward and sin -0.5, so the ball leaves 30 degrees toward
                    // -right.
                    if (openDeg != 0.0) {
                        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                        double deg = Math.toRadians(openDeg);
                        out = fwd.m_82490_(Math.cos(deg)).m_82549_(right.m_82490_(Math.sin(deg)));
                    }
                    // Pitch is pitchAdd plus the player pitch capped at 2. Example: pitchAdd -3
                    // with a player pitch of 20 gives -1, and with -10 gives -13.
                    kick(player, ball, id, force, pitchAdd + Math.min(player.m_146909_(), 2.0f),
                            out, bendTicks > 0 ? bend : null);
                    // Bent shots aim for the goal corner, or 24 blocks ahead and 1 up when no
                    // corner is found, over bendTicks ticks.
                    if (bendTicks > 0) {
                        Vec3 corner = RinAwakening.goalCorner(player, ball);
                        ball.bendTo(corner != null ? corner
                                : ball.m_20182_().m_82549_(fwd.m_82490_(24.0)).m_82520_(0, 1.0, 0), bendTicks);
                    }
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(msg), true);
                });
    }

    private static void kick(ServerPlayer player, SoccerBallEntity ball, AbilityLoadout.AbilityId id,
                             float force, float pitch, Vec3 dir, @Nullable String unused) {
        // Tuning for this ability is applied to the ball before the kick.
        ShotTuning.prepare(ball, id);
        // Converts dir back to a yaw in degrees, the inverse of flatLook. Example: (0,0,1) gives
        // 0, and (-1,0,0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
        // The kick is made while the player still controls the ball; possession is released right
        // after.
        ball.kickWithRotation(player, force, pitch, yaw, false);
        BallPossessionManager.releaseBall(player);
        fx(player, 23, id, ball.m_20182_());
        sound(player, SoundEvents.f_11913_, 0.8f, 1.5f);
    }

    private static boolean steal(ServerPlayer player, ServerPlayer victim, String msg) {
        // Fails without a message when the victim holds no ball.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(victim.m_20148_());
        if (ball == null) {
            return false;
        }
        // The counter hooks are asked in order, and the first one that returns true stops both the
        // rest and the steal.
        if (MonsterCounterAbility.onTackleAttempt(victim, player)
                || RinAwakening.onTackleAttempt(victim, player)
                || NelRinAbilities.onTackleAttempt(victim, player)) {
            return false;
        }
        // Victim immunity stops the steal with a message to the stealer.
        if (BallPossessionManager.isImmune(victim.m_20148_())) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§7Ele tava protegido.")), true);
            return false;
        }
        // Release comes before the claim so the ball is free for forceClaim.
        BallPossessionManager.releaseBall(victim);
        BallPossessionManager.forceClaim(player, ball);
        // imunidade curta pra segurar a bola roubada.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 16);
        // Card effects run only after a successful steal.
        com.zenrolio.bluelocksoccer.cards.CardEffects.onSteal(player, victim, false);
        sound(player, SoundEvents.f_12316_, 1.1f, 0.9f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(msg), true);
        return true;
    }

    /** Tenta quebrar o tornozelo de um alvo, uma vez por alvo em cada sequência. */
    private static void breakOnce(ServerPlayer player, ServerPlayer o, Seq s, float chance) {
        // add() marks the target before the roll, so a failed roll still uses up that target's
        // chance for this sequence.
        if (!s.hit.add(o.m_20148_())) {
            return;
        }
        // FX only on a successful break, at half a block above the victim.
        if (AnkleBreak.tryBreak(player, o, chance, 32)) {
            fx(player, 27, s.id, o.m_20182_().m_82520_(0, 0.5, 0));
        }
    }

    /** Finta: a vítima é puxada na direção do atacante e fica lenta. */
    private static void lunge(ServerPlayer attacker, ServerPlayer victim) {
        // Horizontal vector from the victim toward the attacker.
        Vec3 to = attacker.m_20182_().m_82546_(victim.m_20182_()).m_82542_(1, 0, 1);
        // A zero-length vector skips the pull, but the victim is still slowed.
        if (to.m_82556_() > 0.0001) {
            Vec3 l = to.m_82541_().m_82490_(0.30);
            victim.m_20334_(l.f_82479_, victim.m_20184_().f_82480_, l.f_82481_);
            victim.f_19864_ = true;
        }
        // 15-tick effect at amplifier 2 on every lunged victim.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 2, false, false, true));
    }

    private static void push(ServerPlayer player, Vec3 v) {
        // Replaces only the horizontal part of the motion and keeps the current vertical speed, so
        // pushes do not cancel jumps or falls.
        player.m_20334_(v.f_82479_, player.m_20184_().f_82480_, v.f_82481_);
        player.f_19864_ = true;
    }

    private static List<ServerPlayer> opponents(ServerPlayer player, double radius) {
        // A box query grown by radius, then an exact distance filter, since box corners reach
        // farther than radius. A new mutable list lets callers sort it or remove from it.
        return new ArrayList<>(player.m_284548_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(radius), o -> o != player && o.m_6084_()
                        && !o.m_5833_() && !TeamManager.isSameTeam(player, o)
                        && o.m_20270_(player) <= radius));
    }

    private static List<ServerPlayer> opponentsInFront(ServerPlayer player, Vec3 fwd, double radius) {
        List<ServerPlayer> out = opponents(player, radius);
        // Drops anyone with a forward dot below 0.25, keeping opponents within about 75.5 degrees
        // of fwd.
        out.removeIf(o -> o.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                .m_82541_().m_82526_(fwd) < 0.25);
        return out;
    }

    @Nullable
    private static ServerPlayer carrierNear(ServerPlayer player, double radius) {
        // Nearest opponent within radius who controls a ball; null when none does.
        return opponents(player, radius).stream()
                .filter(o -> BallPossessionManager.getControlledBall(o.m_20148_()) != null)
                .min(Comparator.comparingDouble(o -> o.m_20280_(player))).orElse(null);
    }

    @Nullable
    private static SoccerBallEntity looseBall(ServerPlayer player, double radius) {
        // Nearest free ball that is not held by a goalkeeper and can be played by the player,
        // within radius.
        return player.m_9236_().m_6443_(SoccerBallEntity.class, player.m_20191_().m_82400_(radius),
                b -> !b.isControlled() && !b.isGoalkeeperHeld() && b.canBePlayedBy(player)
                        && b.m_20270_(player) <= radius).stream()
                .min(Comparator.comparingDouble(b -> b.m_20280_(player))).orElse(null);
    }

    @Nullable
    private static ServerPlayer teammate(ServerPlayer player, double radius,
                                         ToDoubleFunction<ServerPlayer> score) {
        // Lowest score wins among living teammates within radius; null when there are none.
        return player.m_284548_().m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(radius),
                        o -> o != player && o.m_6084_() && !o.m_5833_()
                                && TeamManager.isSameTeam(player, o)
                                && o.m_20270_(player) <= radius).stream()
                .min(Comparator.comparingDouble(score)).orElse(null);
    }

    /** Lado com menos adversários: -1 se eles estão mais do lado de side, senão +1. */
    private static int freerSide(ServerPlayer player, Vec3 fwd) {
        // Adds up each opponent's offset along side within 5. Example: one opponent 2 blocks
        // toward +side gives sum 2 and returns -1; no opponents gives 0 and returns +1.
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        double sum = 0.0;
        for (ServerPlayer o : opponents(player, 5.0)) {
            sum += o.m_20182_().m_82546_(player.m_20182_()).m_82526_(side);
        }
        return sum > 0 ? -1 : 1;
    }

    private static Vec3 flatLook(ServerPlayer player) {
        // Turns yaw in degrees into a flat unit vector. Example: yaw 0 gives (0,0,1), and yaw 90
        // gives (-1,0,0).
        double r = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(r), 0.0, Math.cos(r));
    }

    private static EgoFxOptions particle(AbilityLoadout.AbilityId id) {
        // Trail particles for homing passes in the owner's color; the numeric arguments are the
        // same for every ability.
        return EgoFxOptions.of(FxShape.SPARK, color(id), 0.9f, 0.35f, 10);
    }

    private static void fx(ServerPlayer player, int style, AbilityLoadout.AbilityId id, Vec3 at) {
        // FX direction is the player's current look, not the sequence's stored fwd.
        ShotFx.neo(player, style, at, flatLook(player), motif(id), color(id));
    }

    private static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // Sound plays at the player's block position with no excluded listener, so the player
        // hears it too.
        player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void sync(ServerPlayer player, AbilityLoadout.AbilityId id, int ticks) {
        // Sent only to the owner; the id goes as its lower-case enum name. Example: BN_ROULETTE is
        // sent as bn_roulette.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AbilityCooldownSyncPacket(id.name().toLowerCase(java.util.Locale.ROOT), ticks));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every per-player entry keyed by this UUID, including all of the player's
        // cooldowns.
        UUID id = event.getEntity().m_20148_();
        COOLDOWNS.keySet().removeIf(k -> k.player().equals(id));
        SEQS.remove(id);
        COPIED.remove(id);
        COPIED_TICKS.remove(id);
        SPEEDSTER.remove(id);
        HOTLINE.remove(id);
        HEEL_MATE.remove(id);
        HEEL_WINDOW.remove(id);
        PANTHER_SECOND.remove(id);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Server stop clears every map, including the per-ball flight maps.
        COOLDOWNS.clear();
        SEQS.clear();
        COPIED.clear();
        COPIED_TICKS.clear();
        SPEEDSTER.clear();
        HOTLINE.clear();
        HEEL_MATE.clear();
        HEEL_WINDOW.clear();
        PANTHER_SECOND.clear();
        GYROS.clear();
        LIONS.clear();
        LION_OWNER.clear();
    }
}
