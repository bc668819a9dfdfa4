/*
 * Implements the three Kunigami abilities: Dark Horse steals the ball from a nearby opposing
 * carrier, Fallen Hero locks an opponent in front and curls the ball past them, and Knuckle Ball
 * is a shot that zigzags. tryUse is the single entry point: it checks permission and the
 * per-player, per-ability cooldown, dispatches to one ability, and starts a cooldown only when
 * that ability reports it was accepted. Each ability checks its preconditions at once and hands
 * its main action to AbilityTimeline.at with a contact offset. The server tick handler counts down
 * two shared static maps, COOLDOWNS and KNUCKLES; logout and server stop clear them.
 */
package com.zenrolio.bluelocksoccer.ability;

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

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/** KUNIGAMI HIROKI — KING OF THE WILD. */
@Mod.EventBusSubscriber(modid = "redkey")
public final class KunigamiWildAbilities {

    /**
     * Offsets passed to AbilityTimeline.at; each ability also grants the user tackle immunity a
     * few units longer than its own offset, so the user cannot be tackled during the wind-up.
     */
    public static final int DARK_HORSE_CONTACT = 4;
    public static final int FALLEN_HERO_CONTACT = 9;
    public static final int KNUCKLE_CONTACT = 6;

    private static final double DARK_HORSE_RANGE = 10.0;
    private static final int KNUCKLE_WOBBLE_TICKS = 20;

    /**
     * Equality covers both the ability and the player, so each ability keeps its own cooldown for
     * each player.
     */
    private record Key(AbilityLoadout.AbilityId id, UUID player) {}

    /**
     * Remaining cooldown per key; entries are removed once they reach 0, so an absent key means
     * the ability is ready.
     */
    private static final Map<Key, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Balls still wobbling after a Knuckle Ball, mapped to ticks left; onServerTick counts them
     * down and calls tickKnuckle.
     */
    private static final Map<SoccerBallEntity, Integer> KNUCKLES = new HashMap<>();

    private KunigamiWildAbilities() {}

    public static int getCooldownTicks(AbilityLoadout.AbilityId id, UUID player) {
        return COOLDOWNS.getOrDefault(new Key(id, player), 0);
    }

    /**
     * Base values are 300, 320 and 280 (the last one covers Knuckle Ball and any other id), passed
     * through CooldownScale.of before use.
     */
    private static int cooldown(AbilityLoadout.AbilityId id) {
        return CooldownScale.of(switch (id) {
            case KW_DARK_HORSE -> 300;
            case KW_FALLEN_HERO -> 320;
            default -> 280;
        });
    }

    public static void tryUse(ServerPlayer player, AbilityLoadout.AbilityId id) {
        if (!AbilityPermissions.isAuthorized(player, "kunigami_wild")) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        Key key = new Key(id, player.m_20148_());
        // A use during cooldown is ignored without any message.
        if (COOLDOWNS.getOrDefault(key, 0) > 0) {
            return;
        }

        // Ids outside this kit fall to default false, so they never start a cooldown.
        boolean accepted = switch (id) {
            case KW_DARK_HORSE -> darkHorse(player);
            case KW_FALLEN_HERO -> fallenHero(player);
            case KW_KNUCKLE_BALL -> knuckleBall(player);
            default -> false;
        };
        // The cooldown is set only after an accepted use, and the client is synced at once with
        // the full value.
        if (accepted) {
            int ticks = cooldown(id);
            COOLDOWNS.put(key, ticks);
            sync(player, id, ticks);
        }
    }

