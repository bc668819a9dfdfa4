/*
 * Runs the roster abilities for players on the server. tryUse checks that the player may use the
 * ability's owner, that its cooldown is over and the player's state, then sends it to a handler
 * that returns whether it took effect. On success it stores a scaled cooldown, sends it to that
 * player's client and plays an animation and a colored flash. On failure it shows a hint instead.
 * Two maps hold shared state: COOLDOWNS per ability and player, and VISION per player. The
 * end-of-tick handler counts both down and advances RosterMovement and RosterBallActions, and the
 * logout, death, dimension and server-stop events clear the state.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public final class RosterAbilityKit {
    /**
     * Keys compare by both ability and player UUID, so each of a player's abilities cools down on
     * its own, and two players using the same ability never share a timer.
     */
    private record CooldownKey(AbilityLoadout.AbilityId ability, UUID player) {}
    /**
     * Remaining cooldown ticks per key, kept in a plain HashMap with no locking. tick removes
     * entries once they reach zero, so a key that is present always means the cooldown is still
     * running.
     */
    private static final Map<CooldownKey, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Remaining ticks of the vision ring effect per player. tick lowers it by one and draws rings
     * when the value is a multiple of 10.
     */
    private static final Map<UUID, Integer> VISION = new HashMap<>();
    /**
     * Lock length passed to gearLock for GEAR_LOCK.
     */
    public static final int GEAR_LOCK_TICKS = 40;
    private RosterAbilityKit() {}

    /**
     * Returns 0 both for abilities never used and for expired ones, because tick deletes entries
     * at zero instead of keeping them.
     */
    public static int getCooldownTicks(AbilityLoadout.AbilityId ability, UUID playerId) {
        return COOLDOWNS.getOrDefault(new CooldownKey(ability, playerId), 0);
    }

    /**
     * Gives the owner key that AbilityPermissions checks and that tryUse passes to EgoPalette for
     * the flash color. Any id not listed returns null, which makes tryUse refuse it as not owned.
     */
    public static String owner(AbilityLoadout.AbilityId ability) {
        return switch (ability) {
            case KAISER_IMPACT, KAISER_VOLLEY, EMPERORS_PATH -> "kaiser";
            case SHADOW_STEP, STEALTHY_STEPS, SHURIKEN_SHOT -> "otoya";
            case BALANCE_BREAK, YIN_YANG_PASS, BACKSPIN -> "kiyora";
            case CHILLING_PASS, GAME_VISION, PERSONALIZED_SHOT -> "hiori";
            case ORBITAL_RUN, ONE_TWO_RELAY, MOON_PASS -> "kurona";
            case EXPLOSIVE_START, STRAIGHT_LINE, BURST_SHOT -> "zantetsu";
            case LOCKDOWN_MARK, BODY_CHECK, RELENTLESS_PRESS -> "raichi";
            case MUSCLE_BURST, PANIC_DRIVE, OVERWHELMING_PRESS -> "tokimitsu";
            case KILLER_PASS, THREADED_VISION, LAZY_GENIUS -> "charles";
            case BEAR_REFLEX, ACROBAT_SAVE, WILD_CLEARANCE -> "gagamaru";
            case GODSPEED, LIGHTNING_CUT, ACCELERATED_SHOT -> "loki";
            case ROYAL_CHARGE, PERFECT_BODY, POWER_DRIVE -> "prince";
            case PERFECT_PLAY, TWO_FOOT_FINISH, WORLD_CLASS_CONTROL -> "noel_noa";
            case SAMBA_DRIBBLE, ELASTIC_PASS, SAMBA_SHOT -> "lavinho";
            case STREET_DRIBBLE, GYRO_SHOT, ONE_ON_ONE_BURST -> "yukimiya";
            case GEAR_PASS, GEAR_LOCK, GEAR_DRIVE -> "hugo";
            case NIKO_HEADER, NIKO_BODY_BLOCK, WATCHTOWER -> "niko";
            default -> null;
        };
    }

    /**
     * Only side cuts, the curving or directional shots and SAMBA_DRIBBLE use direction. Most other
     * handlers ignore it or pass a fixed 1.
     */
    public static void tryUse(ServerPlayer player, AbilityLoadout.AbilityId ability, int direction) {
        String owner = owner(ability);
        // This check comes before the cooldown check, so a refused player sees the message and no
        // cooldown is used up.
        if (owner == null || !AbilityPermissions.isAuthorized(player, owner)) {
            player.m_5661_(Component.m_237113_(com.zenrolio.bluelocksoccer.util.Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        // When upgradeBackspin returns true, the method returns before the cooldown check and
        // without setting a cooldown. That path therefore runs even while BACKSPIN is cooling
        // down.
        if (ability == AbilityLoadout.AbilityId.BACKSPIN && RosterBallActions.upgradeBackspin(player)) return;
        CooldownKey cooldownKey = new CooldownKey(ability, player.m_20148_());
        // Fails silently, with no hint, when the cooldown is above zero or either player-state
        // check fails.
        if (COOLDOWNS.getOrDefault(cooldownKey, 0) > 0 || !player.m_6084_() || player.m_5833_()) return;
        // Each branch returns whether the ability took effect. Only true leads to a cooldown.
        // false leads to the requirement hint below.
        boolean accepted = switch (ability) {
            case KAISER_IMPACT -> shot(player, ability, 2.4F, false, 0, 3.0);
            case KAISER_VOLLEY -> airborneShot(player, ability, 1.15F, 0, 3.4);
            case EMPERORS_PATH -> dashToOpponent(player, ability, 0.78, 9, 3.5, true);
            case SHADOW_STEP -> dashToOpponent(player, ability, 0.72, 8, 4.0, true);
            case STEALTHY_STEPS -> OtoyaStealth.start(player);
            case SHURIKEN_SHOT -> shot(player, ability, 0.98F, false, direction, 3.0);
            case BALANCE_BREAK -> sideCut(player, ability, 0.60, 8, direction);
            case YIN_YANG_PASS -> pass(player, ability, 44.0, 0.72F, 58);
            case BACKSPIN -> RosterBallActions.backspin(player, 48.0, 0.98F, 66);
            case CHILLING_PASS -> pass(player, ability, 52.0, 0.88F, 67);
            case GAME_VISION -> visionBuff(player, ability, 0, MobEffects.f_19619_, 100);
            case PERSONALIZED_SHOT -> shot(player, ability, 1.08F, true, direction, 3.0);
            case ORBITAL_RUN -> orbitDash(player, ability, 0.58, 10);
            case ONE_TWO_RELAY -> pass(player, ability, 24.0, 0.72F, 40);
            case MOON_PASS -> pass(player, ability, 32.0, 0.80F, 50);
            case EXPLOSIVE_START -> burstDash(player, ability, 0.92, 7, 4);
            case STRAIGHT_LINE -> dashForward(player, ability, 0.82, 10, 4);
            case BURST_SHOT -> shot(player, ability, 1.02F, false, 0, 3.0);
            case LOCKDOWN_MARK -> markOpponent(player, ability, 4.5, 70);
            case BODY_CHECK -> bodyCheck(player, ability, 3.0, 0.85, 0.28);
            case RELENTLESS_PRESS -> tackleBurst(player, ability, 3.0, 10);
            case MUSCLE_BURST -> muscleBurst(player, ability, 10, 1);
            case PANIC_DRIVE -> burstDash(player, ability, 0.72, 10, 5);
            case OVERWHELMING_PRESS -> pressNearby(player, ability, 4.5, 80);
            case KILLER_PASS -> pass(player, ability, 55.0, 0.95F, 70);
            case THREADED_VISION -> visionBuff(player, ability, 0, MobEffects.f_19619_, 100);
            case LAZY_GENIUS -> pass(player, ability, 39.0, 0.68F, 66);
            case BEAR_REFLEX -> bearReflex(player, ability);
            case ACROBAT_SAVE -> acrobatSave(player, ability);
            case WILD_CLEARANCE -> wildClearance(player, ability);
            case GODSPEED -> burstDash(player, ability, 1.08, 8, 5);
            case LIGHTNING_CUT -> sideCut(player, ability, 0.90, 9, direction);
            case ACCELERATED_SHOT -> shot(player, ability, 1.25F, false, 0, 3.0);
            case ROYAL_CHARGE -> bodyCheck(player, ability, 3.5, 1.0, 0.32);
            case PERFECT_BODY -> muscleBurst(player, ability, 12, 2);
            case POWER_DRIVE -> shot(player, ability, 1.35F, false, 0, 3.0);
            case PERFECT_PLAY -> visionBuff(player, ability, 1, MobEffects.f_19596_, 100);
            case TWO_FOOT_FINISH -> shot(player, ability, 1.12F, false, direction, 3.0);
            case WORLD_CLASS_CONTROL -> controlHold(player, ability);
            case SAMBA_DRIBBLE -> sambaDribble(player, ability, direction);
            case ELASTIC_PASS -> pass(player, ability, 39.0, 0.78F, 55);
            case SAMBA_SHOT -> shot(player, ability, 1.06F, true, direction, 3.0);
            case STREET_DRIBBLE -> sideCut(player, ability, 0.66, 9, direction);
            case GYRO_SHOT -> shot(player, ability, 1.16F, true, direction, 3.0);
            case ONE_ON_ONE_BURST -> dashToOpponent(player, ability, 0.76, 10, 4.0, false);
            case GEAR_PASS -> pass(player, ability, 44.0, 0.86F, 60);
            case GEAR_LOCK -> gearLock(player, ability, 6.0, GEAR_LOCK_TICKS);
            case GEAR_DRIVE -> shot(player, ability, 1.15F, false, 0, 3.0);
            case NIKO_HEADER -> NikoAbilities.header(player, ability);
            case NIKO_BODY_BLOCK -> NikoAbilities.bodyBlock(player, ability);
            case WATCHTOWER -> NikoAbilities.watchtower(player, ability);
            default -> false;
        };
        // The "§7" prefix is the Minecraft gray formatting code. Abilities with no entry in
        // requirement, such as STEALTHY_STEPS, fail with no message at all.
        if (!accepted) {
            String need = requirement(ability);
            if (need != null)
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§7" + need), true);
        }
        if (accepted) {
            // The full duration is sent right away so the client shows it at once. tick then sends
            // updates every 5 ticks.
            int duration = cooldown(ability);
            COOLDOWNS.put(cooldownKey, duration);
            syncCooldown(player, ability, duration);
            // Skips the generic animation when the handler already started one this tick.
            // Otherwise it plays the id formed from the lowercased enum name, for example
            // KAISER_IMPACT becomes "kaiser_impact", for 20 ticks.
            if (!com.zenrolio.bluelocksoccer.anim.PlayerAnims.startedThisTick(player))
                com.zenrolio.bluelocksoccer.anim.PlayerAnims.playFullBody(player,
                        com.zenrolio.bluelocksoccer.anim.PlayerAnims.id(ability.name().toLowerCase(java.util.Locale.ROOT)),
                        20);
            // The flash sits 0.8 blocks above the player's feet and uses the owner's palette
            // color, so every ability of one owner flashes the same color.
            if (player.m_9236_() instanceof ServerLevel level)
                com.zenrolio.bluelocksoccer.vfx.Fx.flash(level, player.m_20185_(),
                        player.m_20186_() + .8, player.m_20189_(),
                        com.zenrolio.bluelocksoccer.vfx.EgoPalette.character(owner), .55f, .28f, 5);
        }
    }

    /**
     * Hint text for a failed use, worded to match each handler's precondition. Every id not listed
     * returns null and gets no hint.
     */
    private static String requirement(AbilityLoadout.AbilityId id) {
        return switch (id) {
            case KAISER_IMPACT, SHURIKEN_SHOT, PERSONALIZED_SHOT, BURST_SHOT, WILD_CLEARANCE, ACCELERATED_SHOT, POWER_DRIVE, TWO_FOOT_FINISH, SAMBA_SHOT, GYRO_SHOT, GEAR_DRIVE -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa estar com a bola (ou com ela bem perto).");
            case KAISER_VOLLEY -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa de uma bola no ar perto de você.");
            case EMPERORS_PATH, SHADOW_STEP, LOCKDOWN_MARK, BODY_CHECK, ROYAL_CHARGE,
                    ONE_ON_ONE_BURST, GEAR_LOCK -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa de um adversário na sua frente, perto.");
            case BALANCE_BREAK, SAMBA_DRIBBLE, STREET_DRIBBLE -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa estar com a bola.");
            case YIN_YANG_PASS, CHILLING_PASS, ONE_TWO_RELAY, MOON_PASS, KILLER_PASS,
                    LAZY_GENIUS, ELASTIC_PASS, GEAR_PASS ->
                com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa estar com a bola e ter um companheiro na sua frente, no alcance do passe.");
            case BACKSPIN -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa estar com a bola.");
            case ORBITAL_RUN -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa de um companheiro perto (até 8 blocos).");
            case RELENTLESS_PRESS -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa de um adversário com a bola bem perto de você.");
            case OVERWHELMING_PRESS -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa de adversários perto de você.");
            case BEAR_REFLEX, ACROBAT_SAVE -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa de uma bola vindo na sua direção (defesa de goleiro).");
            case WORLD_CLASS_CONTROL -> com.zenrolio.bluelocksoccer.util.Lang.tr("Precisa de uma bola chegando perto de você pra dominar.");
            default -> null;
        };
    }

    /**
     * The ability's base value goes through CooldownScale.of, so changing the scale changes every
     * ability's cooldown together.
     */
    private static int cooldown(AbilityLoadout.AbilityId id) {
        return CooldownScale.of(baseCooldown(id));
    }

    /**
     * Base cooldowns in server ticks, where 20 ticks make one second. GAME_VISION's 360 is 18
     * seconds before scaling, and ids not listed get 160, which is 8 seconds.
     */
    private static int baseCooldown(AbilityLoadout.AbilityId id) {
        return switch (id) {
            case KAISER_IMPACT -> 240;
            case KAISER_VOLLEY, ACCELERATED_SHOT, GYRO_SHOT -> 200;
            case EMPERORS_PATH, GODSPEED, ONE_ON_ONE_BURST -> 200;
            case SHADOW_STEP, BALANCE_BREAK, ORBITAL_RUN, BODY_CHECK, LIGHTNING_CUT,
                    SAMBA_DRIBBLE, STREET_DRIBBLE -> 160;
            case STEALTHY_STEPS -> 300;
            case SHURIKEN_SHOT, BURST_SHOT, SAMBA_SHOT -> 180;
            case YIN_YANG_PASS, BACKSPIN, MOON_PASS -> 100;
            case CHILLING_PASS, ONE_TWO_RELAY, KILLER_PASS, LAZY_GENIUS, ELASTIC_PASS -> 120;
            case GAME_VISION, THREADED_VISION, PERFECT_PLAY -> 360;
            case PERSONALIZED_SHOT, WILD_CLEARANCE, TWO_FOOT_FINISH -> 160;
            case EXPLOSIVE_START, RELENTLESS_PRESS, PANIC_DRIVE, ROYAL_CHARGE -> 180;
            case STRAIGHT_LINE -> 140;
            case LOCKDOWN_MARK -> 240;
            case MUSCLE_BURST, PERFECT_BODY -> 300;
            case OVERWHELMING_PRESS -> 280;
            case BEAR_REFLEX, ACROBAT_SAVE -> 140;
            case POWER_DRIVE -> 220;
            case WORLD_CLASS_CONTROL -> 200;
            case GEAR_PASS -> 120;
            case GEAR_LOCK -> 280;
            case GEAR_DRIVE -> 180;
            case NIKO_HEADER -> 160;
            case NIKO_BODY_BLOCK -> 240;
            case WATCHTOWER -> 400;
            default -> 160;
        };
    }

    /**
     * Passes straight through to RosterBallActions.shot. Every caller here passes range 3.0 except
     * WILD_CLEARANCE, which passes 4.5.
     */
    private static boolean shot(ServerPlayer player, AbilityLoadout.AbilityId id, float force,
                                boolean curve, int direction, double range) {
        return RosterBallActions.shot(player, id, force, curve, direction, range);
    }

    /**
     * Uses the same RosterBallActions.shot entry with curve forced off. KAISER_VOLLEY's different
     * requirement can only come from the id it passes.
     */
    private static boolean airborneShot(ServerPlayer player, AbilityLoadout.AbilityId id, float force,
                                        int direction, double range) {
        return RosterBallActions.shot(player, id, force, false, direction, range);
    }

    /**
     * radius, force and homingTicks go through unchanged. For example, KILLER_PASS passes 55.0,
     * 0.95 and 70.
     */
    private static boolean pass(ServerPlayer player, AbilityLoadout.AbilityId id, double radius,
                                float force, int homingTicks) {
        return RosterBallActions.pass(player, id, radius, force, homingTicks);
    }

    private static boolean controlHold(ServerPlayer player, AbilityLoadout.AbilityId id) {
        return RosterBallActions.control(player, id);
    }

    /**
     * PERFECT_PLAY applies its effect at the given amplifier plus 12 ticks of tackle immunity.
     * Every other id only starts the VISION countdown. With 100 ticks, tick lowers the value to 99
     * first and then draws rings at 90, 80 down to 10, which is nine pulses. Always returns true,
     * so the cooldown always starts.
     */
    private static boolean visionBuff(ServerPlayer player, AbilityLoadout.AbilityId id,
                                      int amplifier, MobEffect effect, int ticks) {
        if (id == AbilityLoadout.AbilityId.PERFECT_PLAY) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ticks, amplifier, false, false, true));
            BallPossessionManager.grantTackleImmunity(player.m_20148_(), 12);
        } else {
            VISION.put(player.m_20148_(), ticks);
        }
        return true;
    }

    /**
     * Both effects last ten times ticks, while tackle immunity lasts only ticks. MUSCLE_BURST's 10
     * gives 100 ticks of effects at amplifier 1 and 10 ticks of immunity.
     */
    private static boolean muscleBurst(ServerPlayer player, AbilityLoadout.AbilityId id, int ticks, int amplifier) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks * 10, amplifier, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ticks * 10, amplifier, false, false, true));
        BallPossessionManager.grantTackleImmunity(player.m_20148_(), ticks);
        return true;
    }

    /**
     * Always passes direction 1. The last argument is the immunity count that RosterMovement.start
     * receives.
     */
    private static boolean burstDash(ServerPlayer player, AbilityLoadout.AbilityId id, double speed,
                                     int ticks, int immunity) {
        return RosterMovement.start(player, id, speed, ticks, 1, immunity);
    }

    /**
     * Same as burstDash. Kept as a separate name so the STRAIGHT_LINE branch in tryUse reads as a
     * forward dash.
     */
    private static boolean dashForward(ServerPlayer player, AbilityLoadout.AbilityId id,
                                       double speed, int ticks, int immunity) {
        return burstDash(player, id, speed, ticks, immunity);
    }

    /**
     * Needs a ball within 3.0 of the player, except LIGHTNING_CUT, which can cut without one. The
     * direction from the client decides which side.
     */
    private static boolean sideCut(ServerPlayer player, AbilityLoadout.AbilityId id, double speed,
                                   int ticks, int direction) {
        if (RosterBallActions.available(player, 3.0) == null
                && id != AbilityLoadout.AbilityId.LIGHTNING_CUT) return false;
        return RosterMovement.start(player, id, speed, ticks, direction, 4);
    }

    /**
     * Fails when no opponent lies within the radius and the 0.15 look cone. The side is +1 when
     * the target's X coordinate is greater than the player's and -1 otherwise.
     */
    private static boolean dashToOpponent(ServerPlayer player, AbilityLoadout.AbilityId id,
                                          double speed, int ticks, double radius, boolean stun) {
        ServerPlayer target = opponent(player, radius, .15);
        if (target == null) return false;
        return RosterMovement.start(player, id, speed, ticks,
                target.m_20185_() > player.m_20185_() ? 1 : -1, 4);
    }

    /**
     * Looks only at opposing ball carriers within the smaller of radius and 2.8, and needs their
     * ball to be reachable now. AbilityTimeline.at then re-checks that the ball is still within
     * reach and still held by the same target before taking it. Its return value decides whether
     * the ability counts as accepted.
     */
    private static boolean stealDash(ServerPlayer player, AbilityLoadout.AbilityId id, double speed,
                                     int ticks, double radius) {
        ServerPlayer target = nearestCarrier(player, Math.min(radius, 2.8));
        if (target == null) return false;
        SoccerBallEntity ball = BallPossessionManager.getControlledBall(target.m_20148_());
        if (!AbilityActionGuard.canReach(player, ball, 2.8)) return false;
        return AbilityTimeline.at(player, RosterBallActions.name(id), 3,
                () -> AbilityActionGuard.canReach(player, ball, 2.8)
                        && BallPossessionManager.getControlledBall(target.m_20148_()) == ball,
                () -> {
                    // forceClaim is checked afterwards. The ball is moved to 0.1 above the
                    // player's feet and stopped only if the player now controls it, so a failed
                    // claim never moves someone else's ball.
                    BallPossessionManager.forceClaim(player, ball);
                    if (BallPossessionManager.getControlledBall(player.m_20148_()) == ball) {
                        ball.m_20219_(player.m_20182_().m_82520_(0, .1, 0));
                        ball.m_20256_(Vec3.f_82478_);
                        RosterMovement.start(player, id, speed, ticks, 1, 4);
                    }
                });
    }

    /**
     * Needs a teammate within 8 blocks, matching the ORBITAL_RUN hint. The dash itself passes 0
     * immunity.
     */
    private static boolean orbitDash(ServerPlayer player, AbilityLoadout.AbilityId id, double speed, int ticks) {
        if (RosterBallActions.teammate(player, 8.0, -1) == null) return false;
        return RosterMovement.start(player, id, speed, ticks, 1, 0);
    }

    /**
     * Uses a narrower cone than the dashes (0.30) and a 6-block radius, then gives the player and
     * the target to HugoLatch.start.
     */
    private static boolean gearLock(ServerPlayer player, AbilityLoadout.AbilityId id, double radius, int ticks) {
        ServerPlayer target = opponent(player, radius, .30);
        if (target == null) return false;
        HugoLatch.start(player, target);
        return true;
    }

    /**
     * A dot limit of -0.2 allows targets up to about 101.5 degrees from the look direction, so
     * even opponents slightly behind the player can be marked. The target gets two effects for
     * ticks, one at amplifier 1 and one at 0.
     */
    private static boolean markOpponent(ServerPlayer player, AbilityLoadout.AbilityId id, double radius, int ticks) {
        ServerPlayer target = opponent(player, radius, -.2);
        if (target == null) return false;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 1, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false, true));
        return true;
    }

    /**
     * The box only narrows the search. The exact squared-distance check then drops players in the
     * box corners that lie beyond the radius. Returns false when no opponent qualified, which
     * shows the "needs opponents nearby" hint.
     */
    private static boolean pressNearby(ServerPlayer player, AbilityLoadout.AbilityId id, double radius, int ticks) {
        boolean found = false;
        for (ServerPlayer target : player.m_9236_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(radius), p -> p != player && p.m_6084_()
                        && !p.m_5833_() && !TeamManager.isSameTeam(player, p)
                        && player.m_20280_(p) <= radius * radius && player.m_142582_(p))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 0, false, false, true));
            found = true;
        }
        return found;
    }

    /**
     * The target is chosen now, but the push happens through AbilityTimeline. The re-check
     * requires the target to still be alive, not excluded by the state check, in the same level,
     * within range and in sight, so a target that moved away is not pushed.
     */
    private static boolean bodyCheck(ServerPlayer player, AbilityLoadout.AbilityId id, double radius,
                                     double horizontal, double vertical) {
        ServerPlayer target = opponent(player, radius, .2);
        if (target == null) return false;
        return AbilityTimeline.at(player, RosterBallActions.name(id), 2,
                () -> target.m_6084_() && !target.m_5833_()
                        && target.m_9236_() == player.m_9236_()
                        && player.m_20280_(target) <= radius * radius
                        && player.m_142582_(target), () -> {
                    // Multiplying by (1, 0, 1) removes the vertical part before normalizing. For a
                    // target 3 blocks east and 1 up, d is (1, 0, 0), so ROYAL_CHARGE pushes by
                    // (1.0, 0.32, 0).
                    Vec3 d = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    target.m_5997_(d.f_82479_ * horizontal, vertical, d.f_82481_ * horizontal);
                    target.f_19864_ = true;
                    // The immunity goes to the checking player, not the target, and lasts 10
                    // ticks.
                    BallPossessionManager.grantTackleImmunity(player.m_20148_(), 10);
                });
    }

    /**
     * Delegates to stealDash with speed 0 and 0 ticks, so the radius search and the ball claim are
     * what matter here.
     */
    private static boolean tackleBurst(ServerPlayer player, AbilityLoadout.AbilityId id, double radius, int ticks) {
        return stealDash(player, id, 0, 0, radius);
    }

    /**
     * Same call as acrobatSave. RosterBallActions.save tells the two apart by id.
     */
    private static boolean bearReflex(ServerPlayer player, AbilityLoadout.AbilityId id) {
        return RosterBallActions.save(player, id);
    }

    private static boolean acrobatSave(ServerPlayer player, AbilityLoadout.AbilityId id) {
        return RosterBallActions.save(player, id);
    }

    /**
     * A normal non-curving shot, but with a 4.5 range instead of the usual 3.0.
     */
    private static boolean wildClearance(ServerPlayer player, AbilityLoadout.AbilityId id) {
        return shot(player, id, 1.0F, false, 0, 4.5);
    }

    /**
     * Claims the ball within 3.0 before moving, so the player holds it during the 12-tick dribble
     * at speed 0.48.
     */
    private static boolean sambaDribble(ServerPlayer player, AbilityLoadout.AbilityId id, int direction) {
        SoccerBallEntity ball = RosterBallActions.available(player, 3.0);
        if (ball == null) return false;
        BallPossessionManager.forceClaim(player, ball);
        return RosterMovement.start(player, id, .48, 12, direction, 4);
    }

    /**
     * Picks the opponent most directly in front of the player. dot is the cosine between the look
     * direction and the direction to the target, and it must be above dotLimit. A limit of 0.15
     * allows about 81 degrees off-center. Targets closer than 0.1 blocks (a squared distance of
     * 0.01) are skipped, because their direction cannot be normalized reliably. Returns null when
     * none qualifies.
     */
    private static ServerPlayer opponent(ServerPlayer player, double radius, double dotLimit) {
        Vec3 look = player.m_20154_().m_82541_();
        ServerPlayer best = null; double bestDot = dotLimit;
        for (ServerPlayer target : player.m_9236_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(radius), p -> p != player && p.m_6084_()
                        && !p.m_5833_() && !TeamManager.isSameTeam(player, p))) {
            Vec3 d = target.m_20182_().m_82546_(player.m_20182_());
            if (d.m_82556_() < .01 || d.m_82556_() > radius * radius || !player.m_142582_(target)) continue;
            double dot = look.m_82526_(d.m_82541_());
            if (dot > bestDot) { bestDot = dot; best = target; }
        }
        return best;
    }

    /**
     * Unlike opponent, this ignores facing and returns the closest opposing player who controls a
     * ball, comparing squared distances to avoid square roots.
     */
    private static ServerPlayer nearestCarrier(ServerPlayer player, double radius) {
        ServerPlayer best = null; double d = Double.MAX_VALUE;
        for (ServerPlayer target : player.m_9236_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(radius), p -> p != player && p.m_6084_()
                        && !p.m_5833_() && !TeamManager.isSameTeam(player, p))) {
            if (BallPossessionManager.getControlledBall(target.m_20148_()) == null) continue;
            double dd = player.m_20280_(target);
            if (dd <= radius * radius && player.m_142582_(target) && dd < d) { d = dd; best = target; }
        }
        return best;
    }

    /**
     * Sends the lowercased enum name, such as "gear_lock", and the remaining ticks to this one
     * player only.
     */
    private static void syncCooldown(ServerPlayer player, AbilityLoadout.AbilityId ability, int ticks) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AbilityCooldownSyncPacket(ability.name().toLowerCase(Locale.ROOT), ticks));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Forge fires the event in both START and END phases, so filtering on END makes every
        // countdown below drop exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Counting down comes first. Syncs go out when the remaining value is divisible by 5 or
        // has reached zero, so a 200-tick cooldown sends 195, 190 and so on down to 0. Offline
        // players are skipped for sending but keep counting down.
        COOLDOWNS.replaceAll((id, value) -> value - 1);
        for (Map.Entry<CooldownKey, Integer> entry : COOLDOWNS.entrySet()) {
            int remaining = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey().player());
            if (player != null && (remaining % 5 == 0 || remaining <= 0))
                syncCooldown(player, entry.getKey().ability(), Math.max(remaining, 0));
        }
        // Removal runs after the sync loop so that the final 0 still reaches the client. It uses
        // the iterator because removing inside the for-each would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<CooldownKey, Integer>> cooldowns = COOLDOWNS.entrySet().iterator();
        while (cooldowns.hasNext()) {
            Map.Entry<CooldownKey, Integer> entry = cooldowns.next();
            if (entry.getValue() <= 0) cooldowns.remove();
        }
        // Movement and ball actions advance once per tick, after the cooldowns.
        RosterMovement.tick(server);
        RosterBallActions.tick();
        // Dropping expired and offline entries here is what lets the loop below call methods on p
        // without a null check.
        VISION.replaceAll((id, t) -> t - 1);
        VISION.entrySet().removeIf(e -> e.getValue() <= 0 || server.m_6846_().m_11259_(e.getKey()) == null);
        // Every 10 ticks, mark visible players around each vision user with a team-colored ring.
        for (var entry : VISION.entrySet()) {
            ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
            // Only every tenth remaining value produces rings, which keeps the particle traffic
            // down.
            if (entry.getValue() % 10 != 0) continue;
            // 576 is 24 squared, so the exact distance check matches the 24-block box. Teammates
            // and opponents get different ring colors, placed 0.05 blocks above the target's feet.
            for (ServerPlayer t : p.m_284548_().m_6443_(ServerPlayer.class, p.m_20191_().m_82400_(24),
                    x -> x != p && x.m_6084_() && !x.m_5833_() && p.m_20280_(x) <= 576 && p.m_142582_(x))) {
                int color = TeamManager.isSameTeam(p, t) ? 0x72DECE : 0xED925E;
                p.m_284548_().m_8624_(p, com.zenrolio.bluelocksoccer.vfx.EgoFxOptions.of(
                        com.zenrolio.bluelocksoccer.vfx.FxShape.RING, color, .48f, .45f, 12), false,
                        t.m_20185_(), t.m_20186_() + .05, t.m_20189_(), 0, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Clears a single player's state from all four stores: movement, ball actions, vision and
     * every cooldown key holding that UUID.
     */
    private static void clear(java.util.UUID id) {
        RosterMovement.clear(id); RosterBallActions.clear(id); VISION.remove(id);
        COOLDOWNS.keySet().removeIf(key -> key.player().equals(id));
    }

    /**
     * Logging out clears the player's state so no dash, vision or cooldown outlives the session.
     */
    @SubscribeEvent public static void logout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().m_20148_());
    }

    /**
     * Death also clears all ability state and cooldowns, so a respawned player starts fresh.
     */
    @SubscribeEvent public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) clear(p.m_20148_());
    }

    /**
     * A dimension change clears state, because the movement and ball actions refer to the level
     * the player left.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clear(event.getEntity().m_20148_());
    }

    /**
     * Clears every player's state when the server stops, so nothing carries over if the server
     * starts again in the same JVM.
     */
    @SubscribeEvent public static void stopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        RosterMovement.clear(); RosterBallActions.clear(); VISION.clear(); COOLDOWNS.clear();
    }
}
