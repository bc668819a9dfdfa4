/*
 * Runs four abilities for one roster character on the logical server. tryUse checks permission,
 * the per-ability cooldown and whether an Occlusion or No Fear move is already running, then
 * starts Annihilation, Occlusion Break or Destroyer Mode; noFearOfDeath, reachable from the
 * package, starts the fourth. Moves that last several ticks live as per-player entries in static
 * maps that onServerTick advances once per server tick. The same handler counts down COOLDOWNS and
 * pushes their values to the owning client. All of this is shared static state, so logout clears
 * one player's entries and server stop clears every entry.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Nel Rin's abilities: Annihilation, Occlusion Break, Destroyer Mode and
 * No Fear of Death.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class NelRinAbilities {
    /**
     * No instances; every member is static.
     */
    private NelRinAbilities() {}

    /**
     * Timeline tick at which the Annihilation kick fires, passed to AbilityTimeline.at.
     */
    public static final int ANNIHILATION_CONTACT = 7;
    /**
     * Lift ticks after the No Fear steal before the shot; also the divisor for the ball's rise, so
     * the ball reaches full height on the shot tick.
     */
    public static final int NO_FEAR_SHOT = 7;
    /**
     * onServerTick drops the entry once its counter reaches this, so tickOcclusion runs for
     * counters 0 to 13.
     */
    public static final int OCCLUSION_TICKS = 14;
    /**
     * Decremented once per server tick, so the mode ends on the 160th server tick after
     * activation.
     */
    public static final int DESTROYER_TICKS = 160;
    /**
     * Used to size the search box and as an exact distance filter, since the box alone would also
     * admit its corners.
     */
    private static final double NO_FEAR_RANGE = 7.0;

    // ---- cooldowns, keyed per player and ability ----
    private record Key(AbilityLoadout.AbilityId id, UUID player) {}
    /**
     * Remaining cooldown ticks per ability and player pair; an absent key means ready, and
     * onServerTick removes entries once they reach zero.
     */
    private static final Map<Key, Integer> COOLDOWNS = new HashMap<>();

    /**
     * Returns 0 for any pair without a running cooldown.
     */
    public static int getCooldownTicks(AbilityLoadout.AbilityId id, UUID player) {
        return COOLDOWNS.getOrDefault(new Key(id, player), 0);
    }

    /**
     * Picks a base tick count per ability, then scales it with CooldownScale; Destroyer Mode and
     * any other id fall to the default.
     */
    private static int cooldown(AbilityLoadout.AbilityId id) {
        int base = switch (id) {
            case NR_ANNIHILATION -> 300;   // 15s
            case NR_OCCLUSION_BREAK -> 260; // 13s
            default -> 360;                // 18s
        };
        return CooldownScale.of(base);
    }

    // ---- controllers (server-authored; clients animate) ----
    private static final class Occlusion {
        /**
         * Heading frozen at activation, so the zigzag keeps its line even if the player turns.
         */
        final Vec3 fwd;
        /**
         * Counter incremented by tickOcclusion and compared with OCCLUSION_TICKS by onServerTick.
         */
        int tick;
        /**
         * Opponents already given an ankle-break attempt in this run, so each gets at most one.
         */
        final Set<UUID> passed = new HashSet<>();
        Occlusion(Vec3 f) { this.fwd = f; }
    }
    /**
     * Active Occlusion Break runs, keyed by the user's UUID.
     */
    private static final Map<UUID, Occlusion> OCCLUSIONS = new HashMap<>();

    /**
     * Remaining Destroyer Mode ticks per player; presence alone enables kickBonus.
     */
    private static final Map<UUID, Integer> DESTROYER = new HashMap<>();
    /**
     * Players whose one tackle shield is still unspent; onTackleAttempt removes it when it
     * triggers, endDestroyer when the mode ends.
     */
    private static final Set<UUID> DESTROYER_SHIELD =
            new HashSet<>();

    /**
     * State of one No Fear of Death move, from the dash toward the victim through the lift to the
     * shot.
     */
    private static final class NoFear {
        final ServerPlayer victim;
        /**
         * tickNoFear decrements before checking, so the dash gets at most 9 ticks of movement
         * before giving up.
         */
        int dash = 10;
        int tick = -1; // -1 = dashing, >=0 = in-air lift frames
        /**
         * Stolen ball, set when the steal succeeds and checked on every lift tick.
         */
        @Nullable SoccerBallEntity ball;
        /**
         * Heading at activation; replaced by the direction to the victim at the steal, and used as
         * the fallback shot direction.
         */
        Vec3 fwd;
        NoFear(ServerPlayer v, Vec3 f) { this.victim = v; this.fwd = f; }
    }
    private static final Map<UUID, NoFear> NO_FEAR = new HashMap<>();

    /**
     * tryUse refuses any activation while this is true; Destroyer Mode does not count.
     */
    public static boolean isBusy(UUID player) {
        return OCCLUSIONS.containsKey(player) || NO_FEAR.containsKey(player);
    }

    /** Destroyer Mode kick bonus (0 when inactive). */
    public static float kickBonus(UUID player) {
        // A flat 0.35 for the whole Destroyer Mode duration.
        return DESTROYER.containsKey(player) ? 0.35F : 0.0F;
    }

    /** Destroyer Mode: the first tackle against the player is dribbled past,
     *  the tackler gets an ankle-break attempt and the shield is consumed. */
    public static boolean onTackleAttempt(@Nullable
            ServerPlayer victim, ServerPlayer tackler) {
        // Set.remove both checks and consumes the shield, so only the first tackle is dodged and a
        // second one returns false.
        if (victim == null
                || !DESTROYER_SHIELD.remove(victim.m_20148_())) {
            return false;
        }
        ShotFx.occlusion(victim);
        AnkleBreak.tryBreak(victim, tackler, 0.5F, 25);
        victim.m_9236_().m_5594_(null, victim.m_20183_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 1.6F);
        victim.m_5661_(Component.m_237113_(
                Lang.tr("§3Drible do Destroyer Mode!")), true);
        return true;
    }

    // ================= activation =================

    public static void tryUse(ServerPlayer player,
                              AbilityLoadout.AbilityId id, int side) {
        // Checked before the cooldown, so a player without the ability always gets the message.
        if (!AbilityPermissions
                .isAuthorized(player, "nel_rin")) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        Key key = new Key(id, player.m_20148_());
        // Refuses without a message while this ability cools down or another multi-tick move of
        // this player runs.
        if (COOLDOWNS.getOrDefault(key, 0) > 0 || isBusy(player.m_20148_())) {
            return;
        }
        // Each starter returns whether the ability actually began; any other id yields false.
        boolean ok = switch (id) {
            case NR_ANNIHILATION -> annihilation(player, side);
            case NR_OCCLUSION_BREAK -> occlusionBreak(player);
            case NR_DESTROYER_MODE -> destroyerMode(player);
            default -> false;
        };
        // Cooldown is charged and sent to the client only on success, so a failed attempt such as
        // having no ball costs nothing.
        if (ok) {
            int cd = cooldown(id);
            COOLDOWNS.put(key, cd);
            sync(player, id, cd);
        }
    }

    /**
     * Sidesteps, then schedules a curled shot at the contact tick. Returns false with a message
     * when no ball is available within 3 blocks; otherwise returns what AbilityTimeline.at
     * reports.
     */
    private static boolean annihilation(ServerPlayer player, int side) {
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0D);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("§7Precisa estar com a bola.")), true);
            return false;
        }
        int dir = side < 0 ? -1 : 1; // -1 = left foot
        Vec3 fwd = flatLook(player);
        // Horizontal perpendicular of fwd: for fwd (0,0,1) it is (-1,0,0).
        Vec3 perp = new Vec3(-fwd.f_82481_, 0.0D, fwd.f_82479_);
        // Short sidestep away from the kicking side.
        double dash = 0.42D;
        // For side >= 0 (dir 1) the push is perp scaled by -0.42, so it points opposite perp; for
        // the left foot it points along perp.
        Vec3 push = perp.m_82490_(-dir * dash);
        // Keeps the current vertical velocity and replaces only the horizontal part.
        player.m_20334_(push.f_82479_, player.m_20184_().f_82480_, push.f_82481_);
        player.f_19864_ = true;
        // Immunity lasts 11 ticks, past the contact at tick 7.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 11);
        String anim = dir > 0 ? "nel_rin_annihilation" : "nel_rin_annihilation_left";
        // The kick happens only if canTouch still finds the ball within 3.2 blocks at the contact
        // tick, a little more than the 3.0 used to find it.
        return AbilityTimeline.at(player, anim,
                ANNIHILATION_CONTACT,
                () -> AbilityActionGuard.canTouch(player, ball, 3.2D),
                () -> {
            // Shot opens 32 degrees toward the kicking side.
            double a = Math.toRadians(-dir * 32);
            // With dir 1, a is -32 degrees, so aim = fwd*0.848 - perp*0.530, a unit vector turned
            // to the same side as the sidestep.
            Vec3 aim = fwd.m_82490_(Math.cos(a)).m_82549_(perp.m_82490_(Math.sin(a)));
            // Inverse of flatLook's formula: for a heading built from angle r, atan2(sin r, cos r)
            // gives r back.
            float yaw = (float) Math.toDegrees(Math.atan2(-aim.f_82479_, aim.f_82481_));
            ShotTuning.prepare(ball, AbilityLoadout.AbilityId.NR_ANNIHILATION);
            // Vertical angle is the m_146909_ value capped at 0, minus 7: 20 gives -7 and -10
            // gives -17.
            ball.kickWithRotation(player, 2.1F,
                    Math.min(player.m_146909_(), 0.0F) - 7.0F, yaw, false);
            // Bend toward the goal corner if there is one, else straight ahead.
            Vec3 annGoal = RinAwakening.goalCorner(player, ball);
            // Fallback target lies 26 blocks ahead of the ball along the flat heading and 1.2
            // blocks up.
            Vec3 annTarget = annGoal != null ? annGoal
                    : ball.m_20182_().m_82549_(fwd.m_82490_(26.0D)).m_82520_(0.0D, 1.2D, 0.0D);
            ball.bendTo(annTarget, 26);
            BallPossessionManager.releaseBall(player);
            ShotFx.annihilation(player, ball);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12521_, SoundSource.PLAYERS, 0.6F, 1.8F);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.6F);
            player.m_5661_(Component.m_237113_("§3§lANNIHILATION!"), true);
        });
    }

    /**
     * Always returns true: it claims a free ball within 3 blocks when there is one, then starts
     * the zigzag run that onServerTick drives.
     */
    private static boolean occlusionBreak(ServerPlayer player) {
        // Claim a nearby ball that the player doesn't control yet.
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0D);
        if (ball != null && BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
            BallPossessionManager.forceClaim(player, ball);
        }
        OCCLUSIONS.put(player.m_20148_(), new Occlusion(flatLook(player)));
        // Immunity outlasts the 14-tick run by 4 ticks.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), OCCLUSION_TICKS + 4);
        PlayerAnims.playFullBody(player, PlayerAnims.id("nel_rin_occlusion_break"), 20);
        ShotFx.occlusion(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12278_, SoundSource.PLAYERS, 0.7F, 1.4F);
        return true;
    }

    private static void tickOcclusion(ServerPlayer player, Occlusion o) {
        // Post-increment, so t is 0 on the first call and runs to 13.
        int t = o.tick++;
        Vec3 perp = new Vec3(-o.fwd.f_82481_, 0.0D, o.fwd.f_82479_);
        if (t % 3 == 0) {
            // Zigzag: every 3 ticks a forward push with an alternating
            // lateral component.
            double sign = ((t / 3) % 2 == 0) ? -1.0D : 1.0D;
            // Each push is 0.32 forward plus 0.48 sideways.
            Vec3 push = o.fwd.m_82490_(0.32D).m_82549_(perp.m_82490_(sign * 0.48D));
            player.m_20334_(push.f_82479_, player.m_20184_().f_82480_, push.f_82481_);
            player.f_19864_ = true;
            // Sound pitch climbs with t, from 1.7 at t 0 to 1.94 at t 12.
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 0.5F, 1.7F + t * 0.02F);
        }
        // Each opponent brushed gets one ankle-break attempt.
        for (ServerPlayer target : player.m_284548_().m_6443_(
                ServerPlayer.class, player.m_20191_().m_82400_(2.6D),
                p -> p != player && p.m_6084_() && !p.m_5833_()
                        && !TeamManager.isSameTeam(player, p))) {
            // HashSet.add returns false for repeats, so a target that stays inside the 2.6-block
            // box over several ticks is tried only once per run.
            if (o.passed.add(target.m_20148_())) {
                AnkleBreak.tryBreak(player, target, 0.5F, 30);
            }
        }
    }

    /**
     * Always returns true; a repeat activation resets the timer to a full 160 and re-arms the
     * shield.
     */
    private static boolean destroyerMode(ServerPlayer player) {
        // Kick bonus, one tackle shield and +10% speed while active.
        DESTROYER.put(player.m_20148_(), DESTROYER_TICKS);
        DESTROYER_SHIELD.add(player.m_20148_());
        AttributeInstance speed =
                player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Removes any earlier copy of this modifier by its id before adding, so repeated
            // activations leave a single modifier.
            speed.m_22120_(DESTROYER_SPEED);
            // MULTIPLY_TOTAL with 0.10 multiplies the final speed by 1.10.
            speed.m_22118_(new AttributeModifier(DESTROYER_SPEED,
                    "redkey_destroyer_mode", 0.10D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        PlayerAnims.playFullBody(player, PlayerAnims.id("nel_rin_destroyer"), 10);
        ShotFx.destroyer(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11880_, SoundSource.PLAYERS, 0.6F, 1.4F);
        player.m_5661_(Component.m_237113_("§3§lDESTROYER MODE"), true);
        return true;
    }

    /**
     * Fixed id, so endDestroyer can find and remove exactly this modifier.
     */
    private static final UUID DESTROYER_SPEED = UUID.fromString("6d1c2f3a-8b4e-4f71-9a2d-3c5e7f9b1a4d");

    /**
     * Clears timer and shield; the speed modifier is removed only if the player is still online.
     */
    private static void endDestroyer(MinecraftServer server, UUID id) {
        DESTROYER.remove(id);
        DESTROYER_SHIELD.remove(id);
        ServerPlayer p = server.m_6846_().m_11259_(id);
        if (p != null) {
            AttributeInstance a =
                    p.m_21051_(Attributes.f_22279_);
            if (a != null) a.m_22120_(DESTROYER_SPEED);
        }
    }

    // ================= No Fear of Death =================

    static boolean noFearOfDeath(ServerPlayer player) {
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("\u00a77No Fear of Death \u00e9 na bola de outro.")), true);
            return false;
        }
        // Candidates come from a box grown by 7 around the user and are filtered by real distance;
        // min keeps the closest one.
        ServerPlayer victim = player.m_284548_().m_6443_(
                        ServerPlayer.class, player.m_20191_().m_82400_(NO_FEAR_RANGE),
                        p -> p != player && p.m_6084_() && !p.m_5833_()
                                && p.m_20270_(player) <= NO_FEAR_RANGE
                                && BallPossessionManager.getControlledBall(p.m_20148_()) != null)
                .stream().min(Comparator.comparingDouble(
                        p -> p.m_20280_(player))).orElse(null);
        if (victim == null) {
            player.m_5661_(Component.m_237113_(
                    Lang.tr("\u00a77Precisa de algu\u00e9m perto com a bola.")), true);
            return false;
        }
        // Stores the victim and the flat heading; tickNoFear drives the move from the next server
        // tick on.
        NO_FEAR.put(player.m_20148_(), new NoFear(victim, flatLook(player)));
        // 24 ticks of immunity cover at most 9 dash ticks and 7 lift ticks.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 24);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11893_, SoundSource.PLAYERS, 0.7F, 1.2F);
        return true;
    }

    /**
     * nf.tick chooses the phase: negative means dashing, otherwise lifting. Each abort removes the
     * entry, which ends the move without a shot.
     */
    private static void tickNoFear(ServerPlayer player, NoFear nf) {
            ServerPlayer victim = nf.victim;
            if (!victim.m_6084_() || victim.m_5833_()
                    || victim.m_9236_() != player.m_9236_()) {
                NO_FEAR.remove(player.m_20148_());
                return;
            }
            if (nf.tick < 0) {
                // Phase 1: dash toward the victim, then steal the ball.
                SoccerBallEntity ball =
                        BallPossessionManager.getControlledBall(victim.m_20148_());
                // Ends once the victim loses the ball or the dash budget runs out.
                if (ball == null || --nf.dash <= 0) {
                    NO_FEAR.remove(player.m_20148_());
                    return;
                }
                // Horizontal vector to the victim; y is zeroed, so height differences do not block
                // the steal.
                Vec3 toV = victim.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
                if (toV.m_82553_() < 2.2D) {
                    // The victim's possession is released before the claim.
                    BallPossessionManager.releaseBall(victim);
                    BallPossessionManager.forceClaim(player, ball);
                    // Only commit if the steal actually took.
                    if (BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
                        NO_FEAR.remove(player.m_20148_());
                        return;
                    }
                    nf.ball = ball;
                    nf.tick = 0;
                    // Keeps the old heading when the players nearly overlap, where toV has no
                    // usable direction.
                    nf.fwd = toV.m_82556_() > 1.0E-4D ? toV.m_82541_() : nf.fwd;
                    // Yaw, head and body all face the dash direction for the lift.
                    float lockYaw = (float) Math.toDegrees(Math.atan2(-nf.fwd.f_82479_, nf.fwd.f_82481_));
                    player.m_146922_(lockYaw);
                    player.m_5616_(lockYaw);
                    player.f_20883_ = lockYaw;
                    // Hop: 0.35 forward along the heading and 0.62 upward.
                    player.m_20334_(nf.fwd.f_82479_ * 0.35D, 0.62D, nf.fwd.f_82481_ * 0.35D);
                    player.f_19864_ = true;
                    PlayerAnims.playFullBody(player, PlayerAnims.id("nel_rin_no_fear"), 20);
                    PlayerAnims.playFullBody(victim,
                            PlayerAnims
                                    .id("nel_rin_volleyed"), 20);
                    victim.m_7292_(new MobEffectInstance(
                            MobEffects.f_19597_, 30, 3,
                            false, false, true));
                    AbilityMovementLock
                            .lock(victim, 14);
                    ShotFx.noFear(player, victim);
                    victim.m_5661_(Component.m_237113_(
                            Lang.tr("§3O Rin voou por cima de você!")), true);
                    player.m_9236_().m_5594_(null, player.m_20183_(),
                            SoundEvents.f_12232_, SoundSource.PLAYERS, 1.2F, 0.8F);
                } else {
                    // Moves 0.95 per tick straight at the victim; toV is at least 2.2 long here.
                    Vec3 v = toV.m_82541_().m_82490_(0.95D);
                    player.m_20334_(v.f_82479_, player.m_20184_().f_82480_, v.f_82481_);
                    player.f_19864_ = true;
                }
                return;
            }
            // Phase 2: lift the ball in the air, then shoot.
            int t = ++nf.tick;
            SoccerBallEntity ball = nf.ball;
            // Ends if the ball is gone or the player no longer controls it.
            if (ball == null || ball.m_213877_()
                    || BallPossessionManager.getControlledBall(player.m_20148_()) != ball) {
                NO_FEAR.remove(player.m_20148_());
                return;
            }
            // rise = t/7 capped at 1: the ball sits 0.9 ahead at 0.5 + 0.9*rise up, so about 0.63
            // at t 1 and 1.4 at t 7.
            double rise = Math.min(1.0D, t / (double) NO_FEAR_SHOT);
            ball.setAirPose(player,
                    nf.fwd.m_82490_(0.90D).m_82520_(0.0D, 0.5D + 0.9D * rise, 0.0D));
            if (t >= NO_FEAR_SHOT) {
                // Aim at the goal corner and bend to it if there is one,
                // else shoot along the dash direction.
                NO_FEAR.remove(player.m_20148_());
                Vec3 gn = RinAwakening.goalCorner(player, ball);
                // Horizontal unit direction from the ball to the corner; with no corner, nf.fwd.
                Vec3 aim = gn != null ? gn.m_82546_(ball.m_20182_()).m_82542_(1, 0, 1).m_82541_() : nf.fwd;
                float lockYaw = (float) Math.toDegrees(Math.atan2(-aim.f_82479_, aim.f_82481_));
                // Vertical angle is the m_146909_ value capped at 2.
                ball.kickWithRotation(player, 2.3F,
                        Math.min(player.m_146909_(), 2.0F), lockYaw, false);
                if (gn != null) ball.bendTo(gn, 10);
                ball.setUnblockableTicks(25);
                BallPossessionManager.releaseBall(player);
                ShotFx.noFearShot(player, ball);
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 1.2F);
                player.m_5661_(Component.m_237113_("§3§lNO FEAR OF DEATH!"), true);
            }
    }

    // ================= helpers =================

    private static Vec3 flatLook(ServerPlayer player) {
        // Horizontal unit vector from an angle r in degrees: (-sin r, 0, cos r), so 0 points to +Z
        // and 90 to -X.
        double r = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(r), 0.0D, Math.cos(r));
    }

    private static void sync(ServerPlayer player, AbilityLoadout.AbilityId id, int ticks) {
        // Sent to this player only, with the ability name in lower case.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AbilityCooldownSyncPacket(id.name().toLowerCase(Locale.ROOT), ticks));
    }

    // ================= tick & cleanup =================

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks
                .getCurrentServer();
        if (server == null) {
            return;
        }
        // Loops over a snapshot, so entries can be removed during the loop, including by
        // tickNoFear itself.
        for (Map.Entry<UUID, Occlusion> e : List.copyOf(OCCLUSIONS.entrySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            // Drops runs whose player is offline or dead, or that reached 14 ticks.
            if (p == null || !p.m_6084_() || e.getValue().tick >= OCCLUSION_TICKS) {
                OCCLUSIONS.remove(e.getKey());
                continue;
            }
            tickOcclusion(p, e.getValue());
        }
        for (Map.Entry<UUID, NoFear> e : List.copyOf(NO_FEAR.entrySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            if (p == null || !p.m_6084_()) {
                NO_FEAR.remove(e.getKey());
                continue;
            }
            tickNoFear(p, e.getValue());
        }
        for (Map.Entry<UUID, Integer> e : List.copyOf(DESTROYER.entrySet())) {
            // Counts down; the mode ends when the count would reach 0.
            int left = e.getValue() - 1;
            if (left <= 0) {
                endDestroyer(server, e.getKey());
            } else {
                DESTROYER.put(e.getKey(), left);
            }
        }
        if (!COOLDOWNS.isEmpty()) {
            // Every cooldown drops by one before the sync check.
            COOLDOWNS.replaceAll((k, v) -> v - 1);
            COOLDOWNS.forEach((k, v) -> {
                // Sends a value to the client only when it is a multiple of 5 or has reached 0: a
                // 300 cooldown is sent again at 295, 290 and so on, and finally 0.
                if (v % 5 == 0 || v <= 0) {
                    ServerPlayer online = server.m_6846_().m_11259_(k.player());
                    if (online != null) {
                        // Clamped, so the client never sees a negative value.
                        sync(online, k.id(), Math.max(0, v));
                    }
                }
            });
            // Removed after the sync, so 0 is sent exactly once.
            COOLDOWNS.values().removeIf(v -> v <= 0);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Drops every cooldown of the leaving player, so they start ready on rejoin.
        COOLDOWNS.keySet().removeIf(k -> k.player().equals(id));
        OCCLUSIONS.remove(id);
        NO_FEAR.remove(id);
        DESTROYER.remove(id);
        DESTROYER_SHIELD.remove(id);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Clears all static state, so a later server started in the same process starts empty.
        COOLDOWNS.clear();
        OCCLUSIONS.clear();
        NO_FEAR.clear();
        DESTROYER.clear();
        DESTROYER_SHIELD.clear();
    }
}