    /** Levanta o cara que está com a bola lá (até 10 blocos) e arranca fora. */
    private static boolean darkHorse(ServerPlayer player) {
        // Dark Horse is refused while the user is dominating the ball, and it needs an opposing
        // carrier within DARK_HORSE_RANGE.
        if (BallPossessionManager.isDominating(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Dark Horse é sem a bola.")), true);
            return false;
        }
        ServerPlayer target = carrier(player, DARK_HORSE_RANGE);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa de um adversário com a bola perto (até 10 blocos).")), true);
            return false;
        }
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), DARK_HORSE_CONTACT + 10);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 0.8f, 0.6f);

        // The guard lambda reads the live state of target, so it reflects where the carrier is
        // whenever AbilityTimeline evaluates it, not where they were at use time. It allows 3
        // blocks of slack beyond DARK_HORSE_RANGE, so a target up to 13 blocks away still passes.
        // The returned value is what tryUse treats as accepted.
        return AbilityTimeline.at(player, "kunigami_dark_horse", DARK_HORSE_CONTACT,
                () -> target.m_6084_() && !target.m_5833_()
                        && target.m_9236_() == player.m_9236_()
                        && BallPossessionManager.getControlledBall(target.m_20148_()) != null
                        && target.m_20270_(player) <= DARK_HORSE_RANGE + 3.0,
                () -> shove(player, target));
    }

    private static void shove(ServerPlayer player, ServerPlayer target) {
        // tf is the target's flat facing and tr is tf turned a quarter turn in the horizontal
        // plane. side is +1 when the user stands on the tr side of the target, otherwise -1.
        Vec3 tf = flatLook(target);
        Vec3 tr = new Vec3(-tf.f_82481_, 0.0, tf.f_82479_);
        double side = player.m_20182_().m_82546_(target.m_20182_()).m_82526_(tr) >= 0 ? 1.0 : -1.0;
        // ponto ao lado do alvo, um pouco à frente dele
        Vec3 spot = target.m_20182_().m_82549_(tr.m_82490_(side * 0.85)).m_82549_(tf.m_82490_(0.15));

        Fx.burst(player.m_284548_(), FxShape.FLARE,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                12, 0.3, 0xFFC22E, 0.9f, 0.45f, 10);
        // The user is placed at the spot beside the target, at the target's height. The spot is
        // 0.85 to the user's side and 0.15 ahead of the target.
        player.m_6021_(spot.f_82479_, target.m_20186_(), spot.f_82481_);
        // This yaw is the inverse of flatLook, so the user ends up facing the target. The length
        // check skips the turn when spot and target nearly coincide horizontally.
        Vec3 face = target.m_20182_().m_82546_(spot).m_82542_(1, 0, 1);
        if (face.m_82556_() > 1.0e-4) {
            float yaw = (float) Math.toDegrees(Math.atan2(-face.f_82479_, face.f_82481_));
            player.m_146922_(yaw);
            player.m_5616_(yaw);
            player.f_20883_ = yaw;
        }
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        SoccerBallEntity ball = BallPossessionManager.getControlledBall(target.m_20148_());
        ShotFx.joker(player, ball != null ? ball : null);
        if (ball == null) {
            return;
        }
        // Any counter taking the tackle cancels the steal. Each is asked only when the ones
        // before it decline.
        if (MonsterCounterAbility.onTackleAttempt(target, player)
                || RinAwakening.onTackleAttempt(target, player)
                || NelRinAbilities.onTackleAttempt(target, player)) {
            return;
        }
        if (BallPossessionManager.isImmune(target.m_20148_())) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Ele tava protegido.")), true);
            return;
        }

        // The ball is released from the target before the user claims it. The user then gets 20
        // units of tackle immunity.
        BallPossessionManager.releaseBall(target);
        BallPossessionManager.forceClaim(player, ball);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), 20);
        // The push uses -side, so the target is knocked toward the side away from the user, with
        // an upward push of 0.28.
        Vec3 push = tr.m_82490_(-side * 0.75);
        target.m_20334_(push.f_82479_, 0.28, push.f_82481_);
        target.f_19864_ = true;
        AnkleBreak.apply(player, target, 30);
        CardEffects.onSteal(player, target, false);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12314_,
                SoundSource.PLAYERS, 1.3f, 0.7f);
        player.m_5661_(Component.m_237113_("§6§lDARK HORSE!"), true);
    }

    /** Drible cola o adversário perto: o cara na sua frente fica preso. */
    private static boolean fallenHero(ServerPlayer player) {
        // The ball must be available within 3.0. The victim is the nearest opponent within 6.0
        // inside the forward cone checked by inFront.
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa estar com a bola.")), true);
            return false;
        }
        Vec3 fwd = flatLook(player);
        ServerPlayer victim = inFront(player, fwd, 6.0);
        if (victim == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa de um adversário na sua frente.")), true);
            return false;
        }
        // The victim is locked and the user gets immunity straight away, before the kick at
        // FALLEN_HERO_CONTACT. This happens even if the kick later fails its canTouch guard.
        AbilityMovementLock.lock(victim, 25);
        victim.m_5661_(Component.m_237113_(Lang.tr("§6Você ficou preso no fogo do Kunigami!")), true);
        ShotFx.fallenHero(player, victim);
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), FALLEN_HERO_CONTACT + 4);
        player.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_11874_,
                SoundSource.PLAYERS, 1.2f, 0.6f);

        return AbilityTimeline.at(player, "kunigami_fallen_hero", FALLEN_HERO_CONTACT,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0),
                () -> {
                    Vec3 to = victim.m_20182_().m_82546_(ball.m_20182_()).m_82542_(1, 0, 1);
                    Vec3 line = to.m_82556_() > 1.0e-4 ? to.m_82541_() : fwd;
                    Vec3 right = new Vec3(-line.f_82481_, 0.0, line.f_82479_);
                    double open = Math.toRadians(38.0);
                    Vec3 out = line.m_82490_(Math.cos(open)).m_82549_(right.m_82490_(Math.sin(open)));
                    float yaw = (float) Math.toDegrees(Math.atan2(-out.f_82479_, out.f_82481_));
                    // The m_146909_ value is capped at 2.0 for this kick.
                    ball.kickWithRotation(player, 2.0f, Math.min(player.m_146909_(), 2.0f), yaw, false);
                    // After the angled kick, the ball bends toward RinAwakening's goal corner. If
                    // there is none, it bends to a point 14 along line past the victim and 0.6
                    // higher.
                    Vec3 corner = RinAwakening.goalCorner(player, ball);
                    Vec3 back = corner != null ? corner
                            : victim.m_20182_().m_82549_(line.m_82490_(14.0)).m_82520_(0, 0.6, 0);
                    ball.bendTo(back, 16);
                    ball.setUnblockableTicks(10);
                    BallPossessionManager.releaseBall(player);
                    ShotFx.jokerShot(player, ball);
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                            SoundSource.PLAYERS, 0.9f, 1.3f);
                    player.m_5661_(Component.m_237113_("§6§lFALLEN HERO!"), true);
                });
    }

    /** Chute com efeito em zigue-zague. */
    private static boolean knuckleBall(ServerPlayer player) {
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0);
        if (ball == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("§7Precisa estar com a bola.")), true);
            return false;
        }
        // Knuckle Ball needs the ball within 3.0. The shot follows the user's flat facing, with
        // m_146909_ capped at 4.0. It is registered in KNUCKLES for KNUCKLE_WOBBLE_TICKS so the
        // zigzag starts on later ticks.
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), KNUCKLE_CONTACT + 4);
        return AbilityTimeline.at(player, "kunigami_knuckle_ball", KNUCKLE_CONTACT,
                () -> AbilityActionGuard.canTouch(player, ball, 3.0),
                () -> {
                    Vec3 fwd = flatLook(player);
                    float yaw = (float) Math.toDegrees(Math.atan2(-fwd.f_82479_, fwd.f_82481_));
                    ball.kickWithRotation(player, 2.05f, Math.min(player.m_146909_(), 4.0f), yaw, false);
                    ball.setUnblockableTicks(18);
                    BallPossessionManager.releaseBall(player);
                    KNUCKLES.put(ball, KNUCKLE_WOBBLE_TICKS);
                    ShotFx.knuckle(player, ball);
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11668_,
                            SoundSource.PLAYERS, 0.5f, 1.8f);
                    player.m_5661_(Component.m_237113_("§6§lKNUCKLE BALL!"), true);
                });
    }

    /**
     * Zigue-zague: a cada 3 ticks empurra a trajetória pro lado alternado,
     * mantendo a velocidade horizontal.
     */
    private static void tickKnuckle(SoccerBallEntity ball, int left) {
        // With 20 wobble ticks, left runs 19 down to 1, so pushes happen at 18, 15, 12, 9, 6 and
        // 3. (left/3)%2 gives signs +, -, +, -, +, -. Balls with speed under 0.3 are left alone.
        if (left % 3 != 0) {
            return;
        }
        Vec3 v = ball.m_20184_();
        double speed = v.m_165924_();
        if (speed < 0.3) {
            return;
        }
        Vec3 dir = new Vec3(v.f_82479_, 0.0, v.f_82481_).m_82541_();
        Vec3 side = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        // r is a fraction in [0,1) built from a sine hash of the ball's m_19879_ value and left,
        // so the same ball at the same step always gets the same r. The side kick ranges from 0.07
        // to 0.15, scaled by speed capped at 1.5. It dips by 0.08 when r is above 0.7.
        long seed = ball.m_19879_() * 31L + left;
        double r = Math.sin(seed * 12.9898) * 43758.5453;
        r -= Math.floor(r);
        double sign = (left / 3) % 2 == 0 ? 1.0 : -1.0;
        double kick = (0.07 + 0.08 * r) * sign;        // empurrão lateral alternado
        double dip = r > 0.7 ? -0.08 : 0.0;            // afunda um pouco às vezes
        Vec3 nv = new Vec3(v.f_82479_, v.f_82480_ + dip, v.f_82481_)
                .m_82549_(side.m_82490_(kick * Math.min(1.5, speed)));
        // mantém a velocidade original (só vira em zigue-zague)
        Vec3 flat = new Vec3(nv.f_82479_, 0.0, nv.f_82481_).m_82541_().m_82490_(speed);
        ball.m_20334_(flat.f_82479_, nv.f_82480_, flat.f_82481_);
        ball.f_19812_ = true;
    }

    /**
     * Returns the nearest opponent holding a controlled ball. The box query is widened by radius,
     * then the exact check trims it to radius. It returns null when no one qualifies.
     */
    @Nullable
    private static ServerPlayer carrier(ServerPlayer player, double radius) {
        return player.m_284548_()
                .m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(radius),
                        o -> o != player && o.m_6084_() && !o.m_5833_()
                                && !TeamManager.isSameTeam(player, o)
                                && BallPossessionManager.getControlledBall(o.m_20148_()) != null
                                && o.m_20270_(player) <= radius)
                .stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player)))
                .orElse(null);
    }

    /**
     * The dot product of the normalised flat offset with fwd must exceed 0.35, which is a cone of
     * about 69.5 degrees on each side of fwd. A player at exactly the same horizontal position
     * normalises to zero and is excluded.
     */
    @Nullable
    private static ServerPlayer inFront(ServerPlayer player, Vec3 fwd, double radius) {
        return player.m_284548_()
                .m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(radius),
                        o -> o != player && o.m_6084_() && !o.m_5833_()
                                && !TeamManager.isSameTeam(player, o)
                                && o.m_20270_(player) <= radius
                                && o.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                                .m_82541_().m_82526_(fwd) > 0.35)
                .stream()
                .min(Comparator.comparingDouble(o -> o.m_20280_(player)))
                .orElse(null);
    }

    /**
     * Turns the m_146908_ angle into a flat unit vector: 0 gives (0,0,1) and 90 gives (-1,0,0).
     * Callers turn vectors back into yaw with atan2(-x, z).
     */
    private static Vec3 flatLook(ServerPlayer player) {
        double r = Math.toRadians(player.m_146908_());
        return new Vec3(-Math.sin(r), 0.0, Math.cos(r));
    }

    /**
     * The client receives the enum name in lower case, for example KW_DARK_HORSE becomes
     * kw_dark_horse.
     */
    private static void sync(ServerPlayer player, AbilityLoadout.AbilityId id, int ticks) {
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new AbilityCooldownSyncPacket(id.name().toLowerCase(Locale.ROOT), ticks));
    }

    /**
     * Runs once per tick at END. Wobbling balls are iterated over a copy, so entries can be
     * removed or updated during the loop. A ball leaves KNUCKLES when its count runs out or when
     * its isControlled check is true.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        if (!KNUCKLES.isEmpty()) {
            for (Map.Entry<SoccerBallEntity, Integer> entry : List.copyOf(KNUCKLES.entrySet())) {
                SoccerBallEntity ball = entry.getKey();
                int left = entry.getValue() - 1;
                if (left <= 0 || ball.m_213877_() || ball.isControlled()) {
                    KNUCKLES.remove(ball);
                } else {
                    KNUCKLES.put(ball, left);
                    tickKnuckle(ball, left);
                }
            }
        }

        // Every cooldown drops by one, but a sync is sent only on multiples of 5 and at the final
        // value. A 300 entry syncs at 295, 290 and so on down to 0, which is sent as 0. It is
        // removed on that same tick. Players who are not online are skipped but still counted
        // down.
        if (!COOLDOWNS.isEmpty()) {
            COOLDOWNS.replaceAll((k, t) -> t - 1);
            COOLDOWNS.forEach((k, t) -> {
                if (t % 5 != 0 && t > 0) {
                    return;
                }
                ServerPlayer p = server.m_6846_().m_11259_(k.player());
                if (p != null) {
                    sync(p, k.id(), Math.max(0, t));
                }
            });
            COOLDOWNS.values().removeIf(t -> t <= 0);
        }
    }

    /**
     * Only cooldowns are dropped on logout; wobbling balls keep their entries.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        COOLDOWNS.keySet().removeIf(k -> k.player().equals(id));
    }

    /**
     * Both maps are static, so they are emptied here rather than carried into the next server
     * started in the same process.
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        COOLDOWNS.clear();
        KNUCKLES.clear();
    }
}
