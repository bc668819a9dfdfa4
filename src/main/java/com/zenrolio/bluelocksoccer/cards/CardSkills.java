/*
 * Runs the active card skills on the server. tryUse looks up the card in a menu slot and checks
 * zone rules, ownership, cooldown, the action guard and any running dash. It then hands the card
 * through activate to one handler per card, and charges the card's cooldown only when that handler
 * returns true. Handlers either act at once, queue a kick on AbilityTimeline, or store per-player
 * state in static maps keyed by UUID: dashes, delayed ball reclaims, leaps, body feints and
 * off-ball runs. The END phase of each server tick advances all of that state in a fixed order and
 * drops entries that expire or lose their player or ball. Logout and dimension change purge one
 * player's entries, and server stop clears the cooldown, feint-cooldown, dash, reclaim and leap
 * maps.
 */
package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.ability.AbilityActionGuard;
import com.zenrolio.bluelocksoccer.ability.AbilityTimeline;
import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cinematic.KickImpact;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.CameraShakePacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModSounds;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Use the equipped card's active skill from a slot (menu M).
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class CardSkills {

    /**
     * Remaining cooldown ticks per player and card. The inner EnumMap is created on the first
     * charge, counted down by tickCooldowns each server tick and dropped when it empties, so an
     * absent entry means the card is ready.
     */
    private static final Map<UUID, Map<Card, Integer>> COOLDOWNS = new HashMap<>();
    /**
     * Remaining ticks before feint() works again. It is kept apart from COOLDOWNS because FEINT
     * never goes through tryUse; the player stays blocked for as long as a key exists.
     */
    private static final Map<UUID, Integer> FEINT_COOLDOWN = new HashMap<>();

    private CardSkills() {}

    /**
     * slot is the zero-based menu slot (the message shows slot + 1). dir is only read by the chop
     * shot, which turns it into the cut side.
     */
    public static void tryUse(ServerPlayer p, int slot, int dir) {
        Card card = CardData.skillAt(p, slot);
        // A null card means the slot is empty: the player gets a hint and nothing else happens, so
        // no cooldown is charged.
        if (card == null) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma carta no slot ") + (slot + 1) + Lang.tr(" (menu M › Card).")), true);
            return;
        }
        // Zone rules are checked first, so a blocked card stops the use before ownership or
        // cooldown are looked at.
        if (ZoneRules.blocksCard(p, card)) return;
        // Every failed check returns silently. An active dash blocks all skills until it ends, so
        // no skill can start in the middle of another skill's movement.
        if (!CardData.has(p, card) || cooldown(p, card) > 0
                || !AbilityActionGuard.canUseBasicAction(p) || DASHES.containsKey(p.m_20148_())) return;

        // Handlers return false when they cannot act, for example with no ball, no target or a
        // failed state check. Only a true result charges the cooldown and fires the effect hooks
        // below.
        if (!activate(p, card, dir)) return; // bad target / no ball — no cooldown charged
        // The cooldown starts at card.cooldown and counts down in tickCooldowns. A second use
        // before it reaches zero is refused by the cooldown(p, card) > 0 check above.
        COOLDOWNS.computeIfAbsent(p.m_20148_(), k -> new EnumMap<>(Card.class)).put(card, card.cooldown);
        // Speed skills and dribbles feed their card effects.
        if (card.type == CardType.SPEED) CardEffects.onSpeedSkill(p);
        // Besides DRIBBLING-typed cards, this list names the stepovers, body feints, Antony spin,
        // back trap and ball leap, so they also count as dribble moves for CardEffects.
        if (card.type == CardType.DRIBBLING
                || card == Card.LEFT_STEPOVER || card == Card.RIGHT_STEPOVER || card == Card.BODY_FEINT_LEFT
                || card == Card.BODY_FEINT_RIGHT || card == Card.ANTONY_SPIN
                || card == Card.BACK_TRAP || card == Card.BALL_LEAP) {
            CardEffects.onDribbleMove(p);
        }
    }

    /**
     * Returns the ticks left for this player's card, or 0 when no entry exists because the card
     * was never used, has expired or was cleared.
     */
    public static int cooldown(ServerPlayer p, Card c) {
        return COOLDOWNS.getOrDefault(p.m_20148_(), Map.of()).getOrDefault(c, 0);
    }

    /**
     * Maps each card to its handler. Cards not listed, FEINT included, fall to the default false
     * and are therefore never charged a cooldown here.
     */
    private static boolean activate(ServerPlayer p, Card card, int dir) {
        return switch (card) {
            // side 1 is the left chop and -1 the right one. The same sign convention holds for
            // body feints, stepovers and mach cuts.
            case LEFT_CHOP -> chop(p, 1);
            case RIGHT_CHOP -> chop(p, -1);
            // Dribbles
            case HEEL_FLICK -> heelFlick(p);
            case SCISSORS, ROULETTE -> dribbleSpins(p, card);
            case MONSTER_TRAP -> monsterTrap(p);
            case NUTMEG -> nutmeg(p);
            case BALL_LEAP -> ballLeap(p);
            // The trap handler takes the claim radius and the immunity ticks: the Antony spin
            // reaches further (4.6 against 4.2) and protects longer (16 against 10 ticks).
            case BACK_TRAP -> trap(p, Card.BACK_TRAP, 4.2D, 10);
            case ANTONY_SPIN -> trap(p, Card.ANTONY_SPIN, 4.6D, 16);
            case BODY_FEINT_LEFT -> bodyFeint(p, 1);
            case BODY_FEINT_RIGHT -> bodyFeint(p, -1);
            case OFF_BALL_MOVEMENT -> offBall(p);
            case UNYIELDING_WILL -> unyielding(p);
            // Defense
            case CLEAR_SHOT -> clearShot(p);
            case DAZING_CLASH -> dazingClash(p);
            case TACKLE_TRAP -> tackleTrap(p);
            case STANDING_TACKLE -> standingTackle(p);
            case DEFENDER_INSTINCT -> defenderInstinct(p);
            // Shots
            case HEADER -> header(p);
            case RABONA -> rabona(p);
            case BICYCLE_KICK -> bicycleKick(p);
            // Named kicks pass their contact tick and force to namedKick. The lambda runs after
            // the ball is released, and here it adds the blast effects.
            case STRONG_KICK -> namedKick(p, "card_strong_kick", 6, 1.75F,
                    ball -> strongKickBlast(p, ball));
            case GRASSCUTTER_SHOT -> namedKick(p, "card_grasscutter_shot", 5, 1.5F,
                    ball -> {
                        // groundShot(30) is applied on top of the normal kick. A streak is then
                        // drawn from the ball to a point three times its velocity ahead.
                        ball.groundShot(30);
                        Fx.trail(p.m_284548_(), FxShape.SPEED_STREAK, ball.m_20182_(),
                                ball.m_20182_().m_82549_(ball.m_20184_().m_82490_(3.0D)),
                                0.6D, 0x7DFF7A, 0.8F, 0.3F, 10);
                    });
            // dir is forwarded untouched; chopShot turns it into the cut side.
            case CHOP_SHOT -> chopShot(p, dir);
            // Dribblings
            case JUGGLE -> juggle(p);
            case LEFT_STEPOVER -> stepover(p, 1);
            case RIGHT_STEPOVER -> stepover(p, -1);
            case LEFT_MACH_CUT_IN -> machCut(p, 1);
            case RIGHT_MACH_CUT_IN -> machCut(p, -1);
            // Speed
            case HIGH_SPEED_DASH -> highSpeedDash(p);
            // Shots: strike toward the look direction (backheel aims backwards)
            case BACKHEEL_SHOT -> shot(p, "direct_shot_back", 5, 1.3F, true);
            case DIRECT_SHOT -> shot(p, "direct_shot", 8, 1.45F, false);
            default -> false;
        };
    }

    // ---- helpers --------------------------------------------------------------------------

    private static void anim(ServerPlayer p, String name) {
        // Every card animation goes through this single call with the same fixed argument of 20.
        PlayerAnims.playFullBody(p, PlayerAnims.id(name), 20);
    }

    /** The ball the player currently controls (conquering a loose one if in reach); null if none. */
    @Nullable
    private static SoccerBallEntity ownBall(ServerPlayer p, String goPrompt) {
        // A null result shows goPrompt to the player, so the calling handler only has to return
        // false.
        SoccerBallEntity b = BallPossessionManager.getOrAcquireBall(p);
        if (b == null) p.m_5661_(Component.m_237113_("§7" + goPrompt), true);
        return b;
    }

    /** Another player's invincibility frames protect the same ball from theft manoeuvres too. */
    private static boolean protectedByIframe(SoccerBallEntity ball, ServerPlayer p) {
        // Checks both the last holder and the last kicker. The player's own UUID is skipped, so
        // the player's own immunity never shields a ball from that same player.
        for (UUID id : new UUID[]{ball.getLastHolderUUID(), ball.getLastKickedByUUID()}) {
            if (id != null && !id.equals(p.m_20148_()) && BallPossessionManager.isImmune(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the nearest free ball within radius that this player may play. The box search is
     * narrowed to a sphere by the squared-distance test, and balls more than maxRise above the
     * player are ignored. Example: radius 4 builds a box reaching 4 on each axis, but a ball
     * offset by (3, 0, 3) is 18 squared away, which is over 16, so it is skipped.
     */
    @Nullable
    private static SoccerBallEntity looseBallNear(ServerPlayer p, double radius, double maxRise) {
        return p.m_9236_().m_6443_(SoccerBallEntity.class, p.m_20191_().m_82400_(radius),
                        b -> !b.isControlled() && !b.isGoalkeeperHeld() && b.canBePlayedBy(p)
                                && !protectedByIframe(b, p)
                                && b.m_20186_() - p.m_20186_() <= maxRise
                                && b.m_20280_(p) <= radius * radius)
                .stream().min(Comparator.comparingDouble(b -> b.m_20280_(p))).orElse(null);
    }

    /** Forward burst along {@code direction} for a few ticks. */
    private static final class Dash {
        /**
         * The dash state is read and changed only by the server tick loop and by tickDashContact.
         */
        final ServerPlayer player;
        final Vec3 direction;
        /**
         * The horizontal speed written into the player's velocity on every tick of the dash. Above
         * 0.3 it also turns on the trail, the wall stop and the damping at the end.
         */
        final double speed;
        /**
         * Decremented by the tick loop. A dash created with 5 moves the player on 5 ticks and ends
         * on the sixth.
         */
        int ticks;
        /**
         * Selects the trail colour, the contact rules in tickDashContact and the end behaviour in
         * finishDash.
         */
        final Card card;
        /**
         * The ball handed in by the skill, or null when the skill released the ball first or had
         * none.
         */
        @Nullable
        final SoccerBallEntity ball;
        /**
         * Set by tickDashContact after a hit so that the next tick ends the dash; a dash therefore
         * hits at most once.
         */
        boolean done;

        Dash(ServerPlayer player, Vec3 direction, double speed, int ticks, Card card,
             @Nullable SoccerBallEntity ball) {
            this.player = player;
            this.direction = direction;
            this.speed = speed;
            this.ticks = ticks;
            this.card = card;
            this.ball = ball;
        }
    }

    /**
     * A pending recapture: the player may retake the ball until the game time passes until, as
     * long as nobody controls it.
     */
    private record Reclaim(ServerPlayer player, SoccerBallEntity ball, long until) {}
    /**
     * Holds at most one dash per player. A new dash() replaces the old one without running
     * finishDash on it.
     */
    private static final Map<UUID, Dash> DASHES = new HashMap<>();
    /** Leaping players with their expiry tick. */
    private static final Map<UUID, Long> LEAPS = new HashMap<>();
    /**
     * Longest leap in ticks. LEAPS stores the start tick plus this value, and tickLeaps works the
     * start back out of it.
     */
    private static final int LEAP_TICKS = 40;
    /**
     * Holds one pending recapture per player; reclaimLater overwrites any earlier one.
     */
    private static final Map<UUID, Reclaim> RECLAIMS = new HashMap<>();

    private static void dash(ServerPlayer p, Vec3 dir, double speed, int ticks, Card card,
                             @Nullable SoccerBallEntity ball) {
        // The direction is normalised before storing, so callers can pass any mix of look and side
        // vectors and only speed sets the pace.
        DASHES.put(p.m_20148_(), new Dash(p, dir.m_82541_(), speed, ticks, card, ball));
    }

    private static void reclaimLater(ServerPlayer p, SoccerBallEntity ball, int delay) {
        // until is an absolute game time. Example: delay 45 at game time 1000 allows recapture
        // through tick 1045, and the entry is dropped on the first tick after that.
        RECLAIMS.put(p.m_20148_(),
                new Reclaim(p, ball, p.m_9236_().m_46467_() + delay));
    }

    private static void iframes(ServerPlayer p, int ticks) {
        // Immunity is held by BallPossessionManager, so this class's clear() does not remove it.
        BallPossessionManager.grantTackleImmunity(p.m_20148_(), ticks);
    }

    private static void sound(ServerPlayer p, SoundEvent s, float pitch) {
        // Uses a fixed volume of 0.8 at the player's block position; only the pitch differs
        // between skills.
        p.m_9236_().m_5594_(null, p.m_20183_(), s, SoundSource.PLAYERS, 0.8F, pitch);
    }

    private static void trailFx(ServerPlayer p, int col) {
        // Spawns three streak particles just above the player. Dashes faster than 0.3 call it
        // every tick, and so do the feint and off-ball runs.
        Fx.cloud(p.m_284548_(), FxShape.SPEED_STREAK, p.m_20185_(), p.m_20186_() + 0.3, p.m_20189_(),
                3, 0.25D, 0.1D, 0.25D, 0.02D, col, 0.75F, 0.25F, 8);
    }

    // ---- ankle-breaks ---------------------------------------------------------------------

    private static boolean chop(ServerPlayer p, int side) {
        // The chop direction is mostly sideways with a quarter of the look vector added, then
        // normalised, so the cut angles slightly forward.
        Vec3 dir = AnkleBreak.flatLeft(p).m_82490_(side)
                .m_82549_(AnkleBreak.flatLook(p).m_82490_(0.25)).m_82541_();
        anim(p, side > 0 ? "card_left_chop" : "card_right_chop");
        SoccerBallEntity b = BallPossessionManager.getOrAcquireBall(p);
        if (b == null) { // a "with-the-ball" card works without the ball, too
            // Without the ball the chop is only a short sidestep with immunity, and it still
            // returns true, so the cooldown is charged.
            dash(p, dir, 0.45D, 5, side > 0 ? Card.LEFT_CHOP : Card.RIGHT_CHOP, null);
            iframes(p, 20);
            sound(p, SoundEvents.f_12641_, 1.5F);
            return true;
        }
        // Release the ball and knock it toward the chop side.
        BallPossessionManager.releaseBall(p);
        // Sends the ball at 0.55 along the chop direction with almost no lift, keeping it low
        // beside the player.
        b.m_20334_(dir.f_82479_ * 0.55D, 0.05D, dir.f_82481_ * 0.55D);
        b.f_19812_ = true;
        b.grantKickGrace(6);
        b.blockAutoDominate(8);
        iframes(p, 20);
        // A break attempt happens only when dribbleTarget finds someone.
        ServerPlayer victim = AnkleBreak.dribbleTarget(p);
        if (victim != null) {
            AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p), 35);
        }
        sound(p, SoundEvents.f_12641_, 1.5F);
        return true;
    }

    /** Put the ball behind the heel and flick it up and forward, then follow it. */
    private static boolean heelFlick(ServerPlayer p) {
        SoccerBallEntity b = ownBall(p, Lang.tr("Precisa da bola pro calcanhar."));
        if (b == null) return false;
        BallPossessionManager.releaseBall(p);
        Vec3 back = AnkleBreak.flatLook(p);
        // The ball is placed 0.4 behind the player, against the flat look vector, and then
        // launched 0.4 forward and 0.78 upward, so it starts behind and travels forward in an arc.
        b.m_6034_(p.m_20185_() - back.f_82479_ * 0.4, p.m_20186_() + 0.1,
                p.m_20189_() - back.f_82481_ * 0.4);
        b.m_20334_(back.f_82479_ * 0.4, 0.78D, back.f_82481_ * 0.4);
        b.f_19812_ = true;
        b.grantKickGrace(10);
        anim(p, "card_heel_flick");
        iframes(p, 16);
        // The player follows the ball forward at 0.32 for 5 ticks. That is above the 0.3
        // threshold, so finishDash damps the momentum afterwards.
        dash(p, back, 0.32D, 5, Card.HEEL_FLICK, null);
        // Returning capture is valid, not theft: this is your own ball following the flick.
        reclaimLater(p, b, 45);
        ServerPlayer victim = AnkleBreak.dribbleTarget(p); // tiny lure
        if (victim != null) AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p), 35);
        sound(p, SoundEvents.f_12473_, 1.4F);
        return true;
    }

    /** Scissors and roulette: a dash with the ball, with a break attempt when it ends. */
    private static boolean dribbleSpins(ServerPlayer p, Card card) {
        // Scissors is a slow, long dash (0.16 for 20 ticks, 26 immunity ticks) and roulette a
        // faster, short one (0.34 for 11 ticks, 18 immunity ticks). The break attempt waits for
        // finishDash.
        SoccerBallEntity b = ownBall(p, Lang.tr(card == Card.SCISSORS ? "Precisa da bola pras pedaladas."
                : "Precisa da bola pra roleta."));
        if (b == null) return false;
        anim(p, card == Card.SCISSORS ? "card_scissors" : "card_roulette");
        iframes(p, card == Card.SCISSORS ? 26 : 18);
        // At 0.16, scissors stays under the 0.3 threshold: it draws no trail, ignores the wall
        // stop and keeps its momentum when the dash ends.
        dash(p, AnkleBreak.flatLook(p), card == Card.SCISSORS ? 0.16D : 0.34D,
                card == Card.SCISSORS ? 20 : 11, card, b);
        return true;
    }

    /** Dominates a nearby loose ball or, while dominating, chips the ball up to reclaim it later. */
    private static boolean monsterTrap(ServerPlayer p) {
        Vec3 heading = AnkleBreak.flatLook(p);
        // Without a dominated ball the skill claims one within 4 blocks and at most 3 above the
        // player. With a dominated ball it chips that ball and schedules a reclaim.
        if (!BallPossessionManager.isDominating(p)) {
            SoccerBallEntity loose = looseBallNear(p, 4.0D, 3.0D);
            if (loose == null) {
                p.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma bola perto pra dominar.")), true);
                return false;
            }
            BallPossessionManager.forceClaim(p, loose);
            anim(p, "card_monster_trap");
            iframes(p, 10);
            sound(p, SoundEvents.f_12642_, 1.2F);
            return true;
        }
        SoccerBallEntity b = BallPossessionManager.getControlledBall(p.m_20148_());
        BallPossessionManager.releaseBall(p);
        // A short forward push of 0.3 with a larger lift of 0.56 pops the ball up for the reclaim,
        // which is open for 35 ticks.
        b.m_20334_(heading.f_82479_ * 0.3D, 0.56D, heading.f_82481_ * 0.3D);
        b.f_19812_ = true;
        b.grantKickGrace(10);
        anim(p, "card_monster_trap");
        iframes(p, 14);
        // Returning capture is valid, not theft: this is your own ball following the chip.
        reclaimLater(p, b, 35);
        ServerPlayer victim = AnkleBreak.dribbleTarget(p);
        if (victim != null) AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p), 35);
        return true;
    }

    /** The ball through the legs, then a run around the defender to pick it up again. */
    private static boolean nutmeg(ServerPlayer p) {
        SoccerBallEntity b = ownBall(p, Lang.tr("Precisa da bola pra caneta."));
        if (b == null) return false;
        // The defender must be within 4.5 in front. Without one the skill falls back to pushing
        // the ball on with a reclaim, and it still charges the cooldown.
        ServerPlayer victim = AnkleBreak.nearestInFront(p, 4.5D);
        Vec3 look = AnkleBreak.flatLook(p);
        BallPossessionManager.releaseBall(p);
        anim(p, "card_nutmeg");
        if (victim == null) { // in space: just push it on
            b.m_20334_(look.f_82479_ * 0.75D, 0.05D, look.f_82481_ * 0.75D);
            b.grantKickGrace(10);
            reclaimLater(p, b, 30);
            iframes(p, 10);
            return true;
        }
        // Play it hard enough to beat the defender but soft enough to control immediately.
        Vec3 aim = victim.m_20182_().m_82549_(victim.m_20182_().m_82546_(p.m_20182_())
                .m_82542_(1, 0, 1).m_82541_().m_82490_(2.5D));
        Vec3 pass = aim.m_82546_(b.m_20182_()).m_82542_(1, 0, 1);
        // Pass strength grows with the flattened distance to the aim point: 0.35 plus 0.12 per
        // unit, capped at 0.95, plus a slight lift. Example: a distance of 4 gives 0.35 + 0.48 =
        // 0.83, and 5 or more reaches the cap.
        b.m_20256_(pass.m_82541_().m_82490_(Math.min(0.95D, 0.35D + pass.m_82553_() * 0.12D))
                .m_82520_(0, 0.02D, 0));
        b.f_19812_ = true;
        b.grantKickGrace(12);
        // Only the side of the run is random.
        int side = p.m_217043_().m_188499_() ? 1 : -1;
        // The run mixes 0.8 forward with 0.55 to the random side, so the player moves around the
        // defender while the ball goes through.
        dash(p, look.m_82490_(0.8D).m_82549_(AnkleBreak.flatLeft(p).m_82490_(0.55D * side)),
                0.62D, 7, Card.NUTMEG, null);
        reclaimLater(p, b, 40);
        iframes(p, 16);
        // Doubles the usual dribble chance, capped at 1.0, and passes 45 instead of the 35 most
        // other dribbles use.
        AnkleBreak.tryBreak(p, victim, Math.min(1.0F, AnkleBreak.dribbleChance(p) * 2.0F), 45);
        Fx.burst(p.m_284548_(), FxShape.NESS_SPARKLE, victim.m_20185_(), victim.m_20186_() + 0.3,
                victim.m_20189_(), 8, 0.12D, 0xFFFFFF, 0.8F, 0.2F, 10);
        return true;
    }

    /** Leap forward with the ball carried along. */
    private static boolean ballLeap(ServerPlayer p) {
        SoccerBallEntity b = ownBall(p, Lang.tr("Precisa da bola pro salto."));
        // Needs both a ball and a true m_20096_(); otherwise it returns false and no cooldown is
        // charged.
        if (b == null || !p.m_20096_()) return false;
        Vec3 look = AnkleBreak.flatLook(p);
        // Sets a strong vertical speed of 0.98 with a modest forward speed of 0.42.
        p.m_20334_(look.f_82479_ * 0.42D, 0.98D, look.f_82481_ * 0.42D);
        p.f_19864_ = true;
        // Stores the expiry tick. tickLeaps keeps the ball carried until that tick or until the
        // early end it detects.
        LEAPS.put(p.m_20148_(), p.m_9236_().m_46467_() + LEAP_TICKS);
        anim(p, "salto_do_monstro");
        iframes(p, 26);
        Fx.shockwave(p.m_284548_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), 0xC07BFF, 0.6F, 0.8F, 10);
        sound(p, SoundEvents.f_11893_, 1.6F);
        return true;
    }

    /** Trap a nearby loose ball; the back trap also steps to the side. While already dominating,
     *  only the Antony spin plays (without claiming). */
    private static boolean trap(ServerPlayer p, Card card, double radius, int iframes) {
        String animationName = card == Card.BACK_TRAP ? "card_back_trap" : "card_antony_spin";
        if (BallPossessionManager.isDominating(p)) {
            // Returning false means the back trap is not charged while a ball is already held.
            if (card == Card.BACK_TRAP) return false;
            anim(p, animationName);
            iframes(p, iframes);
            return true;
        }
        // The claim height limit is 2.6, lower than the monster trap's 3.0.
        SoccerBallEntity loose = looseBallNear(p, radius, 2.6D);
        if (loose == null) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma bola perto pra dominar.")), true);
            return false;
        }
        BallPossessionManager.forceClaim(p, loose);
        anim(p, animationName);
        iframes(p, iframes);
        if (card == Card.BACK_TRAP) {
            // The back trap sidesteps along the negated left vector at 0.3 for 4 ticks. At exactly
            // 0.3 it is not above the threshold, so it draws no trail and keeps its speed at the
            // end.
            dash(p, AnkleBreak.flatLeft(p).m_82490_(-1.0D), 0.3D, 4, card, null);
        }
        sound(p, SoundEvents.f_12642_, 1.1F);
        return true;
    }

    /** Lead him with a body feint: a false side, then the genuine turn. */
    private static boolean bodyFeint(ServerPlayer p, int side) {
        // Uses getControlledBall rather than ownBall, so the feint never grabs a loose ball; the
        // ball must already be held.
        SoccerBallEntity b = BallPossessionManager.getControlledBall(p.m_20148_());
        if (b == null || !p.m_20096_()) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Precisa estar com a bola no pé.")), true);
            return false;
        }
        anim(p, side > 0 ? "card_body_feint_left" : "card_body_feint_right");
        iframes(p, 16);
        Vec3 feintSide = AnkleBreak.flatLeft(p);
        Vec3 look = AnkleBreak.flatLook(p);
        // A small nudge of the ball across the body.
        BallPossessionManager.releaseBall(p);
        // The ball rests 0.34 toward the side given by side and 0.16 forward. tickBodyFeints first
        // moves the player the opposite way, which shows the false side.
        Vec3 rest = feintSide.m_82490_(side * 0.34).m_82549_(look.m_82490_(0.16D));
        b.m_20334_(rest.f_82479_, 0.04D, rest.f_82481_);
        b.blockAutoDominate(12); // don't silently walk back in during the false reach
        b.grantKickGrace(3);
        // The feint runs in tickBodyFeints from age 0. A new entry replaces any unfinished feint
        // of the same player.
        FEINTS.put(p.m_20148_(), new BodyFeint(p, b, side));
        FEINT_AGE.put(p.m_20148_(), 0);
        sound(p, SoundEvents.f_12315_, 1.4F);
        return true;
    }

    /**
     * An active body feint: the player, the nudged ball and the side sign taken from the card.
     */
    private record BodyFeint(ServerPlayer player, SoccerBallEntity ball, int side) {}

    private static final Map<UUID, BodyFeint> FEINTS = new HashMap<>();
    private static final Map<UUID, Integer> FEINT_AGE = new HashMap<>();
    /**
     * Ticks spent moving away before the turn and the break attempt.
     */
    static final int FEINT_AWAY_TICKS = 5;
    /**
     * Total feint length; the entry is removed once the age reaches 14.
     */
    static final int FEINT_TICKS = 14;

    private static void tickBodyFeints() {
        var it = FEINTS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            BodyFeint f = e.getValue();
            ServerPlayer p = f.player();
            // merge adds one and the minus one gives back the age before this tick. After
            // bodyFeint stored 0, the first tick therefore sees age 0.
            int age = FEINT_AGE.merge(e.getKey(), 1, Integer::sum) - 1;
            // The feint ends on timeout, when the player or ball check fails, or when the player
            // holds this ball again, which is the normal successful finish.
            if (age >= FEINT_TICKS || !p.m_6084_() || p.m_213877_() || f.ball().m_213877_()
                    || BallPossessionManager.getControlledBall(p.m_20148_()) == f.ball()) {
                it.remove();
                FEINT_AGE.remove(e.getKey());
                continue;
            }
            if (f.ball().isControlled()) { // someone else took the ball: abort cleanly
                it.remove();
                FEINT_AGE.remove(e.getKey());
                continue;
            }
            Vec3 flatSide = AnkleBreak.flatLeft(p);
            if (age < FEINT_AWAY_TICKS) {
                move(p, flatSide.m_82490_(-f.side() * 0.45D)); // act the moving foot away
            } else {
                // Runs once, on the first tick of the turn. It makes a break attempt at 1.5 times
                // the chance, fires the dribble hook and opens a 14-tick reclaim window so the
                // player can collect the ball.
                if (age == FEINT_AWAY_TICKS) {
                    ServerPlayer victim = AnkleBreak.dribbleTarget(p);
                    if (victim != null) {
                        AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p) * 1.5F, 35);
                    }
                    CardEffects.onDribbleMove(p);
                    reclaimLater(p, f.ball(), 14);
                    sound(p, SoundEvents.f_12317_, 1.5F);
                }
                // The player chases the ball while its flat offset has a squared length above
                // 0.25, that is, farther than 0.5. Closer than that, the reclaim is left to do the
                // pick-up.
                Vec3 recover = f.ball().m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                if (recover.m_82556_() > 0.25D) {
                    move(p, recover.m_82541_().m_82490_(0.6D));
                }
            }
            trailFx(p, CardType.INTELLIGENCE.color);
        }
    }

    /** Feint: a quick lure with a short cooldown. */
    public static void feint(ServerPlayer p) {
        // A separate entry point with its own 30-tick cooldown map. It neither checks cooldown(p,
        // FEINT) nor charges COOLDOWNS.
        if (!CardData.has(p, Card.FEINT) || FEINT_COOLDOWN.containsKey(p.m_20148_())
                || !AbilityActionGuard.canUseBasicAction(p)) return;
        // The cooldown is set before the effects, so a second call in the same tick is already
        // refused.
        FEINT_COOLDOWN.put(p.m_20148_(), 30);
        anim(p, "card_feint");
        iframes(p, 8);
        ServerPlayer victim = AnkleBreak.dribbleTarget(p); // tiny lure
        if (victim != null) AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p), 30);
        CardEffects.onDribbleMove(p);
        sound(p, SoundEvents.f_12315_, 1.3F);
    }

    /** A drift off the ball that can break opponents running at you. */
    private static boolean offBall(ServerPlayer p) {
        // Refused while the player holds a ball, and also when m_20096_() is false.
        if (BallPossessionManager.getControlledBall(p.m_20148_()) != null) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Off Ball Movement só funciona sem a bola.")), true);
            return false;
        }
        if (!p.m_20096_()) return false;
        anim(p, "card_off_ball_movement");
        iframes(p, 12);
        // lastPos is seeded with everyone within 6, so the first tick of the run can already
        // measure how nearby players moved.
        OffBall state = new OffBall(p, new HashSet<>(), new HashMap<>());
        for (ServerPlayer near : p.m_284548_().m_45976_(ServerPlayer.class, p.m_20191_().m_82400_(6.0D))) {
            state.lastPos().put(near.m_20148_(), near.m_20182_());
        }
        OFF_BALL.put(p.m_20148_(), state);
        OFF_BALL_AGE.put(p.m_20148_(), 0);
        sound(p, SoundEvents.f_12317_, 1.6F);
        return true;
    }

    /** dropped = marks this run has already broken (one break per mark). */
    private record OffBall(ServerPlayer player, Set<UUID> dropped,
                           Map<UUID, Vec3> lastPos) {}
    /**
     * Holds one run per player; a new offBall call replaces the old state and resets its age.
     */
    private static final Map<UUID, OffBall> OFF_BALL = new HashMap<>();
    private static final Map<UUID, Integer> OFF_BALL_AGE = new HashMap<>();
    /**
     * Ticks of the dummy step before the strafe. The strafe lasts 6 more ticks, and the plant
     * comes at age 10.
     */
    static final int OFF_BALL_RIGHT = 4;
    /**
     * Whole run length. Ages 11 to 13 neither step nor strafe but still check for breaks.
     */
    static final int OFF_BALL_TICKS = 14;

    private static void tickOffBall() {
        var it = OFF_BALL.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            ServerPlayer p = entry.getValue().player();
            int age = OFF_BALL_AGE.merge(entry.getKey(), 1, Integer::sum) - 1;
            if (age >= OFF_BALL_TICKS || !p.m_6084_() || p.m_213877_()) {
                it.remove();
                OFF_BALL_AGE.remove(entry.getKey());
                continue;
            }
            Vec3 flatSide = AnkleBreak.flatLeft(p);
            // With OFF_BALL_RIGHT at 4, ages 0 to 3 step away, ages 4 to 9 strafe across, age 10
            // cuts horizontal velocity to 30%, and ages 11 to 13 coast.
            if (age < OFF_BALL_RIGHT) {
                move(p, flatSide.m_82490_(-0.55D)); // the dummy step away from the marker
            } else if (age < OFF_BALL_RIGHT + 6) {
                move(p, flatSide.m_82490_(0.55D)); // the hard strafe across the line
            } else if (age == OFF_BALL_RIGHT + 6) {
                p.m_20256_(p.m_20184_().m_82542_(0.3D, 1, 0.3D)); // plant
            }
            trailFx(p, CardType.INTELLIGENCE.color);
            // A nearby opponent without the ball who is running at you can be broken once.
            for (ServerPlayer other : p.m_284548_().m_6443_(ServerPlayer.class,
                    p.m_20191_().m_82400_(4.5D), o -> o != p && !o.m_5833_()
                            && !TeamManager.isSameTeam(p, o)
                            && BallPossessionManager.getControlledBall(o.m_20148_()) == null)) {
                // put stores this tick's position and returns the previous one. Opponents first
                // seen this tick have no previous position and are skipped until the next tick.
                Vec3 last = entry.getValue().lastPos().put(other.m_20148_(), other.m_20182_());
                if (last == null || entry.getValue().dropped().contains(other.m_20148_())) continue;
                // The movement since the last tick is treated as the opponent's velocity.
                if (runningAt(other.m_20182_().m_82546_(last), other, p)
                        && AnkleBreak.apply(p, other, 50)) {
                    // Recording the mark means each opponent can be broken only once per run, even
                    // if they keep running at the player.
                    entry.getValue().dropped().add(other.m_20148_());
                    Fx.shockwave(p.m_284548_(), other.m_20185_(), other.m_20186_(), other.m_20189_(),
                            0x55E0FF, 0.5F, 0.7F, 10);
                    CardEffects.onDribbleMove(p);
                }
            }
        }
    }

    /** Horizontal speed cap for headers. */
    private static final double HEADER_SPEED = 1.6D;

    /**
     * Sets the horizontal velocity directly and lets vertical speed only fall: an upward speed is
     * clamped to 0, while a downward one is kept.
     */
    private static void move(ServerPlayer p, Vec3 v) {
        p.m_20334_(v.f_82479_, Math.min(0.0D, p.m_20184_().f_82480_), v.f_82481_);
        p.f_19864_ = true;
    }

    /** True when the observed movement is fast enough and aimed at the target. */
    static boolean runningAt(Vec3 moved, ServerPlayer runner, ServerPlayer target) {
        // Movement under 0.15 per tick counts as standing still. The direction test compares unit
        // vectors, and a dot product above 0.55 means within about 57 degrees of straight at the
        // target. Example: moving 0.3 straight at the target gives 1.0 and passes, while moving
        // sideways gives 0 and fails.
        Vec3 horizontal = moved.m_82542_(1, 0, 1);
        double distance = horizontal.m_82553_();
        if (distance < 0.15D) return false;
        Vec3 toward = target.m_20182_().m_82546_(runner.m_20182_()).m_82542_(1, 0, 1);
        // A target at the runner's own position has no direction, so the check fails instead of
        // normalising a zero vector.
        return toward.m_82556_() > 1.0E-4D
                && horizontal.m_82541_().m_82526_(toward.m_82541_()) > 0.55D;
    }

    /** Anti-ankle-break ward. */
    private static boolean unyielding(ServerPlayer p) {
        // Always returns true, so the cooldown is always charged; the ward itself is held by
        // CardEffects for 200 ticks.
        anim(p, "card_unyielding_will");
        CardEffects.unbreakable(p, 200); // 10 s
        Fx.shockwave(p.m_284548_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), 0xFFE27A, 0.7F, 1.0F, 14);
        sound(p, SoundEvents.f_11669_, 1.6F);
        p.m_5661_(Component.m_237113_(Lang.tr("§6Unyielding Will: 10s sem quebrar o tornozelo.")), true);
        return true;
    }

    // ---- defense --------------------------------------------------------------------------

    /** Boot the ball away, always lofted. */
    private static boolean clearShot(ServerPlayer p) {
        // The clearance reaches further than shots (3.5 against 3.0 base) and prefers the held
        // ball over a loose one.
        double reach = 3.5D + CardEffects.reachBonus(p);
        SoccerBallEntity controlled = BallPossessionManager.getControlledBall(p.m_20148_());
        SoccerBallEntity ball = controlled != null
                ? controlled : BallPossessionManager.findKickableLooseBall(p, reach);
        if (ball == null) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma bola ao alcance pra afastar.")), true);
            return false;
        }
        float yaw = p.m_146908_();
        // Caps the pitch at -22: a pitch of 0 becomes -22, while a pitch of -40 stays -40.
        float pitch = Math.min(p.m_146909_(), -22.0F);
        // Yaw, pitch and reach are read now and captured by the lambdas, so the timed kick uses
        // the facing at activation. The touch check allows 0.5 of extra reach.
        return AbilityTimeline.at(p, "card_clear_shot", 4,
                () -> AbilityActionGuard.canTouch(p, ball, reach + 0.5D), () -> {
            ball.kickWithRotation(p, 1.55F, pitch, yaw, false);
            BallPossessionManager.releaseBall(p);
            Fx.burst(p.m_284548_(), FxShape.IMPACT_PUFF, ball.m_20185_(), ball.m_20186_() + 0.2,
                    ball.m_20189_(), 10, 0.2D, 0x4F7BFF, 0.9F, 0.4F, 12);
        });
    }

    /** Dash forward, crash into an opponent and daze him. */
    private static boolean dazingClash(ServerPlayer p) {
        // Needs m_20096_() to be true. The hit itself is resolved on each tick by tickDashContact.
        if (!p.m_20096_()) return false;
        anim(p, "card_dazing_clash");
        // Dashes at 0.85 for 7 ticks, well above 0.3, so it draws a trail, is stopped by f_19862_
        // and is damped at the end.
        dash(p, AnkleBreak.flatLook(p), 0.85D, 7, Card.DAZING_CLASH, null);
        sound(p, SoundEvents.f_12314_, 0.8F);
        return true;
    }

    /** Dash forward and take a ball met along the way. */
    private static boolean tackleTrap(ServerPlayer p) {
        // Refused while already dominating. The dash claims the first eligible ball it meets, in
        // tickDashContact.
        if (!p.m_20096_() || BallPossessionManager.isDominating(p)) return false;
        anim(p, "card_tackle_trap");
        dash(p, AnkleBreak.flatLook(p), 0.7D, 6, Card.TACKLE_TRAP, null);
        return true;
    }

    /** Standing tackle: knock the ball off an opponent in front of you. */
    private static boolean standingTackle(ServerPlayer p) {
        // Tackles only while not dominating. The first opponent who dominates a ball within reach
        // and roughly ahead is the one tackled.
        if (BallPossessionManager.isDominating(p)) return false;
        double reach = 2.7D + CardEffects.reachBonus(p);
        Vec3 look = AnkleBreak.flatLook(p);
        for (ServerPlayer victim : p.m_284548_().m_6443_(ServerPlayer.class,
                p.m_20191_().m_82400_(reach), o -> o != p && !TeamManager.isSameTeam(p, o)
                        && BallPossessionManager.isDominating(o))) {
            SoccerBallEntity ball = BallPossessionManager.getControlledBall(victim.m_20148_());
            Vec3 toBall = ball == null ? Vec3.f_82478_
                    : ball.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
            // The ball must be within reach horizontally and in front: the dot product of its unit
            // direction with the look vector must be at least 0.2.
            if (ball == null || toBall.m_82553_() > reach || toBall.m_82541_().m_82526_(look) < 0.2D) {
                continue;
            }
            anim(p, "card_standing_tackle");
            // Immune or dodging victims keep the ball, but the tackle still returns true, so the
            // card goes on cooldown.
            if (BallPossessionManager.isImmune(victim.m_20148_())
                    || CardEffects.tryDodgeTackle(victim)) return true;
            BallPossessionManager.releaseBall(victim);
            Vec3 away = ball.m_20182_().m_82546_(victim.m_20182_()).m_82542_(1, 0, 1);
            // When the ball sits exactly at the victim's position, away has no direction, so the
            // look vector is used instead.
            if (away.m_82556_() < 1.0E-3D) away = look;
            // The push combines 0.45 away from the victim with 0.25 along the tackler's look.
            Vec3 push = away.m_82541_().m_82490_(0.45D).m_82549_(look.m_82490_(0.25D));
            ball.m_20334_(push.f_82479_, 0.1D, push.f_82481_);
            ball.f_19812_ = true;
            ball.grantKickGrace(8);
            CardEffects.luckRedirect(ball, p);
            CardEffects.onTackled(victim, p);
            CardEffects.onSteal(p, victim, false); // intercepted, not dribbled
            sound(p, SoundEvents.f_12317_, 1.2F);
            return true;
        }
        // With no valid victim the player gets a message and the method returns false, so no
        // cooldown is charged.
        p.m_5661_(Component.m_237113_(Lang.tr("§7Ninguém com a bola encostado em você.")), true);
        return false;
    }

    /** Suppress nearby opponents' speed bonus for 5 seconds. */
    private static boolean defenderInstinct(ServerPlayer p) {
        anim(p, "card_defender_instinct");
        // Counts the affected opponents for the summary. The skill succeeds even when nobody is
        // inside the 9-block box.
        int hit = 0;
        for (ServerPlayer other : p.m_284548_().m_6443_(ServerPlayer.class,
                p.m_20191_().m_82400_(9.0D), o -> o != p && !o.m_5833_()
                        && !TeamManager.isSameTeam(p, o))) {
            // 100 ticks is the 5 seconds named in the doc comment, using the same 20 ticks per
            // second as the class's other duration comments.
            CardEffects.suppress(other, 100);
            other.m_5661_(Component.m_237113_(Lang.tr("§9Você foi intimidado: sem bônus de velocidade.")), true);
            hit++;
        }
        Fx.shockwave(p.m_284548_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), 0x4F7BFF, 0.8F, 2.2F, 16);
        sound(p, SoundEvents.f_12363_, 1.4F);
        p.m_5661_(Component.m_237113_("§9Defender Instinct: " + hit + Lang.tr(" adversário(s) intimidado(s).")), true);
        return true;
    }

    // ---- shots ----------------------------------------------------------------------------

    /** Kick the ball where you're looking (or behind you, for backheels), with no aim assist. */
    private static boolean shot(ServerPlayer p, String animation, int contactTick, float force,
                                boolean backheel) {
        // Finds the ball the same way shotBall does, written inline. A miss returns false before
        // any timeline step is queued.
        double reach = 3.0D + CardEffects.reachBonus(p);
        SoccerBallEntity controlled = BallPossessionManager.getControlledBall(p.m_20148_());
        SoccerBallEntity b = controlled != null
                ? controlled : BallPossessionManager.findKickableLooseBall(p, reach);
        if (b == null) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma bola ao alcance.")), true);
            return false;
        }
        // The backheel flips the yaw by 180 and fixes the pitch at -4, so the vertical look is
        // ignored.
        float yaw = backheel ? p.m_146908_() + 180.0F : p.m_146908_();
        float pitch = backheel ? -4.0F : p.m_146909_();
        return AbilityTimeline.at(p, animation, contactTick,
                () -> AbilityActionGuard.canTouch(p, b, reach + 0.5D), () -> {
            b.kickWithRotation(p, force, pitch, yaw, false);
            BallPossessionManager.releaseBall(p);
        });
    }

    /**
     * Shared ball lookup for the shot cards: the held ball first, otherwise a kickable loose ball
     * in reach. On a miss it sends a message, so callers only return false.
     */
    @Nullable
    private static SoccerBallEntity shotBall(ServerPlayer p, double reach) {
        SoccerBallEntity controlled = BallPossessionManager.getControlledBall(p.m_20148_());
        SoccerBallEntity b = controlled != null ? controlled
                : BallPossessionManager.findKickableLooseBall(p, reach);
        if (b == null) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma bola ao alcance.")), true);
        }
        return b;
    }

    /** Named kicks: strike at the contact tick, then run an optional effect on the ball. */
    private static boolean namedKick(ServerPlayer p, String animation, int contactTick, float force,
                                     @Nullable Consumer<SoccerBallEntity> afterRelease) {
        // Reach is a base of 3.0 plus the card reach bonus, and the touch check at contact allows
        // 0.5 more.
        double reach = 3.0D + CardEffects.reachBonus(p);
        SoccerBallEntity b = shotBall(p, reach);
        if (b == null) return false;
        float yaw = p.m_146908_();
        float pitch = p.m_146909_();
        return AbilityTimeline.at(p, animation, contactTick,
                () -> AbilityActionGuard.canTouch(p, b, reach + 0.5D), () -> {
            b.kickWithRotation(p, force, pitch, yaw, false);
            BallPossessionManager.releaseBall(p);
            // The optional effect runs after the release, so it works on the ball as it was
            // kicked.
            if (afterRelease != null) afterRelease.accept(b);
            Fx.burst(p.m_284548_(), FxShape.IMPACT_PUFF, b.m_20185_(), b.m_20186_() + 0.2,
                    b.m_20189_(), 8, 0.18D, CardType.OFFENSE.color, 0.85F, 0.35F, 10);
        });
    }

    private static boolean header(ServerPlayer p) {
        double reach = 3.0D + CardEffects.reachBonus(p);
        // Only a free ball that is airborne, more than 0.7 above the player and within reach of
        // p.m_146892_() qualifies; the one nearest to that point is chosen.
        SoccerBallEntity b = p.m_9236_().m_6443_(SoccerBallEntity.class,
                        p.m_20191_().m_82400_(reach), ball -> !ball.isControlled()
                                && !ball.isGoalkeeperHeld() && ball.canBePlayedBy(p)
                                && !ball.m_20096_() && ball.m_20186_() > p.m_20186_() + 0.7D
                                && ball.m_20182_().m_82554_(p.m_146892_()) <= reach).stream()
                .min(Comparator.comparingDouble(ball -> ball.m_20182_().m_82557_(p.m_146892_())))
                .orElse(null);
        if (b == null) {
            p.m_5661_(Component.m_237113_(Lang.tr("§7Precisa de uma bola no ar perto da cabeça.")), true);
            return false;
        }
        float yaw = p.m_146908_();
        // Clamps the pitch to the range -25 to 15: -40 becomes -25 and 30 becomes 15.
        float pitch = Math.max(-25.0F, Math.min(15.0F, p.m_146909_()));
        // Makes contact at tick 3 and checks with canReach instead of canTouch, allowing reach
        // plus 0.6.
        return AbilityTimeline.at(p, "card_header", 3,
                () -> AbilityActionGuard.canReach(p, b, reach + 0.6D), () -> {
            b.kickWithRotation(p, 1.45F, pitch, yaw, false);
            // Cap the header's horizontal speed.
            Vec3 velocity = b.m_20184_();
            double horizontal = velocity.m_165924_();
            if (horizontal > HEADER_SPEED) {
                // Scales the whole velocity, vertical part included, so the direction is kept.
                // Example: a horizontal speed of 2.0 is multiplied by 0.8 to reach 1.6.
                b.m_20256_(velocity.m_82490_(HEADER_SPEED / horizontal));
            }
            Fx.flash(p.m_284548_(), b.m_20185_(), b.m_20186_(), b.m_20189_(),
                    CardType.OFFENSE.color, 0.8F, 0.6F, 6);
        });
    }

    /** Rabona: a lofted ball sent along the facing direction. */
    private static boolean rabona(ServerPlayer p) {
        double reach = 3.0D + CardEffects.reachBonus(p);
        SoccerBallEntity b = shotBall(p, reach);
        if (b == null) return false;
        float yaw = p.m_146908_();
        return AbilityTimeline.at(p, "card_rabona", 7,
                () -> AbilityActionGuard.canTouch(p, b, reach + 0.5D), () -> {
            // The velocity from this kick is overwritten right after the release by the fixed one
            // below.
            b.kickWithRotation(p, 1.0F, -30.0F, yaw, false);
            BallPossessionManager.releaseBall(p);
            // Replace the kick's velocity with a fixed lofted one along the yaw.
            double r = Math.toRadians(yaw);
            // For yaw 0 this gives (0, 0.62, 0.72); for yaw 90 it gives about (-0.72, 0.62, 0).
            // The horizontal speed is always 0.72, whatever the pitch.
            b.m_20334_(-Math.sin(r) * 0.72D, 0.62D, Math.cos(r) * 0.72D);
            b.grantKickGrace(10);
        });
    }

    /** Raw blast with terrain reaction: sounds, impact, ground particles and camera shake. */
    private static void strongKickBlast(ServerPlayer p, SoccerBallEntity ball) {
        ServerLevel level = p.m_284548_();
        double x = ball.m_20185_();
        // Sounds and effects are centred on the ball's horizontal position but at the kicker's
        // height, so the ground sample below uses the kicker's level.
        double y = p.m_20186_();
        double z = ball.m_20189_();
        level.m_6263_(null, x, y, z, ModSounds.SHOT_BLAST.get(), SoundSource.PLAYERS, 2.5F, 0.9F);
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.2F, 0.85F);
        level.m_6263_(null, x, y, z, SoundEvents.f_11892_, SoundSource.PLAYERS, 1.2F, 0.7F);
        Fx.impact(level, x, y, z, 0, 1.6F);
        ShotFx.cardDirect(p, ball, CardType.OFFENSE.color);
        // Samples the block 0.5 below that point, and spawns particles for it only when m_60795_()
        // is false.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(x, y - 0.5D, z));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    x, y + 0.1D, z, 60, 0.9D, 0.25D, 0.9D, 0.35D);
        }
        level.m_8767_(ParticleTypes.f_123813_, x, y + 0.3D, z, 3, 0.5D, 0.1D, 0.5D, 0.0D);
        // Every player within 12 of the kicker's box, the kicker included, gets the same shake
        // strength from KickImpact.forForce(2.4).
        for (ServerPlayer near : level.m_45976_(ServerPlayer.class, p.m_20191_().m_82400_(12.0D))) {
            ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> near),
                    new CameraShakePacket(KickImpact.forForce(2.4F)));
        }
    }

    private static boolean bicycleKick(ServerPlayer p) {
        double reach = 3.2D + CardEffects.reachBonus(p); // airborne reach
        SoccerBallEntity b = shotBall(p, reach);
        if (b == null) return false;
        // Yaw plus 180 sends the ball behind the player's facing, with a fixed pitch of -10 at
        // contact.
        float yaw = p.m_146908_() + 180.0F;
        if (p.m_20096_()) { // get up for the overhead
            // Keeps 30% of the horizontal speed and sets a vertical speed of 0.52.
            p.m_20334_(p.m_20184_().f_82479_ * 0.3D, 0.52D, p.m_20184_().f_82481_ * 0.3D);
            p.f_19864_ = true;
        }
        // The touch check allows reach plus 1.0 instead of the 0.5 that most kicks here use.
        return AbilityTimeline.at(p, "card_bicycle_kick", 7,
                () -> AbilityActionGuard.canTouch(p, b, reach + 1.0D), () -> {
            b.kickWithRotation(p, 1.65F, -10.0F, yaw, false);
            BallPossessionManager.releaseBall(p);
            Fx.shockwave(p.m_284548_(), b.m_20185_(), b.m_20186_(), b.m_20189_(), CardType.OFFENSE.color, 0.7F, 1.0F, 10);
        });
    }

    /** Chop shot: cut to one side, then shoot where you look. */
    private static boolean chopShot(ServerPlayer p, int dir) {
        double reach = 3.0D + CardEffects.reachBonus(p);
        SoccerBallEntity b = shotBall(p, reach);
        if (b == null) return false;
        // A loose ball found by shotBall is claimed first, so the cut and the shot start from
        // possession.
        if (!BallPossessionManager.isDominating(p)) {
            BallPossessionManager.forceClaim(p, b);
        }
        // An explicit dir is inverted into the side: dir 1 gives side -1, a cut along the negated
        // left vector, and dir -1 gives side 1. dir 0 picks a side at random.
        int side = dir != 0 ? -dir : (p.m_217043_().m_188499_() ? 1 : -1);
        // The cut mixes the side vector with 0.4 of the look vector, normalised, and runs as a
        // 4-tick dash at 0.55 before the kick at tick 7.
        Vec3 cut = AnkleBreak.flatLeft(p).m_82490_(side)
                .m_82549_(AnkleBreak.flatLook(p).m_82490_(0.4D)).m_82541_();
        dash(p, cut, 0.55D, 4, Card.CHOP_SHOT, null);
        iframes(p, 10);
        float yaw = p.m_146908_();
        float pitch = p.m_146909_();
        return AbilityTimeline.at(p, "card_chop_shot", 7,
                () -> AbilityActionGuard.canTouch(p, b, reach + 1.0D), () -> {
            b.kickWithRotation(p, 1.6F, pitch, yaw, false);
            BallPossessionManager.releaseBall(p);
        });
    }

    // ---- dribblings -----------------------------------------------------------------------

    /** Push the ball ahead and chase it — yours again when you reach it. */
    private static boolean juggle(ServerPlayer p) {
        SoccerBallEntity b = ownBall(p, Lang.tr("Precisa da bola pra lançar."));
        if (b == null) return false;
        BallPossessionManager.releaseBall(p);
        Vec3 look = AnkleBreak.flatLook(p);
        // A strong push (1.05 forward, 0.38 up) and a 0.3 speed boost for 50 ticks let the player
        // chase the ball. The reclaim window of 70 ticks is the longest in the class.
        b.m_20334_(look.f_82479_ * 1.05D, 0.38D, look.f_82481_ * 1.05D);
        b.f_19812_ = true;
        b.grantKickGrace(12);
        anim(p, "card_juggle");
        CardEffects.boost(p, 0.3D, 50);
        iframes(p, 10);
        reclaimLater(p, b, 70);
        sound(p, SoundEvents.f_12473_, 1.2F);
        return true;
    }

    /**
     * Dashes 9 ticks at 0.45, mixing 0.75 forward and 0.65 to the side. The break attempt happens
     * at once, unlike scissors, which waits for finishDash.
     */
    private static boolean stepover(ServerPlayer p, int side) {
        SoccerBallEntity b = ownBall(p, Lang.tr("Precisa da bola pra pedalada."));
        if (b == null) return false;
        anim(p, side > 0 ? "card_left_stepover" : "card_right_stepover");
        iframes(p, 12);
        dash(p, AnkleBreak.flatLook(p).m_82490_(0.75D)
                .m_82549_(AnkleBreak.flatLeft(p).m_82490_(0.65D * side)),
                0.45D, 9, side > 0 ? Card.LEFT_STEPOVER : Card.RIGHT_STEPOVER, b);
        ServerPlayer victim = AnkleBreak.dribbleTarget(p);
        if (victim != null) AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p), 30);
        return true;
    }

    /**
     * Dashes 6 ticks at 0.95, mixing 0.55 forward and 0.85 to the side. The controlled ball,
     * possibly null, is passed into the dash.
     */
    private static boolean machCut(ServerPlayer p, int side) {
        if (!p.m_20096_()) return false;
        anim(p, side > 0 ? "card_left_mach_cut_in" : "card_right_mach_cut_in");
        iframes(p, 14);
        dash(p, AnkleBreak.flatLook(p).m_82490_(0.55D)
                .m_82549_(AnkleBreak.flatLeft(p).m_82490_(0.85D * side)),
                0.95D, 6, side > 0 ? Card.LEFT_MACH_CUT_IN : Card.RIGHT_MACH_CUT_IN,
                BallPossessionManager.getControlledBall(p.m_20148_()));
        ServerPlayer victim = AnkleBreak.dribbleTarget(p);
        if (victim != null) AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p), 35);
        sound(p, SoundEvents.f_12317_, 1.5F);
        return true;
    }

    // ---- speed ----------------------------------------------------------------------------

    /** Straight-line burst forward. */
    private static boolean highSpeedDash(ServerPlayer p) {
        // Dashes 7 ticks at 1.15, the fastest dash in the class, so the f_19862_ stop and the
        // damping at the end both apply.
        if (!p.m_20096_()) return false;
        anim(p, "card_high_speed_dash");
        iframes(p, 10);
        dash(p, AnkleBreak.flatLook(p), 1.15D, 7, Card.HIGH_SPEED_DASH,
                BallPossessionManager.getControlledBall(p.m_20148_()));
        Fx.shockwave(p.m_284548_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), CardType.SPEED.color, 0.7F, 0.8F, 8);
        sound(p, SoundEvents.f_11932_, 1.3F);
        return true;
    }

    // ---- ticking --------------------------------------------------------------------------

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Only the END phase runs, so all state advances once per server tick.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // The order is cooldowns, leaps, off-ball runs, feints and feint cooldown, then dashes and
        // finally reclaims. A reclaim scheduled by a feint is therefore checked in the same tick
        // it was made.
        tickCooldowns(server);
        tickLeaps(server);
        tickOffBall();
        tickBodyFeints();
        // Decrements first and then removes at zero, so a value of 30 keeps the key for 30 ticks.
        FEINT_COOLDOWN.replaceAll((k, v) -> v - 1);
        FEINT_COOLDOWN.values().removeIf(v -> v <= 0);

        var dashes = DASHES.values().iterator();
        while (dashes.hasNext()) {
            Dash d = dashes.next();
            ServerPlayer p = d.player;
            // ticks-- compares the old value, so a dash ends once its counter was already 0.
            // finishDash runs for every ending reason, including a contact that set done.
            if (d.done || d.ticks-- <= 0 || !p.m_6084_() || p.m_213877_()
                    || (p.f_19862_ && d.speed > 0.3D)) { // no shunting you into a wall
                dashes.remove();
                finishDash(d);
                continue;
            }
            // Vertical speed is kept only when it is falling, so a dash never lifts the player.
            p.m_20334_(d.direction.f_82479_ * d.speed,
                    Math.min(0.0, p.m_20184_().f_82480_), d.direction.f_82481_ * d.speed);
            p.f_19864_ = true;
            if (d.speed > 0.3D) trailFx(p, d.card.type.color);
            // Contact is checked after the move. A hit sets done, and the next tick ends the dash.
            tickDashContact(d);
        }

        var reclaims = RECLAIMS.values().iterator();
        while (reclaims.hasNext()) {
            Reclaim r = reclaims.next();
            ServerPlayer p = r.player();
            // The recapture is dropped if either entity is gone, anyone already controls the ball
            // (this player included), or the window has passed.
            if (p.m_213877_() || r.ball().m_213877_() || r.ball().isControlled()
                    || p.m_9236_().m_46467_() > r.until()) {
                reclaims.remove();
                continue;
            }
            // Claims the ball once it is no longer just kicked, within 1.9 (3.61 squared), less
            // than 1.3 above the player, and only while the player holds no ball.
            if (!r.ball().wasJustKicked() && r.ball().m_20280_(p) < 3.61D
                    && r.ball().m_20186_() - p.m_20186_() < 1.3D
                    && !BallPossessionManager.isDominating(p)) {
                BallPossessionManager.forceClaim(p, r.ball());
                reclaims.remove();
            }
        }
    }

    /** Contact resolution while dashing; a dash hits once. */
    private static void tickDashContact(Dash d) {
        ServerPlayer p = d.player;
        if (d.card == Card.DAZING_CLASH) {
            // Takes the first opponent found within 0.9 of the player's box, which is not
            // necessarily the nearest, and dazes them for 60 ticks.
            ServerPlayer victim = p.m_284548_().m_6443_(ServerPlayer.class,
                    p.m_20191_().m_82400_(0.9D), o -> o != p && !TeamManager.isSameTeam(p, o))
                    .stream().findFirst().orElse(null);
            if (victim == null) return;
            CardEffects.daze(victim, 60); // 3 s
            SoccerBallEntity loose = BallPossessionManager.getControlledBall(victim.m_20148_());
            // An immune victim is dazed but keeps the ball. Otherwise the ball is knocked 0.35
            // along the dash direction with a small lift.
            if (loose != null && !BallPossessionManager.isImmune(victim.m_20148_())) {
                BallPossessionManager.releaseBall(victim);
                loose.m_20334_(d.direction.f_82479_ * 0.35D, 0.15D, d.direction.f_82481_ * 0.35D);
                loose.grantKickGrace(6);
            }
            Fx.burst(p.m_284548_(), FxShape.IMPACT_PUFF, victim.m_20185_(), victim.m_20186_() + 1.0,
                    victim.m_20189_(), 10, 0.18D, 0x4F7BFF, 0.9F, 0.4F, 12);
            victim.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 0.7F);
            d.done = true;
        } else if (d.card == Card.TACKLE_TRAP) {
            // The radius is 2.0 plus the card reach bonus, narrowed to a sphere like
            // looseBallNear.
            double radius = 2.0D + CardEffects.reachBonus(p);
            for (SoccerBallEntity loose : p.m_9236_().m_6443_(SoccerBallEntity.class,
                    p.m_20191_().m_82400_(radius),
                    b -> b.m_20280_(p) <= radius * radius && b.canBePlayedBy(p)
                            && !b.isGoalkeeperHeld())) {
                // The controller is looked up among online players. An unknown or offline
                // controller is treated like no owner, so the ball is simply claimed.
                UUID ownerId = BallPossessionManager.getControllerId(loose);
                ServerPlayer owner = ownerId == null ? null
                        : p.m_20194_().m_6846_().m_11259_(ownerId);
                // Teammates, immune owners and successful dodges are skipped, and the loop tries
                // the next ball. The first ball claimed ends the dash.
                if (owner != null && (TeamManager.isSameTeam(p, owner)
                        || BallPossessionManager.isImmune(ownerId)
                        || CardEffects.tryDodgeTackle(owner))) {
                    continue;
                }
                BallPossessionManager.forceClaim(p, loose);
                if (owner != null) {
                    CardEffects.onTackled(owner, p);
                    CardEffects.onSteal(p, owner, false);
                }
                sound(p, SoundEvents.f_12642_, 0.9F);
                d.done = true;
                return;
            }
        }
    }

    private static void finishDash(Dash d) {
        ServerPlayer p = d.player;
        // Scissors/roulette try to break the nearest marker at the end of the dash.
        if (d.card == Card.SCISSORS || d.card == Card.ROULETTE) {
            // The break attempt is made however the dash ended: timeout, wall stop or contact.
            ServerPlayer victim = AnkleBreak.dribbleTarget(p);
            if (victim != null) AnkleBreak.tryBreak(p, victim, AnkleBreak.dribbleChance(p), 35);
        }
        if (d.speed > 0.3D) { // dashes plant; the slide variants drift
            // Keeps 40% of the horizontal speed; dashes at or below 0.3 keep all of it.
            p.m_20256_(p.m_20184_().m_82542_(0.4D, 1, 0.4D));
        }
        p.f_19864_ = true;
    }

    private static void tickCooldowns(MinecraftServer server) {
        // Entries for offline players keep counting down; only the sync packet needs the player
        // online.
        if (COOLDOWNS.isEmpty()) return;
        var it = COOLDOWNS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            Map<Card, Integer> map = e.getValue();
            // Decrements, then sends, then prunes. Example: a card at 1 becomes 0, is sent as 0 so
            // the client shows it ready, and is then removed.
            map.replaceAll((c, t) -> t - 1);
            if (p != null) { // mirror live cooldowns client-side
                map.forEach((c, t) -> ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> p),
                        new AbilityCooldownSyncPacket(c.cooldownKey(), Math.max(0, t))));
            }
            map.values().removeIf(v -> v <= 0);
            // An empty inner map is removed, so cooldown() falls back to its empty default.
            if (map.isEmpty()) it.remove();
        }
    }

    /** True while the ball leap is active. */
    public static boolean isLeaping(ServerPlayer p) {
        // Only entries still in LEAPS count, so an early end in tickLeaps also ends the leap here.
        return LEAPS.containsKey(p.m_20148_());
    }

    private static void tickLeaps(MinecraftServer server) {
        if (LEAPS.isEmpty()) return;
        var it = LEAPS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            SoccerBallEntity b = p == null ? null
                    : BallPossessionManager.getControlledBall(p.m_20148_());
            // The stored value is the expiry, so the start is the expiry minus LEAP_TICKS.
            long started = e.getValue() - LEAP_TICKS;
            // The leap ends when the player is offline, no longer holds a ball, or has passed the
            // 40 ticks. It also ends when m_20096_() is true more than 4 ticks after the start.
            // Example: started at 1000, a true result at 1003 keeps it, and one at 1005 ends it.
            if (p == null || b == null || p.m_9236_().m_46467_() > e.getValue()
                    || (p.m_20096_() && p.m_9236_().m_46467_() - started > 4L)) {
                it.remove();
                continue;
            }
            // Keep the ball just ahead of the leaping player.
            Vec3 ahead = AnkleBreak.flatLook(p).m_82490_(0.45D);
            // The carry pose is set every tick relative to the player: 0.45 along the flat look
            // and 0.1 up.
            b.setCarryPose(p, ahead.m_82520_(0.0D, 0.1D, 0.0D));
        }
    }

    public static boolean isDashing(ServerPlayer p) {
        // True while a Dash is registered; tryUse refuses every skill during that time.
        return DASHES.containsKey(p.m_20148_());
    }

    /**
     * Removes every per-player entry this class keeps for the UUID, so the player's cooldowns
     * start from nothing afterwards.
     */
    private static void clear(UUID id) {
        COOLDOWNS.remove(id);
        FEINT_COOLDOWN.remove(id);
        DASHES.remove(id);
        RECLAIMS.remove(id);
        LEAPS.remove(id);
        FEINTS.remove(id);
        FEINT_AGE.remove(id);
        OFF_BALL.remove(id);
        OFF_BALL_AGE.remove(id);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        clear(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        // A dimension change purges the same state as logout, dropping running dashes, feints,
        // off-ball runs and cooldowns.
        clear(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Emptied when the server stops, so a later server in the same process starts without
        // these entries.
        COOLDOWNS.clear();
        FEINT_COOLDOWN.clear();
        DASHES.clear();
        RECLAIMS.clear();
        LEAPS.clear();
    }
}
