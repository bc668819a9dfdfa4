/*
 * Runs the awakened special moves that exist only while a player's flow is active and their
 * character has an awakening, with cooldowns, per-tick shot sequences and the flow-entry title and
 * animation. A use request comes in through tryUse, which checks the slot, cooldown and busy
 * state. It then either hands off to NelRinAbilities or NeoKit, or calls start to create a Seq in
 * SEQS. The END-phase server tick then advances each Seq through dash, aerial sequence and slide,
 * and counts down COOLDOWNS, pushing the remaining ticks to the client. Awakening transitions
 * tracked in AWAKENED trigger a loadout resync and reset the once-per-flow Miracle lock.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Habilidades de DESPERTAR — só existem com o Fluxo ativo e no slot do
 * personagem (ver slotOverride).
 *
 *  • Demon King / Effortless Miracle / Joker Shot — sequências em que a bola
 *    sobe à frente do jogador e é chutada num tick fixo. Demon King e Joker
 *    Shot também dasham até uma bola no ar por perto.
 *  • Demon King — após o chute, slide curto pra frente.
 *  • Effortless Miracle — uma vez por fluxo; deixa os adversários à frente
 *    lentos e tenta quebrar o tornozelo deles.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class FlowAwakenings {
    private FlowAwakenings() {}

    /**
     * Every awakening id handled by this class, including the ones whose effect is delegated to
     * NelRinAbilities or NeoKit.
     */
    public static final List<AbilityLoadout.AbilityId> ALL = List.of(
            AbilityLoadout.AbilityId.NEL_DEMON_KING,
            AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE,
            AbilityLoadout.AbilityId.KUNIGAMI_JOKER_SHOT,
            AbilityLoadout.AbilityId.NEL_RIN_NO_FEAR,
            AbilityLoadout.AbilityId.BN_GINGA_MONSTER,
            AbilityLoadout.AbilityId.RN_CHAMELEON_DEFENSE,
            AbilityLoadout.AbilityId.CN_RED_PANTHER,
            AbilityLoadout.AbilityId.YN_GYRO_DRIVE,
            AbilityLoadout.AbilityId.BRN_LION_SHOT,
            AbilityLoadout.AbilityId.IG_GENIUS_MALICIA,
            AbilityLoadout.AbilityId.HN_HARD_FREEZE
    );

    /**
     * Normalizes a missing equipped character to an empty string, so callers can use equals and
     * switch without a null check; the empty string matches no case.
     */
    private static String character(ServerPlayer p) {
        String c = AbilityPermissions.getEquippedCharacter(p);
        return c == null ? "" : c;
    }

    /** Fluxo ativo com um personagem que tem despertar. */
    public static boolean isAwakened(ServerPlayer p) {
        // True only when FlowSystem reports an active flow for this player and the character is
        // one of the eleven listed; onServerTick compares this against AWAKENED to detect
        // transitions.
        String c = character(p);
        return FlowSystem.isActive(p.m_20148_()) && (
                "nel_isagi".equals(c) || "nel_nagi".equals(c) || "kunigami_wild".equals(c)
                || "nel_rin".equals(c) || "nel_bachira".equals(c) || "nel_reo".equals(c)
                || "nel_chigiri".equals(c) || "nel_yukimiya".equals(c)
                || "nel_barou".equals(c) || "nel_igarashi".equals(c) || "nel_hiori".equals(c));
    }

    /**
     * Override das hotbars (com o Fluxo ativo, na SUA hotbar): Isagi/Rin slot 0,
     * Nagi slot 1, Kunigami slot 2, neo Bachira slot 2, Reo slot 1, Chigiri slot
     * 0, Yukimiya slot 2, Barou slot 2, Igarashi slot 0, Hiori slot 2.
     */
    @Nullable
    public static AbilityLoadout.AbilityId slotOverride(ServerPlayer p, int slot) {
        // Without an active flow no slot is overridden, so tryUse rejects every awakening id.
        if (!FlowSystem.isActive(p.m_20148_())) return null;
        String c = character(p);
        // Maps a character to an ability per slot; any slot other than 0, 1 or 2, or any character
        // with no entry for that slot, yields null, and the normal hotbar ability stays in place.
        return switch (slot) {
            case 0 -> switch (c) {
                case "nel_isagi" -> AbilityLoadout.AbilityId.NEL_DEMON_KING;
                case "nel_rin" -> AbilityLoadout.AbilityId.NEL_RIN_NO_FEAR;
                case "nel_chigiri" -> AbilityLoadout.AbilityId.CN_RED_PANTHER;
                case "nel_igarashi" -> AbilityLoadout.AbilityId.IG_GENIUS_MALICIA;
                default -> null;
            };
            case 1 -> switch (c) {
                case "nel_nagi" -> AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE;
                case "nel_reo" -> AbilityLoadout.AbilityId.RN_CHAMELEON_DEFENSE;
                default -> null;
            };
            case 2 -> switch (c) {
                case "kunigami_wild" -> AbilityLoadout.AbilityId.KUNIGAMI_JOKER_SHOT;
                case "nel_bachira" -> AbilityLoadout.AbilityId.BN_GINGA_MONSTER;
                case "nel_yukimiya" -> AbilityLoadout.AbilityId.YN_GYRO_DRIVE;
                case "nel_barou" -> AbilityLoadout.AbilityId.BRN_LION_SHOT;
                case "nel_hiori" -> AbilityLoadout.AbilityId.HN_HARD_FREEZE;
                default -> null;
            };
            default -> null;
        };
    }

    /** Personagem dono da habilidade. */
    public static String owner(AbilityLoadout.AbilityId id) {
        // The default branch covers KUNIGAMI_JOKER_SHOT, and also any other id not listed, which
        // would likewise report kunigami_wild.
        return switch (id) {
            case NEL_DEMON_KING -> "nel_isagi";
            case NEL_EFFORTLESS_MIRACLE -> "nel_nagi";
            case NEL_RIN_NO_FEAR -> "nel_rin";
            case BN_GINGA_MONSTER -> "nel_bachira";
            case RN_CHAMELEON_DEFENSE -> "nel_reo";
            case CN_RED_PANTHER -> "nel_chigiri";
            case YN_GYRO_DRIVE -> "nel_yukimiya";
            case BRN_LION_SHOT -> "nel_barou";
            case IG_GENIUS_MALICIA -> "nel_igarashi";
            case HN_HARD_FREEZE -> "nel_hiori";
            default -> "kunigami_wild";
        };
    }

    /** Tick em que cada sequência chuta. */
    public static final int DEMON_KING_SHOT = 13;
    /**
     * Ticks are counted from begin (tick 0) and are incremented once per server tick before the
     * sequence handler runs, so Miracle fires 14 server ticks after begin.
     */
    public static final int MIRACLE_SHOT = 14;
    public static final int JOKER_SHOT = 8;
    /**
     * Length of the post-shot Demon King slide; tickSlide scales the speed by slide / SLIDE_TICKS,
     * so 14 gives 0.55 on the first slide tick.
     */
    private static final int SLIDE_TICKS = 14;
    /**
     * Budget for the magnetic dash toward an aerial ball; it is also the tackle-immunity window
     * granted when the dash starts.
     */
    private static final int DASH_TICKS = 12;

    // ====================================================================
    //  Cooldowns e estado
    // ====================================================================

    private record Key(AbilityLoadout.AbilityId id, UUID player) {}
    // Estado da sequência/dash em andamento. tick == -1 → fase de DASH magnético
    // (até a bola ficar ao alcance); tick >= 0 → partida aérea em execução.
    private static final class Seq {
        /**
         * Which sequence to run; onServerTick dispatches on this, and anything that is not Demon
         * King or Miracle runs the Joker sequence.
         */
        final AbilityLoadout.AbilityId id;
        // Não-final: Demon King desengancha a bola no remate.
        @Nullable SoccerBallEntity ball;
        /**
         * Flat facing direction, set at creation and set again in begin when the ball is reached;
         * it drives ball placement, the kick yaw and the slide.
         */
        Vec3 fwd;
        int tick = -1;
        /**
         * Decremented before being tested in tickDash, so starting at 12 allows at most 11 pursuit
         * ticks before the abort.
         */
        int dash = DASH_TICKS;
        int slide = -1; // >= 0 → slide de Demon King
        Seq(AbilityLoadout.AbilityId id, @Nullable SoccerBallEntity ball, Vec3 fwd) {
            this.id = id;
            this.ball = ball;
            this.fwd = fwd;
        }
    }

    /**
     * Remaining cooldown ticks per (ability, player); Key is a record, so two keys with the same
     * id and UUID are equal and map to one entry.
     */
    private static final Map<Key, Integer> COOLDOWNS = new HashMap<>();
    /**
     * At most one running sequence per player; an entry here makes isBusy true, and tryUse refuses
     * new uses while it exists.
     */
    private static final Map<UUID, Seq> SEQS = new HashMap<>();
    /**
     * Players seen as awakened on the previous tick, kept only to detect changes of isAwakened.
     */
    private static final Set<UUID> AWAKENED = new HashSet<>();
    /** Effortless Miracle: 1 uso por fluxo por jogador. */
    private static final Set<UUID> MIRACLE_USED = new HashSet<>();

    /**
     * Zero when no entry exists, which also covers expired cooldowns, since those are removed in
     * onServerTick.
     */
    public static int getCooldownTicks(AbilityLoadout.AbilityId id, UUID player) {
        return COOLDOWNS.getOrDefault(new Key(id, player), 0);
    }

    /** Sequência em andamento. */
    public static boolean isBusy(UUID player) { return SEQS.containsKey(player); }

    /** Cooldown base por habilidade, escalado por CooldownScale. */
    private static int cooldown(AbilityLoadout.AbilityId id) {
        // Base values are in ticks, such as 340 for Demon King, and CooldownScale.of turns them
        // into the value stored in COOLDOWNS; the default covers Joker Shot.
        return CooldownScale.of(switch (id) {
            case NEL_DEMON_KING -> 340;
            case NEL_EFFORTLESS_MIRACLE -> 320;
            case NEL_RIN_NO_FEAR -> 380;
            case BN_GINGA_MONSTER -> 360;
            case RN_CHAMELEON_DEFENSE -> 320;
            case CN_RED_PANTHER -> 360;
            case YN_GYRO_DRIVE -> 340;
            case BRN_LION_SHOT -> 360;
            case IG_GENIUS_MALICIA -> 380;
            case HN_HARD_FREEZE -> 340;
            default -> 320;
        });
    }

    // ====================================================================
    //  Entrada do Fluxo: animação, título e som
    // ====================================================================

    public static void onFlowStart(ServerPlayer p) {
        String c = character(p);
        String anim;
        String title;
        String subtitle;
        switch (c) {
            case "nel_isagi" -> {
                anim = "nel_isagi_flow";
                title = Lang.tr("§f§lREI DEMÔNIO");
                subtitle = Lang.tr("§7O Olho Lógico abriu.");
            }
            case "nel_nagi" -> {
                anim = "nel_nagi_flow";
                title = Lang.tr("§b§lCURIOSIDADE");
                subtitle = Lang.tr("§7\"Vou engolir o seu futebol, fogo e tudo.\"");
            }
            case "nel_rin" -> {
                anim = "nel_rin_flow";
                title = Lang.tr("§3§lMEDITAÇÃO NO ÓDIO");
                subtitle = Lang.tr("§7\"Antes da Copa, olhe de novo pro seu ego.\"");
            }
            case "nel_bachira" -> {
                anim = "nel_bachira_flow";
                title = Lang.tr("§e§lO DRIBLADOR ABELHA");
                subtitle = Lang.tr("§7\"Como eu viro o melhor do mundo?\"");
            }
            case "nel_reo" -> {
                anim = "nel_reo_flow";
                title = Lang.tr("§5§lCAMALEÃO");
                subtitle = Lang.tr("§7\"Não sou mais o faz-tudo. Me chama de Camaleão.\"");
            }
            case "nel_chigiri" -> {
                anim = "nel_chigiri_flow";
                title = Lang.tr("§c§lIDEAL DA PANTERA");
                subtitle = Lang.tr("§7\"Que jogador o meu eu ideal quer ser?\"");
            }
            case "nel_yukimiya" -> {
                anim = "nel_yukimiya_flow";
                title = Lang.tr("§9§lÚLTIMA VISÃO");
                subtitle = Lang.tr("§7\"Sai da frente. Meu tempo tá acabando.\"");
            }
            case "nel_barou" -> {
                anim = "nel_barou_flow";
                title = Lang.tr("§4§lREBELIÃO DO REI");
                subtitle = Lang.tr("§7\"O rei não segue roteiro de ninguém.\"");
            }
            case "nel_igarashi" -> {
                anim = "nel_igarashi_flow";
                title = Lang.tr("§6§lABENÇOADO PELOS CÉUS");
                subtitle = Lang.tr("§7\"Se os deuses não ajudam ele, eu ajudo... FORMA FINAL!\"");
            }
            case "nel_hiori" -> {
                anim = "nel_hiori_flow";
                title = Lang.tr("§b§lVISÃO DE NEVE");
                subtitle = Lang.tr("§7O campo inteiro congela na cabeça dele.");
            }
            case "kunigami_wild" -> {
                anim = "kunigami_wild_flow";
                title = "§6§lWILD CARD";
                subtitle = Lang.tr("§7O herói morreu. Agora é o Kunigami Wild.");
            }
            // Characters without an awakening get no title, animation or sound, and their Miracle
            // lock is left untouched.
            default -> {
                return;
            }
        }
        // Entering a new flow clears the once-per-flow Miracle lock before anything else runs.
        MIRACLE_USED.remove(p.m_20148_());
        PlayerAnims.playFullBody(p, PlayerAnims.id(anim), 20);
        // Sets the title timing (fade-in 4, stay 30, fade-out 10 ticks) before the text packets,
        // so the new timing applies to this title.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 30, 10));
        // The subtitle is set before the title packet, which is the packet that makes the title
        // show, so both appear together.
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_(subtitle)));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(title)));
        // Only Isagi, Nagi and Rin get their own entry sound; every other character shares the
        // default, and Nagi alone gets the lower pitch of 0.6.
        p.m_9236_().m_5594_(null, p.m_20183_(), switch (c) {
            case "nel_isagi" -> SoundEvents.f_11983_; case "nel_nagi" -> SoundEvents.f_12559_;
            case "nel_rin" -> SoundEvents.f_11880_; default -> SoundEvents.f_11705_;
        }, SoundSource.PLAYERS, 1.2F, c.equals("nel_nagi") ? 0.6F : 0.8F);
    }

    // ====================================================================
    //  Ativação no slot exato
    // ====================================================================

    /**
     * Só aceita a habilidade no slot do personagem com o Fluxo ativo, sem
     * cooldown e sem outra sequência em andamento.
     */
    public static void tryUse(ServerPlayer p, AbilityLoadout.AbilityId id) {
        // This slot table must match slotOverride; an id is accepted only if slotOverride returns
        // that same id for its slot, which also requires an active flow and the owning character.
        int slot = switch (id) {
            case NEL_DEMON_KING, NEL_RIN_NO_FEAR, CN_RED_PANTHER, IG_GENIUS_MALICIA -> 0;
            case NEL_EFFORTLESS_MIRACLE, RN_CHAMELEON_DEFENSE -> 1;
            default -> 2;
        };
        // A null override, meaning no flow or a wrong character, never equals id, so the player
        // gets the "only in flow" message.
        if (!id.equals(slotOverride(p, slot))) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Só no fluxo (despertar).")), true);
            return;
        }
        Key key = new Key(id, p.m_20148_());
        // Fails silently while the cooldown is running or while this class or any of the three
        // other ability systems has a sequence in progress for this player.
        if (COOLDOWNS.getOrDefault(key, 0) > 0 || isBusy(p.m_20148_())
                || NelAbilities.isBusy(p.m_20148_()) || NelRinAbilities.isBusy(p.m_20148_())
                || NeoKit.isBusy(p.m_20148_())) return;
        // The Miracle lock is checked after the cooldown check, so during its cooldown the request
        // is dropped without the once-per-flow message.
        if (id == AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE
                && MIRACLE_USED.contains(p.m_20148_())) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Effortless Miracle é uma vez por fluxo.")), true);
            return;
        }
        // Demon King e Joker Shot também aceitam uma bola no ar por perto;
        // Miracle só com a bola.
        boolean accepted = switch (id) {
            // 10.0 is the search radius for an aerial ball; Miracle passes 0.0 with aerial search
            // disabled, so it needs the ball within reach.
            case NEL_DEMON_KING -> start(p, id, 10.0, true);
            case KUNIGAMI_JOKER_SHOT -> start(p, id, 10.0, true);
            case NEL_EFFORTLESS_MIRACLE -> start(p, id, 0.0, false);
            case NEL_RIN_NO_FEAR -> NelRinAbilities.noFearOfDeath(p);
            case BN_GINGA_MONSTER, RN_CHAMELEON_DEFENSE, CN_RED_PANTHER,
                 YN_GYRO_DRIVE, BRN_LION_SHOT, IG_GENIUS_MALICIA, HN_HARD_FREEZE ->
                    NeoKit.awaken(p, id);
            default -> false;
        };
        // A rejected start sets no cooldown, so a failed claim or a missing ball leaves the
        // ability usable again at once.
        if (!accepted) return;
        if (id == AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE) {
            MIRACLE_USED.add(p.m_20148_());
            // Miracle's cooldown spans the rest of the flow, with a floor of 20 ticks; for
            // example, 600 ticks of flow left gives a 600-tick cooldown, which onServerTick
            // removes early when the flow ends.
            int t = Math.max(20, FlowSystem.remainingTicks(p.m_20148_())); // dura o resto do fluxo
            COOLDOWNS.put(key, t);
            sync(p, id, t);
        } else {
            int t = cooldown(id);
            COOLDOWNS.put(key, t);
            sync(p, id, t);
        }
    }

    /**
     * Com a bola ao alcance, toma a posse e começa a sequência; senão, se
     * permitido, procura uma bola no ar por perto e dasha até ela (tickDash).
     */
    private static boolean start(ServerPlayer p, AbilityLoadout.AbilityId id,
                                 double aerialRange, boolean canGoAerial) {
        // Looks for a usable ball within 3.0 blocks first; only when none is found does the aerial
        // dash path run.
        SoccerBallEntity ball = RosterBallActions.available(p, 3.0);
        Vec3 fwd = flatLook(p);
        // If forceClaim does not leave this ball controlled by the player, start returns false and
        // no Seq is stored.
        if (ball != null) {
            // Garante a posse antes do primeiro tick da sequência.
            if (BallPossessionManager.getControlledBall(p.m_20148_()) != ball) {
                BallPossessionManager.forceClaim(p, ball);
                // The Seq must be in SEQS before begin, because begin sets its tick to 0 and the
                // tick loop finds it through SEQS.
                if (BallPossessionManager.getControlledBall(p.m_20148_()) != ball) return false;
            }
            SEQS.put(p.m_20148_(), new Seq(id, ball, fwd));
            begin(p, SEQS.get(p.m_20148_()));
            return true;
        }
        // Sem bola ao alcance: procura uma bola no ar por perto pra dashar até ela.
        SoccerBallEntity aerial = canGoAerial ? aerialBall(p, aerialRange) : null;
        if (aerial == null) {
            p.m_5661_(Component.m_237113_(id == AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE
                    ? Lang.tr("§7Precisa estar com a bola.")
                    : Lang.tr("§7Precisa estar com a bola (ou ter uma bola no ar perto).")), true);
            return false;
        }
        // Stored with tick -1, so onServerTick routes it to tickDash; begin runs only once the
        // ball is reached.
        SEQS.put(p.m_20148_(), new Seq(id, aerial, fwd));
        // Imune a roubo também durante o dash até alcançar a bola.
        BallPossessionManager.grantTackleImmunity(p.m_20148_(), DASH_TICKS);
        // The dash path gets only this sound; the animation and effects wait for begin.
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 0.6F, 1.4F);
        return true;
    }

    private static void begin(ServerPlayer p, Seq s) {
        // A tick of 0 takes the Seq out of the dash phase; the first sequence tick handled by the
        // tick loop will be 1.
        s.tick = 0;
        s.fwd = flatLook(p); // re-mira do exato momento em que alcançou a bola
        String anim = switch (s.id) {
            case NEL_DEMON_KING -> "nel_demon_king";
            case NEL_EFFORTLESS_MIRACLE -> "nel_effortless_miracle";
            default -> "kunigami_joker_shot";
        };
        PlayerAnims.playFullBody(p, PlayerAnims.id(anim), 20);
        // Immunity lasts shot tick + 6, for example 13 + 6 = 19 ticks for Demon King, so it covers
        // the whole run-up and a few ticks after the kick.
        int shot = switch (s.id) {
            case NEL_DEMON_KING -> DEMON_KING_SHOT;
            case NEL_EFFORTLESS_MIRACLE -> MIRACLE_SHOT;
            default -> JOKER_SHOT;
        };
        BallPossessionManager.grantTackleImmunity(p.m_20148_(), shot + 6);
        switch (s.id) {
            case NEL_DEMON_KING -> {
                ShotFx.demonKing(p, s.ball);
                p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 0.6F);
            }
            case NEL_EFFORTLESS_MIRACLE -> {
                ShotFx.miracle(p, s.ball);
                p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 1.3F, 1.2F);
            }
            default -> {
                ShotFx.joker(p, s.ball);
                p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 0.7F);
                if (p.m_20096_()) { // pulinho ao começar
                    p.m_20334_(s.fwd.f_82479_ * 0.25, 0.55, s.fwd.f_82481_ * 0.25);
                    p.f_19864_ = true;
                }
            }
        }
    }

    /** Dash magnético até a bola solta; bola sumiu, virou de alguém ou o dash acabou → aborta. */
    private static void tickDash(ServerPlayer p, Seq s) {
        SoccerBallEntity ball = s.ball;
        // Aborts without cooldown changes: the cooldown was already set in tryUse when start
        // returned true.
        if (ball == null || ball.m_213877_() || ball.isControlled() || --s.dash <= 0) {
            SEQS.remove(p.m_20148_());
            return;
        }
        // Vector from player to ball; its horizontal part decides reach and direction, and its
        // vertical part is checked separately.
        Vec3 to = ball.m_20182_().m_82546_(p.m_20182_());
        Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
        // Alcance medido no plano; a bola pode estar até 3,2 blocos acima.
        if (flat.m_82553_() < 2.3 && to.f_82480_ < 3.2) {
            // Toma a posse ao alcançar a bola.
            BallPossessionManager.forceClaim(p, ball);
            if (BallPossessionManager.getControlledBall(p.m_20148_()) != ball) {
                SEQS.remove(p.m_20148_());
                return; // o claim falhou
            }
            // Stops the ball where it is, so begin's first pose does not fight leftover ball
            // motion.
            ball.m_20256_(Vec3.f_82478_); // colou
            // Skips turning when the flat offset is nearly zero, since normalizing a near-zero
            // vector would give no usable direction; atan2(-x, z) is the inverse of flatLook.
            if (flat.m_82556_() > 1.0E-4) {
                Vec3 t = flat.m_82541_();
                p.m_146922_((float) Math.toDegrees(Math.atan2(-t.f_82479_, t.f_82481_)));
            }
            begin(p, s);
            return;
        }
        // Horizontal pull toward the ball at 0.9 for Joker Shot and 0.85 otherwise; only Demon
        // King and Joker reach this path, since Miracle never dashes.
        Vec3 v = flat.m_82541_().m_82490_(s.id == AbilityLoadout.AbilityId.KUNIGAMI_JOKER_SHOT ? 0.9 : 0.85);
        // Vertical velocity is kept, so the player still falls or jumps normally during the dash.
        p.m_20334_(v.f_82479_, p.m_20184_().f_82480_, v.f_82481_);
        p.f_19864_ = true;
    }

    // ====================================================================
    //  Sequências aéreas (por tick)
    // ====================================================================

    private static void tickDemonKing(ServerPlayer p, Seq s) {
        int t = s.tick;
        // Ticks 1 to 10 are the rise; at u = 0.5 (t = 5) the ball sits 0.25 ahead and about 2.80
        // up, and at t = 10 it is 0.95 ahead and 0.80 up, which is where the descent branch
        // starts.
        if (t <= 10) {
            // Subida: a bola sobe à frente, até no máximo 2,9 blocos.
            double u = t / 10.0;
            double along = -0.45 + 1.4 * u;
            double up = 0.25 + Math.sin(Math.min(1.0, u * 1.1) * Math.PI) * 2.3 + u * 0.55;
            // The height is clamped to 2.9 so the sine peak plus the linear climb cannot carry the
            // ball higher.
            s.ball.setAirPose(p, s.fwd.m_82490_(along).m_82520_(0, Math.min(2.9, up), 0));
            // A partir do tick 2, empurra o jogador pra frente.
            if (t >= 2) { p.m_20334_(s.fwd.f_82479_ * 0.62, p.m_20184_().f_82480_, s.fwd.f_82481_ * 0.62); p.f_19864_ = true; }
        } else {
            // Descida: a bola desce e recua um pouco; o jogador freia.
            double u = Math.min(1.0, (t - 10) / 3.0);
            // Descent over 3 ticks: at t = 11, u = 1/3 puts the ball 0.85 ahead and 0.65 up; by t
            // = 13 it is 0.65 ahead and 0.35 up.
            s.ball.setAirPose(p, s.fwd.m_82490_(0.95 - 0.30 * u).m_82520_(0, 0.80 - 0.45 * u, 0));
            // Halves horizontal speed each tick and leaves vertical speed alone, braking the
            // forward push from the rise.
            p.m_20256_(p.m_20184_().m_82542_(0.5, 1.0, 0.5));
        }
        // Tick 10 is the top of the rise, where the extra sound marks the turn into the descent.
        if (t == 10)
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 1.2F, 0.9F);
        if (t >= 13) {
            // Remate mirado no canto do gol, se houver; se a bola foi roubada, não chuta.
            if (BallPossessionManager.getControlledBall(p.m_20148_()) != s.ball) {
                // Removing the Seq here ends the move with no kick and no slide.
                SEQS.remove(p.m_20148_());
                return;
            }
            SoccerBallEntity b = s.ball;
            net.minecraft.world.phys.Vec3 corner = RinAwakening.goalCorner(p, b);
            // The aim is the goal corner direction with its height removed and normalized; without
            // a corner it falls back to the player's flat facing.
            Vec3 aim = corner != null
                    ? corner.m_82546_(b.m_20182_()).m_82542_(1, 0, 1).m_82541_() : s.fwd;
            float yaw = (float) Math.toDegrees(Math.atan2(-aim.f_82479_, aim.f_82481_));
            // Uses the pitch but caps it at 2.0; lower values, including looking up, pass through
            // unchanged.
            b.kickWithRotation(p, 2.25F, Math.min(p.m_146909_(), 2.0F), yaw, false);
            if (corner != null) b.bendTo(corner, 12); // curva até o canto
            // Não bloqueável por 25 ticks.
            b.setUnblockableTicks(25);
            BallPossessionManager.releaseBall(p);
            ShotFx.demonKingShot(p, b);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.1F, 1.6F);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.4F, 0.5F);
            p.m_5661_(Component.m_237113_("§f§lDEMON KING!"), true);
            // Clearing the ball and setting slide makes the next tick take the slide branch in
            // onServerTick, before the possession check that would otherwise cancel a Seq with no
            // ball.
            s.ball = null; // desengancha do usuário; só slide frontal depois
            s.slide = SLIDE_TICKS;
        }
    }

    private static void tickMiracle(ServerPlayer p, Seq s) {
        int t = s.tick;
        // Ticks 1 to 6 lift the ball along an arc; at t = 6 it is 0.95 ahead and about 1.29 up,
        // close to the hover height of about 1.38 used from t = 7.
        if (t <= 6) {
            double u = t / 6.0;
            double along = -0.45 + 1.4 * u;
            double up = 0.2 + Math.sin(u * Math.PI * 0.85) * 2.4;
            s.ball.setAirPose(p, s.fwd.m_82490_(along).m_82520_(0, up, 0));
        } else {
            // Depois, a bola paira à frente (~1,35 de altura) até o chute.
            double hover = 1.35 + Math.sin((t - 6) * 0.4) * 0.08;
            s.ball.setAirPose(p, s.fwd.m_82490_(0.95).m_82520_(0, hover, 0));
        }
        // Tick 3: lentidão e tentativa de quebra de tornozelo nos adversários à frente.
        if (t == 3) {
            // Runs once, at tick 3, on opponents within 4.5 blocks who are roughly in front; each
            // gets 30 ticks of slowness at amplifier 2 plus an ankle-break attempt.
            for (ServerPlayer o : opponentsInFront(p, s.fwd, 4.5)) {
                o.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false, true));
                AnkleBreak.tryBreak(p, o, 0.7F, 30);
            }
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12318_, SoundSource.PLAYERS, 1.0F, 1.5F);
        }
        // Impulso pra cima e pra frente.
        if (t == 5) {
            p.m_20334_(s.fwd.f_82479_ * 0.32, 0.62, s.fwd.f_82481_ * 0.32);
            p.f_19864_ = true;
            p.m_5661_(Component.m_237113_(Lang.tr("§b\"Hã? Essa dá pra pegar de boa.\"")), true);
        }
        if (t >= 14) {
            // Partida cancelável: sem bola, não chuta.
            SEQS.remove(p.m_20148_());
            // The Seq is already removed, so losing the ball simply ends the move with the
            // cooldown still applied.
            if (BallPossessionManager.getControlledBall(p.m_20148_()) != s.ball) return;
            // Yaw comes back from fwd through atan2(-x, z), the inverse of flatLook, so the kick
            // goes where the player faced at begin.
            float yaw = (float) Math.toDegrees(Math.atan2(-s.fwd.f_82479_, s.fwd.f_82481_));
            s.ball.kickWithRotation(p, 2.15F, Math.min(p.m_146909_(), 4.0F), yaw, false);
            s.ball.setUnblockableTicks(30);
            BallPossessionManager.releaseBall(p);
            ShotFx.miracleShot(p, s.ball);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.3F, 0.6F);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144050_, SoundSource.PLAYERS, 1.2F, 0.7F);
            p.m_5661_(Component.m_237113_("§b§lEFFORTLESS MIRACLE!"), true);
        }
    }

    private static void tickJoker(ServerPlayer p, Seq s) {
        int t = s.tick;
        // Horizontal perpendicular to fwd; scaling it by -0.35 offsets the ball a little to one
        // side.
        Vec3 side = new Vec3(-s.fwd.f_82481_, 0, s.fwd.f_82479_);
        // A bola sobe à frente, um pouco de lado.
        double u = Math.min(1.0, t / 8.0);
        // Height rises linearly from 0.60 to 1.10 over ticks 0 to 8; for example, t = 4 gives
        // 0.85.
        s.ball.setAirPose(p, s.fwd.m_82490_(0.85).m_82549_(side.m_82490_(-0.35))
                .m_82520_(0, 0.60 + 0.50 * u, 0));
        // Joker has no separate rise or descent; tick 8 is the kick, and the Seq ends there with
        // no slide.
        if (t >= 8) {
            SEQS.remove(p.m_20148_());
            if (BallPossessionManager.getControlledBall(p.m_20148_()) != s.ball) return; // perdeu a bola, não chuta
            float yaw = (float) Math.toDegrees(Math.atan2(-s.fwd.f_82479_, s.fwd.f_82481_));
            s.ball.kickWithRotation(p, 2.4F, Math.min(p.m_146909_(), 3.0F), yaw, false);
            // Não bloqueável por 20 ticks.
            s.ball.setUnblockableTicks(20);
            BallPossessionManager.releaseBall(p);
            ShotFx.jokerShot(p, s.ball);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 1.1F);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.4F, 0.7F);
            p.m_5661_(Component.m_237113_("§6§lJOKER SHOT!"), true);
        }
    }

    private static void tickSlide(ServerPlayer p, Seq s) {
        // The slide animation plays only on the first slide tick, while slide still equals
        // SLIDE_TICKS.
        if (s.slide == SLIDE_TICKS)
            PlayerAnims.playFullBody(p, PlayerAnims.id("nel_demon_king_slide"), 20);
        // Speed falls linearly with the remaining slide: 14 → 0.55, 7 → 0.275, 1 → about 0.039.
        double v = 0.55 * s.slide / SLIDE_TICKS;
        p.m_20334_(s.fwd.f_82479_ * v, p.m_20184_().f_82480_, s.fwd.f_82481_ * v);
        p.f_19864_ = true;
        // Removes the Seq after the last slide tick; only then is the player no longer busy.
        if (--s.slide <= 0) SEQS.remove(p.m_20148_());
    }

    // ====================================================================
    //  Tick do servidor (sequências + cooldowns HUD)
    // ====================================================================

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Sincroniza o loadout quando o estado de despertar muda; ao sair do
        // fluxo, libera o Miracle de novo.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Compares the current awakening state with last tick's; only a change triggers work,
            // so the loadout is resynced once per transition.
            boolean a = isAwakened(p);
            // On leaving awakening, the Miracle lock is cleared and its flow-long cooldown is
            // dropped, with a 0 sent to the client only if a cooldown existed.
            if (a != AWAKENED.contains(p.m_20148_())) {
                if (a) AWAKENED.add(p.m_20148_());
                else {
                    AWAKENED.remove(p.m_20148_());
                    MIRACLE_USED.remove(p.m_20148_());
                    if (COOLDOWNS.remove(new Key(AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE, p.m_20148_())) != null)
                        sync(p, AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE, 0);
                }
                AbilityLoadout.syncLoadoutToClient(p);
            }
        }

        // Iterates a snapshot, because every handler below may remove entries from SEQS during the
        // loop.
        for (Map.Entry<UUID, Seq> e : List.copyOf(SEQS.entrySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            Seq s = e.getValue();
            // Drops the sequence for offline, dead or spectating players without running any
            // handler.
            if (p == null || !p.m_6084_() || p.m_5833_()) { SEQS.remove(e.getKey()); continue; }
            // The slide check comes first because a sliding Seq has no ball, and the possession
            // check below would cancel it.
            if (s.slide >= 0) { tickSlide(p, s); continue; }
            // A negative tick means the dash phase, which handles its own ball checks and may call
            // begin.
            if (s.tick < 0) { tickDash(p, s); continue; }
            // Cancela se a bola sumiu ou a posse mudou.
            if (s.ball == null || s.ball.m_213877_()
                    || BallPossessionManager.getControlledBall(p.m_20148_()) != s.ball) {
                SEQS.remove(e.getKey()); continue;
            }
            // Incremented before dispatch, so the first handler call after begin sees tick 1.
            s.tick++;
            switch (s.id) {
                case NEL_DEMON_KING -> tickDemonKing(p, s);
                case NEL_EFFORTLESS_MIRACLE -> tickMiracle(p, s);
                default -> tickJoker(p, s);
            }
        }

        if (!COOLDOWNS.isEmpty()) {
            // Every cooldown goes down by one per tick; for example, 340 becomes 339 on the first
            // tick after use.
            COOLDOWNS.replaceAll((k, v) -> v - 1);
            COOLDOWNS.forEach((k, v) -> {
                // Sends to the client only on multiples of 5 and on reaching zero, keeping packet
                // traffic down; a zero is always sent before the entry is removed.
                if (v % 5 == 0 || v <= 0) {
                    ServerPlayer p = server.m_6846_().m_11259_(k.player());
                    if (p != null) sync(p, k.id(), Math.max(0, v));
                }
            });
            // Expired entries are removed after the final sync, so getCooldownTicks returns 0 for
            // them.
            COOLDOWNS.values().removeIf(v -> v <= 0);
        }
    }

    /**
     * Candidates come from the box around the player grown by range, then a true distance check
     * within range, enemy-team and alive checks, and a flat direction whose dot product with fwd
     * is above 0.2, meaning within about 78 degrees of facing.
     */
    private static List<ServerPlayer> opponentsInFront(ServerPlayer p, Vec3 fwd, double range) {
        return p.m_284548_().m_6443_(ServerPlayer.class, p.m_20191_().m_82400_(range),
                o -> o != p && o.m_6084_() && !o.m_5833_()
                        && !TeamManager.isSameTeam(p, o)
                        && o.m_20270_(p) <= range
                        && o.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82526_(fwd) > 0.2);
    }

    /** Bola no ar mais próxima, livre e jogável, acima do jogador e dentro do raio. */
    @Nullable
    private static SoccerBallEntity aerialBall(ServerPlayer p, double range) {
        // Only free balls not held by a goalkeeper, playable by this player, off the ground, more
        // than 0.5 above the player and within range; the nearest one wins, or null if none
        // qualify.
        return p.m_9236_()
                .m_6443_(SoccerBallEntity.class, p.m_20191_().m_82400_(range),
                        b -> !b.isControlled() && !b.isGoalkeeperHeld()
                                && b.canBePlayedBy(p) && !b.m_20096_()
                                && b.m_20186_() > p.m_20186_() + 0.5
                                && b.m_20270_(p) <= range)
                .stream().min(Comparator.comparingDouble(b -> b.m_20280_(p)))
                .orElse(null);
    }

    private static Vec3 flatLook(ServerPlayer p) {
        // Turns the player's yaw into a unit vector on the horizontal plane: yaw 0 gives (0, 0, 1)
        // and yaw 90 gives (-1, 0, 0).
        double r = Math.toRadians(p.m_146908_());
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    /**
     * Sends the ability id as its lowercased enum name and the remaining ticks to this player
     * only.
     */
    private static void sync(ServerPlayer p, AbilityLoadout.AbilityId id, int remaining) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new AbilityCooldownSyncPacket(id.name().toLowerCase(Locale.ROOT), remaining));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every piece of per-player state, including all of the player's cooldown keys, so
        // nothing carries over to a later login.
        UUID id = event.getEntity().m_20148_();
        SEQS.remove(id);
        AWAKENED.remove(id);
        MIRACLE_USED.remove(id);
        COOLDOWNS.keySet().removeIf(k -> k.player().equals(id));
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Static maps outlive a server stop, so they are emptied so that a later start in the same
        // process begins clean.
        SEQS.clear();
        AWAKENED.clear();
        MIRACLE_USED.clear();
        COOLDOWNS.clear();
    }
}
