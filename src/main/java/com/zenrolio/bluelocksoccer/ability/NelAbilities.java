/*
 * Runs six server-side Nel soccer abilities and keeps each player's cooldowns in step with their
 * client. tryUse checks the caster's permission, cooldown and busy state, then dispatches to one
 * starter method. Single-hit abilities hand their kick to AbilityTimeline. Multi-tick ones
 * register state in SEQS (ball held in a scripted pose, then kicked) or BURSTS (a dash toward a
 * carrier or a loose ball). onServerTick advances SEQS, then BURSTS, then the Trap follow-up
 * window, and finally counts down and syncs cooldowns. All of this state lives in static maps
 * keyed by player UUID, and onLogout clears everything except cooldowns.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.cards.CardEffects;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;
import com.zenrolio.bluelocksoccer.vfx.ShotFx;

import java.util.ArrayList;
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

/**
 * Nel abilities. Each ability plays a full-body animation and the multi-tick
 * ones run a tick-driven sequence from the server tick.
 *
 *  - NEO Direct Shot: volley a nearby ball in flight, else a powerful kick.
 *  - Meta-Burst Point: curving charge at the ball carrier, or toward a nearby ball in flight.
 *  - Two-Gun Volley: a face fake on nearby foes, then the shot.
 *  - Nagi Trap: trap the ball; pressing again within the window fires Trap Shoot.
 *  - Five-Shot Revolver: repeated ankle breaks on nearby foes, then an unblockable shot.
 *  - Roulette Volley: the ball circles the player, then is volleyed.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class NelAbilities {

    /** Per-player cooldown timers, keyed by {@code (ability, player)}. */
    private record Key(AbilityLoadout.AbilityId id, UUID player) {}

    /** A casting sequence — the ball stays glued to the player and is animated
     *  keyframe by keyframe until the release tick fires the shot. */
    private static final class Seq {
        /**
         * Which sequence this is; onServerTick switches on it to choose the per-tick handler.
         */
        final AbilityLoadout.AbilityId id;
        /**
         * The ball held for the whole sequence; if the caster stops controlling it, the server
         * tick drops the sequence.
         */
        final SoccerBallEntity ball;
        /**
         * Horizontal facing captured at cast time; poses and the final kick yaw come from it, so
         * turning mid-sequence does not redirect the shot.
         */
        final Vec3 fwd;
        /**
         * Starts at 0 and is incremented before each handler call, so the first handled tick sees
         * 1.
         */
        int tick;
        /** Players whose ankle was already broken by this sequence. */
        final Set<UUID> broken = new HashSet<>();

        Seq(AbilityLoadout.AbilityId id, SoccerBallEntity ball, Vec3 fwd) {
            this.id = id;
            this.ball = ball;
            this.fwd = fwd;
        }
    }

    /** Meta-Burst Point in flight: homes at the aerial ball or steals the carrier. */
    private static final class Burst {
        /**
         * The carrier being chased; null in the aerial variant.
         */
        final ServerPlayer target;
        /**
         * The loose ball being chased; when non-null, tickBurst takes the aerial path and ignores
         * target.
         */
        @Nullable final SoccerBallEntity aerial;
        /**
         * Either +1 or -1, picked at random; it sets which side the ground dash curves toward.
         */
        final int curveSign;
        /**
         * Ticks left; tickBurst decrements it, and it is forced to 0 to end the burst early.
         */
        int ticks;

        Burst(@Nullable ServerPlayer target, @Nullable SoccerBallEntity aerial, int curveSign, int ticks) {
            this.target = target;
            this.aerial = aerial;
            this.curveSign = curveSign;
            this.ticks = ticks;
        }
    }

    /**
     * Remaining cooldown ticks. Entries are added by startCooldown and removed by the server tick
     * once they reach 0.
     */
    private static final Map<Key, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Active scripted sequences, at most one per player; any entry makes isBusy true.
     */
    private static final Map<UUID, Seq> SEQS = new HashMap<>();
    /**
     * Active Meta-Burst dashes, at most one per player; any entry makes isBusy true.
     */
    private static final Map<UUID, Burst> BURSTS = new HashMap<>();
    /**
     * Ticks left in which a second Nagi Trap press fires Trap Shoot instead of a new trap.
     */
    private static final Map<UUID, Integer> TRAP_WINDOW = new HashMap<>();

    /** Ticks of the Two-Gun face fake and shot. */
    public static final int TWO_GUN_FAKE = 6;
    /**
     * At tick 12 the sequence ends and the ball is kicked.
     */
    public static final int TWO_GUN_SHOT = 12;
    /** Release tick of the Five-Shot Revolver. */
    public static final int REVOLVER_SHOT = 36;

    /** Release tick of the Nagi Roulette Volley. */
    private static final int ROULETTE_SHOT = 12;
    /** Ticks the Trap Shoot follow-up of the Nagi Trap stays available. */
    private static final int TRAP_WINDOW_TICKS = 40;

    /**
     * Only static members; never instantiated.
     */
    private NelAbilities() {}

    /**
     * Returns 0 when no entry exists, which is also the case after the server tick has removed an
     * expired timer.
     */
    public static int getCooldownTicks(AbilityLoadout.AbilityId id, UUID player) {
        return COOLDOWNS.getOrDefault(new Key(id, player), 0);
    }

    /**
     * Base cooldown in ticks, passed through CooldownScale. NEL_ROULETTE_VOLLEY has no case and so
     * takes the default of 300.
     */
    private static int cooldown(AbilityLoadout.AbilityId id) {
        int base;
        switch (id) {
            case NEL_NEO_DIRECT_SHOT -> base = 220;
            case NEL_META_BURST -> base = 260;
            case NEL_TWO_GUN_VOLLEY -> base = 320;
            case NEL_NAGI_TRAP -> base = 200;
            case NEL_FIVE_SHOT_REVOLVER -> base = 360;
            default -> base = 300;
        }
        return CooldownScale.of(base);
    }

    /**
     * Permission key checked by tryUse: NEO Direct Shot, Meta-Burst and Two-Gun need "nel_isagi";
     * every other id, Trap, Revolver and Roulette included, needs "nel_nagi".
     */
    private static String owner(AbilityLoadout.AbilityId id) {
        return switch (id) {
            case NEL_NEO_DIRECT_SHOT, NEL_META_BURST, NEL_TWO_GUN_VOLLEY -> "nel_isagi";
            default -> "nel_nagi";
        };
    }

    /** Whether the player is mid-action — no second ability fires on top. */
    public static boolean isBusy(UUID player) {
        // Only SEQS and BURSTS count, so abilities scheduled through AbilityTimeline (NEO Direct
        // Shot, Trap Shoot) do not mark the player busy here.
        return SEQS.containsKey(player) || BURSTS.containsKey(player);
    }

    /** Entry point for using a Nel ability. */
    public static void tryUse(ServerPlayer player, AbilityLoadout.AbilityId id) {
        // Permission comes first, so an unauthorized player gets the message even while on
        // cooldown.
        if (!AbilityPermissions.isAuthorized(player, owner(id))) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // An open Trap window takes priority and skips both the cooldown and busy checks, so the
        // follow-up works even while a sequence or burst is running.
        if (id == AbilityLoadout.AbilityId.NEL_NAGI_TRAP
                && TRAP_WINDOW.containsKey(player.m_20148_())) {
            trapShoot(player);
            return;
        }
        Key key = new Key(id, player.m_20148_());
        // Silent refusal: no message is sent while on cooldown or busy.
        if (COOLDOWNS.getOrDefault(key, 0) > 0 || isBusy(player.m_20148_())) {
            return;
        }
        // Each starter returns false when its preconditions fail, and then no cooldown is charged.
        boolean accepted = switch (id) {
            case NEL_NEO_DIRECT_SHOT -> neoDirectShot(player);
            case NEL_META_BURST -> metaBurst(player);
            case NEL_TWO_GUN_VOLLEY -> twoGun(player);
            case NEL_NAGI_TRAP -> trap(player);
            case NEL_FIVE_SHOT_REVOLVER -> revolver(player);
            case NEL_ROULETTE_VOLLEY -> roulette(player);
            default -> false;
        };
        // The Trap starts its timed cooldown only after the Trap Shoot follow-up.
        if (accepted && id != AbilityLoadout.AbilityId.NEL_NAGI_TRAP) {
            startCooldown(player, id);
        }
    }

    /**
     * Overwrites any existing timer for this ability and pushes the new value to the client
     * straight away instead of waiting for the next tick.
     */
    private static void startCooldown(ServerPlayer player, AbilityLoadout.AbilityId id) {
        int ticks = cooldown(id);
        COOLDOWNS.put(new Key(id, player.m_20148_()), ticks);
        sync(player, id, ticks);
    }

    /* ───────── NEO Direct Shot: the air ball, or a powerful kick ───────── */

    private static boolean neoDirectShot(ServerPlayer player) {
        // Searches for a loose ball more than 0.5 above the player within 3.4 blocks; see
        // aerialBall.
        SoccerBallEntity aerial = aerialBall(player, 3.4);
        // Volley the ball in flight if it's in reach — unless the player is
        // already dominating a ball.
        if (aerial != null && !BallPossessionManager.isDominating(player)) {
            // The reach check here uses 3.8, looser than the 3.4 search radius. The result of
            // AbilityTimeline.at becomes the accepted flag in tryUse.
            return AbilityTimeline.at(player, "nel_neo_volley", 3,
                    () -> AbilityActionGuard.canTouch(player, aerial, 3.8), () -> {
                aerial.kick(player, 1.5F, false);
                // In this branch immunity is granted inside the action, together with the kick.
                BallPossessionManager.grantTackleImmunity(player.m_20148_(), 6);
            });
        }
        // Otherwise: a powerful kick of an available ball within reach.
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0);
        // With neither an aerial ball nor a ball in reach, nothing is scheduled and no cooldown is
        // charged.
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa estar com a bola (ou ter uma bola no ar perto).")), true);
            return false;
        }
        // Immunity is granted before scheduling, so it covers the wind-up before the kick fires.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 10);
        return AbilityTimeline.at(player, "nel_neo_direct_shot", 9,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0), () -> {
            // Stronger kick than the volley (1.85 against 1.5), followed by releasing possession.
            ball.kick(player, 1.85F, false);
            BallPossessionManager.releaseBall(player);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 1.2F, 0.6F);
        });
    }

    /* ───────── Meta-Burst Point: the charge ───────── */

    private static boolean metaBurst(ServerPlayer player) {
        // Meta-Burst only works without the ball; a player who already dominates one is refused.
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Meta-Burst Point é sem a bola.")), true);
            return false;
        }
        SoccerBallEntity aerial = aerialBall(player, 6.0);
        // A loose aerial ball within 6 wins over a carrier; the carrier is searched for only when
        // no aerial ball is found.
        ServerPlayer target = aerial != null ? null : carrierInFront(player, 9.0);
        if (aerial == null && target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa de um adversário com a bola na sua frente (ou uma bola no ar perto).")), true);
            return false;
        }
        PlayerAnims.playFullBody(player, PlayerAnims.id("nel_meta_burst"), 20);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 14);
        // Random curve side; the sign flips the perpendicular offset used in tickBurst.
        int sign = player.m_217043_().m_188499_() ? 1 : -1;
        // Aerial bursts last 10 ticks, ground bursts 12.
        BURSTS.put(player.m_20148_(), new Burst(target, aerial, sign, aerial != null ? 10 : 12));
        if (aerial != null) {
            // Aerial variant: hop up toward the ball.
            player.m_20256_(player.m_20184_().m_82520_(0.0, 0.45, 0.0));
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 0.7F, 1.6F);
        return true;
    }

    /**
     * Called once per server tick per burst. The counter is decremented first, so a burst made
     * with 12 ticks is handled 12 times before onServerTick removes it.
     */
    private static void tickBurst(ServerPlayer player, Burst burst) {
        burst.ticks--;
        if (burst.aerial != null) {
            // Aerial variant: steer toward the loose ball and claim it once close.
            SoccerBallEntity ball = burst.aerial;
            Vec3 to = ball.m_20182_().m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // A squared distance above 0.04 means more than 0.2 blocks horizontally; closer than
            // that, the player's velocity is left alone to avoid normalizing a near-zero vector.
            if (flat.m_82556_() > 0.04) {
                Vec3 v = flat.m_82541_().m_82490_(0.55);
                // Only horizontal speed is set (0.55); the vertical part is kept, so the hop added
                // at cast time still plays out.
                player.m_20334_(v.f_82479_, player.m_20184_().f_82480_, v.f_82481_);
                // Flags the velocity change so it reaches the client.
                player.f_19864_ = true;
            }
            // The claim requires the ball to still be loose, so a ball someone grabbed in the
            // meantime only ends the chase when the burst runs out.
            if (!ball.isControlled() && player.m_20270_(ball) < 2.4) {
                BallPossessionManager.forceClaim(player, ball);
                // Zeroing the ball's velocity stops it flying on after the claim; setting ticks to
                // 0 makes onServerTick drop the burst.
                ball.m_20256_(Vec3.f_82478_);
                burst.ticks = 0;
            }
            return;
        }
        // Ground variant: a curving dash at the carrier until close enough to
        // steal (with tackle-counter passives respected).
        ServerPlayer target = burst.target;
        // A target that died, became a spectator or changed dimension ends the burst with no
        // steal.
        if (target == null || !target.m_6084_() || target.m_5833_()
                || target.m_9236_() != player.m_9236_()) {
            burst.ticks = 0;
            return;
        }
        Vec3 to = target.m_20182_().m_82546_(player.m_20182_());
        Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
        double dist = flat.m_82553_();
        // Within 1.9 blocks horizontally the steal is attempted once and the burst ends, whether
        // or not it succeeds.
        if (dist < 1.9) {
            burst.ticks = 0;
            steal(player, target);
            return;
        }
        Vec3 dir = flat.m_82541_();
        // Sideways push perpendicular to the direction toward the target, scaled by min(0.6,
        // dist*0.08). At 5 blocks that is 0.4; from 7.5 blocks on it is capped at 0.6, so the
        // curve flattens as the player closes in.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(burst.curveSign * Math.min(0.6, dist * 0.08));
        // Sum of forward and sideways parts, renormalized to a speed of 0.95.
        Vec3 v = dir.m_82549_(side).m_82541_().m_82490_(0.95);
        player.m_20334_(v.f_82479_, player.m_20184_().f_82480_, v.f_82481_);
        player.f_19864_ = true;
        // Trail on even remaining-tick counts only, so every other tick.
        if (burst.ticks % 2 == 0) {
            // The streak runs from the player back along -2v, drawing behind the dash direction.
            Fx.trail(player.m_284548_(),
                    FxShape.SPEED_STREAK,
                    player.m_20182_().m_82520_(0.0, 0.5, 0.0),
                    player.m_20182_().m_82520_(0.0, 0.5, 0.0).m_82546_(v.m_82490_(2.0)),
                    0.4, 0x2E7BFF, 0.8F, 0.3F, 8);
        }
    }

    /**
     * Steal attempt at the end of a ground burst; it reads whatever ball the target controls at
     * that moment.
     */
    private static void steal(ServerPlayer player, ServerPlayer target) {
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(target.m_20148_());
        // The carrier may have passed or lost the ball during the dash; then nothing happens.
        if (ball == null) {
            return;
        }
        // The carrier's tackle counters take precedence over the steal.
        if (MonsterCounterAbility.onTackleAttempt(target, player)
                || RinAwakening.onTackleAttempt(target, player)
                || NelRinAbilities.onTackleAttempt(target, player)) {
            return;
        }
        // Immunity is checked only after the counters, so a counter can trigger even on an immune
        // carrier.
        if (BallPossessionManager.isImmune(target.m_20148_())) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Ele tava protegido.")), true);
            return;
        }
        // Release happens before forceClaim so the ball is free when the stealer takes it.
        BallPossessionManager.releaseBall(target);
        BallPossessionManager.forceClaim(player, ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 20);
        // Chance 1.0 is the highest value passed to tryBreak in this file; the face fake passes
        // 0.6.
        AnkleBreak.tryBreak(player, target, 1.0F, 35);
        CardEffects.onSteal(player, target, false);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 1.1F, 0.9F);
        player.m_5661_(Component.m_237113_("§9§lMeta-Burst Point!"), true);
    }

    /* ───────── Two-Gun Volley: face fake, then the shot ───────── */

    private static boolean twoGun(ServerPlayer player) {
        // Works with the controlled ball or a nearby ball in flight.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(player.m_20148_());
        // Without a controlled ball, a nearby aerial ball within 3.6 is claimed. forceClaim is
        // then confirmed by reading control back, since the claim may not take.
        if (ball == null) {
            SoccerBallEntity aerial = aerialBall(player, 3.6);
            if (aerial != null) {
                BallPossessionManager.forceClaim(player, aerial);
                if (BallPossessionManager.getControlledBall(player.m_20148_()) == aerial) {
                    ball = aerial;
                }
            }
        }
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa estar com a bola (ou ter uma bola no ar perto).")), true);
            return false;
        }
        Seq seq = new Seq(AbilityLoadout.AbilityId.NEL_TWO_GUN_VOLLEY, ball, flatLook(player));
        SEQS.put(player.m_20148_(), seq);
        PlayerAnims.playFullBody(player, PlayerAnims.id("nel_two_gun_volley"), 20);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 20);
        // Keeps 30% of horizontal momentum and sets a small upward velocity of 0.12.
        player.m_20334_(player.m_20184_().f_82479_ * 0.3, 0.12, player.m_20184_().f_82481_ * 0.3);
        player.f_19864_ = true;
        ShotFx.glocks(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11677_,
                SoundSource.PLAYERS, 1.2F, 1.4F);
        return true;
    }

    /** Each tick: hold the ball in front of the player, and resolve the face
     *  fake + shot at their ticks. */
    private static void tickTwoGun(ServerPlayer player, Seq seq) {
        // Runs each tick with t from 1 to TWO_GUN_SHOT.
        int t = seq.tick;
        // The ball rises in front of the player over the first ticks.
        double up = 0.35 + Math.min(1.0, t / 8.0) * 0.75;
        seq.ball.setCarryPose(player, seq.fwd.m_82490_(0.6).m_82520_(0.0, up, 0.0));
        // The fake fires exactly once, at tick 6, on every opponent within 4.5 blocks.
        if (t == TWO_GUN_FAKE) {
            // The face fake: foes nearby jerk toward the shooter, slow, and some
            // may get an ankle break.
            for (ServerPlayer o : opponents(player, 4.5)) {
                fooled(player, o, 0.6F);
            }
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11928_,
                    SoundSource.PLAYERS, 0.8F, 1.7F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11841_,
                    SoundSource.PLAYERS, 1.2F, 1.5F);
        }
        // The sequence is removed before the possession check, so a lost ball still ends it
        // without a kick.
        if (t >= TWO_GUN_SHOT) {
            SEQS.remove(player.m_20148_());
            if (BallPossessionManager.getControlledBall(player.m_20148_()) != seq.ball) {
                return; // lost the ball mid-sequence
            }
            // Inverts flatLook: for fwd=(-sin r, 0, cos r), atan2(sin r, cos r) gives back r, the
            // facing angle at cast time.
            float yaw = (float) Math.toDegrees(Math.atan2(-seq.fwd.f_82479_, seq.fwd.f_82481_));
            // Power 2.05; the second angle is the player's current value capped at 2.0.
            seq.ball.kickWithRotation(player, 2.05F, Math.min(player.m_146909_(), 2.0F), yaw, false);
            BallPossessionManager.releaseBall(player);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 1.0F, 1.8F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11930_,
                    SoundSource.PLAYERS, 1.4F, 1.3F);
            player.m_5661_(Component.m_237113_("§9§lTWO-GUN VOLLEY!"), true);
        }
    }

    /* ───────── Trap + Trap Shoot: two presses ───────── */

    private static boolean trap(ServerPlayer player) {
        // A ball the player already controls is used as is; otherwise the nearest loose,
        // field-playable ball within 4.5 is claimed.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(player.m_20148_());
        if (ball == null) {
            // Only an upper height bound (less than 3.4 above the player's feet) is applied, so
            // balls at or below foot level qualify too.
            ball = player.m_9236_().m_6443_(SoccerBallEntity.class,
                            player.m_20191_().m_82400_(4.5),
                            b -> !b.isControlled() && !b.isGoalkeeperHeld()
                                    && b.canBePlayedBy(player)
                                    && b.m_20186_() - player.m_20186_() < 3.4
                                    && b.m_20270_(player) <= 4.5)
                    .stream().min(Comparator.comparingDouble(b -> b.m_20280_(player)))
                    .orElse(null);
            if (ball == null) {
                player.m_5661_(Component.m_237113_(Lang.tr("§7Nenhuma bola perto pra dominar.")), true);
                return false;
            }
            BallPossessionManager.forceClaim(player, ball);
            // forceClaim may not give control, so control is read back before continuing.
            if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
                return false;
            }
        }
        // Stopping the ball is the trap itself; no cooldown starts here, as tryUse skips it for
        // the Trap.
        ball.m_20256_(Vec3.f_82478_);
        PlayerAnims.playFullBody(player, PlayerAnims.id("nel_nagi_trap"), 20);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 16);
        // Opens the 40-tick window in which the next Trap press goes to trapShoot through tryUse.
        TRAP_WINDOW.put(player.m_20148_(), TRAP_WINDOW_TICKS);
        Fx.flash(player.m_284548_(),
                ball.m_20185_(), ball.m_20186_() + 0.2, ball.m_20189_(),
                0xE6F2FF, 0.7F, 0.35F, 6);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12642_,
                SoundSource.PLAYERS, 1.3F, 0.8F);
        player.m_5661_(Component.m_237113_(Lang.tr("§fTrap! §7(aperte de novo: Trap Shoot)")), true);
        return true;
    }

    /**
     * Reached only through tryUse while the window is open. The cooldown starts before the ball
     * check, so it is charged even when the ball is gone.
     */
    private static void trapShoot(ServerPlayer player) {
        TRAP_WINDOW.remove(player.m_20148_());
        startCooldown(player, AbilityLoadout.AbilityId.NEL_NAGI_TRAP);
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(player.m_20148_());
        if (ball == null) {
            return; // Lost the ball during the window.
        }
        // The return value is ignored, because the cooldown has already started.
        AbilityTimeline.at(player, "nel_nagi_trap_shoot", 4,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0), () -> {
            ball.kick(player, 1.8F, false);
            BallPossessionManager.releaseBall(player);
        });
    }

    /* ───────── Five-Shot Revolver ───────── */

    private static boolean revolver(ServerPlayer player) {
        // Takes any available ball within 3.0 and claims it if it isn't already controlled,
        // confirming the claim by reading control back.
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa estar com a bola.")), true);
            return false;
        }
        if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
            BallPossessionManager.forceClaim(player, ball);
            if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
                return false;
            }
        }
        SEQS.put(player.m_20148_(), new Seq(AbilityLoadout.AbilityId.NEL_FIVE_SHOT_REVOLVER, ball, flatLook(player)));
        PlayerAnims.playFullBody(player, PlayerAnims.id("nel_nagi_revolver"), 20);
        // 42 ticks of immunity cover the whole 36-tick wind-up.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 42);
        ShotFx.revolver(player);
        player.m_5661_(Component.m_237113_("§f§lFive-Shot Revolver..."), true);
        return true;
    }

    /**
     * Runs each tick with t from 1 to REVOLVER_SHOT.
     */
    private static void tickRevolver(ServerPlayer player, Seq seq) {
        int t = seq.tick;
        // |sin(t*pi/6)| repeats every 6 ticks, so the ball bobs from 0.45 up to 1.0 at t=3, 9, ...
        // and back to 0.45 at each multiple of 6, where the breaks land.
        double bob = 0.45 + 0.55 * Math.abs(Math.sin(t * Math.PI / 6.0));
        seq.ball.setCarryPose(player, seq.fwd.m_82490_(0.55).m_82520_(0.0, bob, 0.0));
        // Slow the player's horizontal movement during the wind-up.
        player.m_20256_(player.m_20184_().m_82542_(0.4, 1.0, 0.4));
        player.f_19864_ = true;
        // Every 6 ticks the nearest foe not yet broken gets an ankle break.
        if (t > 0 && t < REVOLVER_SHOT && t % 6 == 0) {
            ServerPlayer victim = opponents(player, 6.0).stream()
                    .filter(o -> !seq.broken.contains(o.m_20148_()) && !AnkleBreak.isDown(o))
                    .filter(o -> {
                        // Skip foes behind the player.
                        Vec3 to1 = o.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                        // Keeps foes whose horizontal direction has a dot product above -0.2 with
                        // the cast-time forward vector, roughly up to 100 degrees off-axis. A foe
                        // standing on the player's exact position is kept, since that vector
                        // cannot be normalized.
                        return to1.m_82556_() < 1.0E-4 || to1.m_82541_().m_82526_(seq.fwd) > -0.2;
                    })
                    .min(Comparator.comparingDouble(o -> o.m_20280_(player)))
                    .orElse(null);
            if (victim != null) {
                // The victim is recorded before the lunge and the break, so the next shot tick
                // picks someone else even if this break did not stick.
                seq.broken.add(victim.m_20148_());
                Vec3 to = player.m_20182_().m_82546_(victim.m_20182_()).m_82542_(1, 0, 1);
                if (to.m_82556_() > 1.0E-4) {
                    Vec3 lunge = to.m_82541_().m_82490_(0.35);
                    // Pulls the victim 0.35 horizontally toward the caster and keeps their
                    // vertical velocity.
                    victim.m_20334_(lunge.f_82479_, victim.m_20184_().f_82480_, lunge.f_82481_);
                    victim.f_19864_ = true;
                }
                AnkleBreak.apply(player, victim, 40);
            }
            // The pitch rises with t, from 1.32 at t=6 to 1.80 at t=30.
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11841_,
                    SoundSource.PLAYERS, 1.1F, 1.2F + t * 0.02F);
        }
        if (t >= REVOLVER_SHOT) {
            SEQS.remove(player.m_20148_());
            if (BallPossessionManager.getControlledBall(player.m_20148_()) != seq.ball) {
                return;
            }
            float yaw = (float) Math.toDegrees(Math.atan2(-seq.fwd.f_82479_, seq.fwd.f_82481_));
            seq.ball.kickWithRotation(player, 2.1F, Math.min(player.m_146909_(), 4.0F), yaw, false);
            // Unblockable for 40 ticks once kicked.
            seq.ball.setUnblockableTicks(40);
            BallPossessionManager.releaseBall(player);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 1.2F, 1.5F);
            player.m_5661_(Component.m_237113_("§f§lFIVE-SHOT REVOLVER!"), true);
        }
    }

    /* ───────── Nagi Roulette Volley: the ball circles the player ───────── */

    private static boolean roulette(ServerPlayer player) {
        // Works with the controlled ball or a nearby ball in flight.
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(player.m_20148_());
        // Without a controlled ball, an aerial ball within 4.0 is required and claimed; unlike
        // Two-Gun, the refusal message is sent straight away.
        if (ball == null) {
            SoccerBallEntity aerial = aerialBall(player, 4.0);
            if (aerial == null) {
                player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa de uma bola no ar perto (ou estar com ela).")), true);
                return false;
            }
            BallPossessionManager.forceClaim(player, aerial);
            if (BallPossessionManager.getControlledBall(player.m_20148_()) != aerial) {
                return false;
            }
            ball = aerial;
        }
        SEQS.put(player.m_20148_(), new Seq(AbilityLoadout.AbilityId.NEL_ROULETTE_VOLLEY, ball, flatLook(player)));
        PlayerAnims.playFullBody(player, PlayerAnims.id("nel_nagi_roulette_volley"), 20);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 18);
        // The jump: straight up to start the loop.
        player.m_20334_(0.0, 0.32, 0.0);
        player.f_19864_ = true;
        return true;
    }

    /**
     * Runs each tick with t from 1 to ROULETTE_SHOT.
     */
    private static void tickRoulette(ServerPlayer player, Seq seq) {
        int t = seq.tick;
        // The ball's path around the player is driven here on the server.
        Vec3 side = new Vec3(-seq.fwd.f_82481_, 0, seq.fwd.f_82479_);
        // Ticks 1 to 3 hold the ball 0.45 behind the player, rising from 1.12 to 1.36.
        if (t <= 3) {
            // The hitch: the ball rises behind the player before the loop opens.
            seq.ball.setAirPose(player, seq.fwd.m_82490_(-0.45)
                    .m_82520_(0.0, 1.0 + t * 0.12, 0.0));
        } else {
            // From t=3 to t=12 the angle runs from pi to 3pi, one full turn, reaching about 1.22pi
            // at t=4.
            double a = Math.PI * (1.0 + (t - 3) / 9.0 * 2.0); // one full orbit
            // At a=pi the negation gives +0.6*fwd, so the loop starts and ends in front of the
            // player, ready for the kick at tick 12.
            Vec3 ring = seq.fwd.m_82490_(Math.cos(a))
                    .m_82549_(side.m_82490_(Math.sin(a)))
                    .m_82490_(-0.6); // a circle around the player
            seq.ball.setAirPose(player, ring.m_82520_(0.0, 1.4, 0.0));
        }
        if (t >= ROULETTE_SHOT) {
            SEQS.remove(player.m_20148_());
            if (BallPossessionManager.getControlledBall(player.m_20148_()) != seq.ball) {
                return; // lost the ball mid-loop
            }
            float yaw = (float) Math.toDegrees(Math.atan2(-seq.fwd.f_82479_, seq.fwd.f_82481_));
            // Power 1.95, yaw from the cast-time forward vector, and the second angle capped at
            // 6.0.
            seq.ball.kickWithRotation(player, 1.95F, Math.min(player.m_146909_(), 6.0F), yaw, false);
            BallPossessionManager.releaseBall(player);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12316_,
                    SoundSource.PLAYERS, 1.3F, 0.7F);
            player.m_5661_(Component.m_237113_("§f§lRoulette Volley!"), true);
        }
    }

    /* ───────── Shared helpers ───────── */

    /** "Fooled": the victim jerks toward the shooter, is slowed, and may get
     *  an ankle break. */
    private static void fooled(ServerPlayer attacker, ServerPlayer victim, float breakChance) {
        // Horizontal vector from victim to attacker; the lunge is skipped when the two are on the
        // same spot.
        Vec3 to = attacker.m_20182_().m_82546_(victim.m_20182_()).m_82542_(1, 0, 1);
        if (to.m_82556_() > 1.0E-4) {
            Vec3 lunge = to.m_82541_().m_82490_(0.35);
            victim.m_20334_(lunge.f_82479_, victim.m_20184_().f_82480_, lunge.f_82481_);
            victim.f_19864_ = true;
        }
        // A 25-tick effect at amplifier 2 with no ambient flag and no particles; the last flag is
        // true.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 2, false, false, true));
        AnkleBreak.tryBreak(attacker, victim, breakChance, 30);
    }

    /** Living, non-spectator opponents inside the radius. */
    private static List<ServerPlayer> opponents(ServerPlayer player, double radius) {
        // The box is inflated by the radius, then filtered by true distance, so the corners of the
        // box are excluded. Self, dead players, spectators and teammates are left out, and the
        // result is a mutable copy.
        return new ArrayList<>(player.m_284548_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(radius),
                o -> o != player && o.m_6084_() && !o.m_5833_()
                        && !TeamManager.isSameTeam(player, o)
                        && o.m_20270_(player) <= radius));
    }

    /** The nearest foe in a cone in front of the player, carrying the ball. */
    @Nullable
    private static ServerPlayer carrierInFront(ServerPlayer player, double radius) {
        // The cone test uses the caster's current facing. A dot product above 0.15 keeps foes
        // within about 81 degrees of it.
        Vec3 look = flatLook(player);
        return player.m_284548_().m_6443_(ServerPlayer.class,
                        player.m_20191_().m_82400_(radius),
                        o -> o != player && o.m_6084_() && !o.m_5833_()
                                && !TeamManager.isSameTeam(player, o)
                                && BallPossessionManager.getControlledBall(o.m_20148_()) != null
                                && o.m_20270_(player) <= radius
                                && o.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                                .m_82541_().m_82526_(look) > 0.15)
                .stream().min(Comparator.comparingDouble(o -> o.m_20280_(player)))
                .orElse(null);
    }

    /** The nearest loose, playable ball that is in the air above the player. */
    @Nullable
    private static SoccerBallEntity aerialBall(ServerPlayer player, double radius) {
        // A ball qualifies when it is loose, not held by a goalkeeper, playable by this player,
        // off the ground, more than 0.5 above the player's feet and within the radius; the nearest
        // by squared distance wins.
        return player.m_9236_().m_6443_(SoccerBallEntity.class,
                        player.m_20191_().m_82400_(radius),
                        b -> !b.isControlled() && !b.isGoalkeeperHeld()
                                && b.canBePlayedBy(player)
                                && !b.m_20096_()
                                && b.m_20186_() > player.m_20186_() + 0.5
                                && b.m_20270_(player) <= radius)
                .stream().min(Comparator.comparingDouble(b -> b.m_20280_(player)))
                .orElse(null);
    }

    /**
     * Unit horizontal vector from the facing angle in degrees: 0 gives (0,0,1), and 90 gives
     * (-1,0,0).
     */
    private static Vec3 flatLook(ServerPlayer player) {
        double r = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    /**
     * Sent only to that player, keyed by the ability's enum name in lower case.
     */
    private static void sync(ServerPlayer player, AbilityLoadout.AbilityId id, int ticks) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AbilityCooldownSyncPacket(id.name().toLowerCase(Locale.ROOT), ticks));
    }

    /* ───────── Server tick: sequences, bursts, trap window, cooldowns ───────── */

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // Iterates over copies of each map so that tick handlers, which remove their own entries,
        // cannot disturb the loop.
        for (var entry : List.copyOf(SEQS.entrySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Seq seq = entry.getValue();
            // A sequence is dropped without a kick if the caster is offline or dead, the ball was
            // removed, or the caster no longer controls it.
            if (player == null || !player.m_6084_() || seq.ball.m_213877_()
                    || BallPossessionManager.getControlledBall(player.m_20148_()) != seq.ball) {
                SEQS.remove(entry.getKey());
                continue;
            }
            seq.tick++;
            switch (seq.id) {
                case NEL_TWO_GUN_VOLLEY -> tickTwoGun(player, seq);
                case NEL_FIVE_SHOT_REVOLVER -> tickRevolver(player, seq);
                case NEL_ROULETTE_VOLLEY -> tickRoulette(player, seq);
                // Any other id has no tick handler and is dropped.
                default -> SEQS.remove(entry.getKey());
            }
        }

        for (var entry : List.copyOf(BURSTS.entrySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Burst burst = entry.getValue();
            // Bursts only check that the player is online and alive here; target validity is
            // handled inside tickBurst.
            if (player == null || !player.m_6084_()) {
                BURSTS.remove(entry.getKey());
                continue;
            }
            tickBurst(player, burst);
            if (burst.ticks <= 0) {
                BURSTS.remove(entry.getKey());
            }
        }

        // Counting down the window; when it runs out, the Trap cooldown starts, so a Trap never
        // followed up still costs its cooldown.
        if (!TRAP_WINDOW.isEmpty()) {
            for (var entry : List.copyOf(TRAP_WINDOW.entrySet())) {
                int left = entry.getValue() - 1;
                if (left > 0) {
                    TRAP_WINDOW.put(entry.getKey(), left);
                } else {
                    TRAP_WINDOW.remove(entry.getKey());
                    ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                    // An offline player has their window removed without a cooldown being charged.
                    if (player != null) {
                        // Window expired: the Trap cooldown starts now.
                        startCooldown(player, AbilityLoadout.AbilityId.NEL_NAGI_TRAP);
                    }
                }
            }
        }

        if (!COOLDOWNS.isEmpty()) {
            // Decrement, sync, then prune. A timer set to N is synced N times, and the last sync
            // sends 0, so the client sees it clear. Math.max guards the sync against values below
            // 0.
            COOLDOWNS.replaceAll((k, t) -> t - 1);
            COOLDOWNS.forEach((k, t) -> {
                // Offline players get no sync, but their timer still counts down because COOLDOWNS
                // is keyed by UUID, not by the live player.
                ServerPlayer p = server.m_6846_().m_11259_(k.player);
                if (p != null) {
                    sync(p, k.id, Math.max(0, t));
                }
            });
            COOLDOWNS.values().removeIf(t -> t <= 0);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears sequences, bursts and the Trap window; cooldowns are left in place and keep
        // ticking.
        UUID id = event.getEntity().m_20148_();
        SEQS.remove(id);
        BURSTS.remove(id);
        TRAP_WINDOW.remove(id);
    }
}
