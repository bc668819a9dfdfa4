/*
 * Applies the passive effects of equipped cards on the server. Gameplay code calls the public
 * hooks for steals, tackles, passes, kicks and dribbles; each hook checks CardData through has and
 * either scales a returned value or records timed state in static per-player maps keyed by UUID.
 * The ServerTickEvent handler counts those timers down and refreshes ambient speed every 10 ticks.
 * It then folds ambient speed, Warm Up and the timed boosts into one movement-speed modifier per
 * player. Lock counters go to the owning client as a CardStatusPacket when applied, and every map
 * is cleared per player on logout or respawn and fully when the server stops.
 */
package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.ability.AbilityMovementLock;
import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.CardStatusPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;
import com.zenrolio.bluelocksoccer.vfx.FxShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Passive card effects via events + small timers. Speed cards are summed into a single
 * MULTIPLY_TOTAL movement-speed modifier; other cards use timed boosts, locks, debuffs,
 * or the kick modifier hooks.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class CardEffects {

    private CardEffects() {
    }

    /**
     * Fixed identifier for the card speed modifier, so applySpeed can look up, compare and replace
     * the same modifier on each tick instead of stacking new ones.
     */
    private static final UUID SPEED_ID = UUID.fromString("5b0d6c1e-8a43-4f2e-9d17-3c6a2b9e4f71");
    /**
     * Upper bound on the summed card speed bonus. With MULTIPLY_TOTAL, 0.40 means at most a 40%
     * increase in movement speed.
     */
    private static final double MAX_CARD_SPEED = 0.40;
    public static final float LUCK_CHANCE = 0.3F;

    // ===================================================================================
    // Helpers & hook API
    // ===================================================================================

    public static boolean has(ServerPlayer player, Card card) {
        // Null-safe card check. A null player counts as holding no card, so hooks can pass an
        // optional player without guarding.
        return player != null && CardData.has(player, card);
    }

    @Nullable
    private static ServerPlayer find(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Yields null when no server is running or when the UUID matches no online player, so
        // callers must treat null as "skip".
        return server == null ? null : server.m_6846_().m_11259_(id);
    }

    private static boolean enemies(ServerPlayer a, ServerPlayer b) {
        // A player is never their own enemy, and either side being null also gives false.
        return a != null && b != null && a != b && !TeamManager.isSameTeam(a, b);
    }

    // ===================================================================================
    // Timed boosts (speed category)
    // ===================================================================================

    private static final class Boost {
        /**
         * Speed bonus this boost adds to the modifier while it lasts. It is summed with the other
         * boosts and ambient speed in applySpeed.
         */
        final double amount;
        /**
         * Remaining ticks, decremented in tick. The boost is dropped once this reaches 0 or below.
         */
        int ticks;

        Boost(double amount, int ticks) {
            this.amount = amount;
            this.ticks = ticks;
        }
    }

    /**
     * Active timed boosts per player. Several can overlap and their amounts add up, so a list is
     * kept rather than one value.
     */
    private static final Map<UUID, List<Boost>> BOOSTS = new HashMap<>();

    public static void boost(ServerPlayer player, double amount, int ticks) {
        // Card scaling happens before the boost is stored. For example, 0.20 for 60 ticks with
        // both Double Acceleration and Acceleration Extender becomes 0.26 for 90 ticks.
        if (has(player, Card.DOUBLE_ACCELERATION)) amount *= 1.30;
        if (has(player, Card.ACCELERATION_EXTENDER)) ticks = Math.round(ticks * 1.5f);
        BOOSTS.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>()).add(new Boost(amount, ticks));
        Fx.cloud(player.m_284548_(), FxShape.SPEED_STREAK, player.m_20185_(), player.m_20186_() + 0.4,
                player.m_20189_(), 4, 0.3, 0.2, 0.3, 0.02, 10479871, 0.7f, 0.25f, 8);
    }

    // ===================================================================================
    // Locks / debuffs
    // ===================================================================================

    private static final Map<UUID, Integer> NO_SPRINT = new HashMap<>();
    /**
     * Each lock map holds remaining ticks per player UUID. An entry counts as active while it is
     * above 0, and countDown removes it at 0.
     */
    private static final Map<UUID, Integer> NO_JUMP = new HashMap<>();
    private static final Map<UUID, Integer> DAZED = new HashMap<>();
    private static final Map<UUID, Integer> UNBREAKABLE = new HashMap<>();
    private static final Map<UUID, Integer> SUPPRESSED = new HashMap<>();

    public static void noSprint(ServerPlayer victim, int ticks) {
        // Merging with max keeps the longer of the running and the new lock. With 40 ticks left, a
        // new 20-tick lock leaves 40, while a new 60-tick lock raises it to 60.
        NO_SPRINT.merge(victim.m_20148_(), ticks, Math::max);
        // Sends the new counters so the client can show the lock.
        sendStatus(victim);
    }

    public static void noJump(ServerPlayer victim, int ticks) {
        NO_JUMP.merge(victim.m_20148_(), ticks, Math::max);
        sendStatus(victim);
    }

    public static void daze(ServerPlayer victim, int ticks) {
        DAZED.merge(victim.m_20148_(), ticks, Math::max);
        // The potion effect outlasts the daze counter by 40 ticks. The short second effect at
        // amplifier 1 lasts 30 ticks regardless of the daze length.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19604_, ticks + 40, 0, false, false));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, false));
    }

    public static boolean isDazed(ServerPlayer player) {
        // Any positive counter counts as dazed. afterKick reads this to deflect the dazed kicker's
        // shot.
        return DAZED.getOrDefault(player.m_20148_(), 0) > 0;
    }

    public static void unbreakable(ServerPlayer player, int ticks) {
        UNBREAKABLE.merge(player.m_20148_(), ticks, Math::max);
    }

    public static boolean isUnbreakable(ServerPlayer player) {
        return UNBREAKABLE.getOrDefault(player.m_20148_(), 0) > 0;
    }

    public static void suppress(ServerPlayer player, int ticks) {
        SUPPRESSED.merge(player.m_20148_(), ticks, Math::max);
        // Removes an active effect from the player when suppression starts, in addition to the
        // zeroed speed bonus that applySpeed enforces while the counter is positive.
        player.m_21195_(MobEffects.f_19596_);
    }

    /**
     * Takes a UUID rather than a player so applySpeed can check it with the id it already holds.
     */
    public static boolean isSuppressed(UUID id) {
        return SUPPRESSED.getOrDefault(id, 0) > 0;
    }

    public static void blackout(ServerPlayer victim, int ticks) {
        // Strong Mind holders ignore blackout completely, and no counter is recorded for it.
        if (has(victim, Card.STRONG_MIND)) return;
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_216964_, ticks, 0, false, false));
    }

    // ===================================================================================
    // Possession / steal hooks
    // ===================================================================================

    private static final int STEAL_WINDOW = 20;
    /**
     * Level time of each player's last steal. inStealWindow compares it against STEAL_WINDOW, and
     * afterKick removes it after any kick.
     */
    private static final Map<UUID, Long> LAST_STEAL = new HashMap<>();
    /**
     * Level time of each player's last received pass, read by the Direct Shooter check in
     * kickForceMultiplier.
     */
    private static final Map<UUID, Long> LAST_PASS_RECEIVED = new HashMap<>();

    public static void onSteal(ServerPlayer stealer, @Nullable ServerPlayer from, boolean teammate) {
        // The steal time is stored first so the sendStatus call below already sees the player
        // inside the steal window and reports the Clearance Charge value.
        LAST_STEAL.put(stealer.m_20148_(), stealer.m_9236_().m_46467_());
        if (has(stealer, Card.CLEARANCE_CHARGE)) sendStatus(stealer);
        if (has(stealer, Card.THIEF)) boost(stealer, 0.20, 60);
        if (has(stealer, Card.ITS_MINE_NOW)) BallPossessionManager.grantTackleImmunity(stealer.m_20148_(), STEAL_WINDOW);
        if (teammate && has(stealer, Card.DEVOUR)) boost(stealer, 0.20, 60);
        // A steal from a non-teammate with a known previous holder also runs the ball-recovery
        // hook, which can trigger Positioning.
        if (!teammate && from != null) onBallRecovered(stealer); // also counts as ball recovery
    }

    public static void onSlideSteal(ServerPlayer tackler) {
        if (has(tackler, Card.QUICK_FEET)) boost(tackler, 0.20, 60);
    }

    public static void onSpeedSkill(ServerPlayer player) {
        if (has(player, Card.MUSCLE_MEMORY)) boost(player, 0.15, 60);
    }

    public static float runBarFillMultiplier(ServerPlayer player) {
        // A Breathing Exercise holder gets a 1.4 multiplier, and every other player gets 1.
        return has(player, Card.BREATHING_EXERCISE) ? 1.4f : 1f;
    }

    public static void onBallRecovered(ServerPlayer player) {
        if (has(player, Card.POSITIONING)) {
            boost(player, 0.15, 60);
            // Positioning grants both a short boost and 5 flow on each recovery.
            FlowSystem.addFlow(player, 5);
        }
    }

    /**
     * Called when a tackle lands; Quick Reflexes may dodge it with a small hop.
     * Returns true if the tackle was dodged.
     */
    public static boolean tryDodgeTackle(@Nullable ServerPlayer victim) {
        // A null victim simply cannot dodge.
        if (victim == null) return false;
        RandomSource r = victim.m_217043_();
        // Only Quick Reflexes holders can dodge, with a 20% roll per tackle.
        if (has(victim, Card.QUICK_REFLEXES) && r.m_188501_() < 0.20f) {
            // Keeps horizontal motion and sets an upward velocity of 0.48, giving the small hop.
            victim.m_20334_(victim.m_20184_().f_82479_, 0.48, victim.m_20184_().f_82481_);
            // Marks the changed velocity so it reaches the client.
            victim.f_19864_ = true;
            // 10 ticks of tackle immunity keep a follow-up tackle from landing right after the
            // dodge.
            BallPossessionManager.grantTackleImmunity(victim.m_20148_(), 10);
            victim.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_12354_, SoundSource.PLAYERS, 1f, 1.2f);
            return true;
        }
        return false;
    }

    /** Luck (passive): the nearest Luck holder has a chance to have the loose ball flicked to them. */
    public static void luckRedirect(SoccerBallEntity ball, ServerPlayer tackler) {
        // The search starts at 15 blocks squared, so only holders within 15 blocks of the ball can
        // win. Using <= lets a later player at an equal distance replace an earlier one.
        ServerPlayer best = null;
        double bestSq = 15 * 15;
        for (ServerPlayer p : ball.m_9236_().m_6443_(ServerPlayer.class,
                ball.m_20191_().m_82400_(15), p -> p != tackler && !p.m_5833_() && has(p, Card.LUCK))) {
            double d = p.m_20280_(ball);
            if (d <= bestSq) {
                bestSq = d;
                best = p;
            }
        }
        // The roll uses the chosen holder's random source, with a 30% success chance.
        if (best == null || best.m_217043_().m_188501_() >= 0.30f) return;
        // Horizontal direction from the ball to the holder, with the vertical part zeroed.
        Vec3 toward = best.m_20182_().m_82546_(ball.m_20182_()).m_82542_(1, 0, 1);
        double len = toward.m_82553_();
        // Under half a block away the ball is left alone, so it is not flicked at a player who is
        // already on it.
        if (len < 0.5) return;
        // Power grows with distance up to 1.1. At 10 blocks it is 0.25 + 0.65 = 0.9, and at 14
        // blocks 0.25 + 0.91 = 1.16 is capped to 1.1.
        double power = Math.min(1.1, 0.25 + len * 0.065);
        Vec3 v = toward.m_82541_().m_82490_(power);
        // A fixed vertical speed of 0.18 gives a low lob whatever the distance.
        ball.m_20334_(v.f_82479_, 0.18, v.f_82481_);
        ball.f_19812_ = true;
        // Gives the flicked ball a short grace period of 8.
        ball.grantKickGrace(8);
        Fx.burst(best.m_284548_(), FxShape.NESS_SPARKLE, ball.m_20185_(), ball.m_20186_() + 0.3, ball.m_20189_(), 10, 0.18, 16766282, 0.9f, 0.28f, 14);
        // Action-bar message to the Luck holder, passed through Lang.tr.
        best.m_5661_(Component.m_237113_(Lang.tr("§6Sorte! A bola veio pra você.")), true);
    }

    public static void onTackled(ServerPlayer victim, ServerPlayer tackler) {
        // The movement lock applies unless the victim holds Discipline and the coin flip comes up
        // true, so Discipline avoids the lock half the time.
        if (!has(victim, Card.DISCIPLINE) || !victim.m_217043_().m_188499_()) {
            AbilityMovementLock.lock(victim, 10);
        }
        if (has(victim, Card.RUN_IT_BACK)) boost(victim, 0.22, 50);
        // Give Up punishes the victim, not the tackler, with 40 ticks without sprint.
        if (has(tackler, Card.GIVE_UP)) noSprint(victim, 40);
    }

    static void onAnkleBreak(ServerPlayer attacker, ServerPlayer victim) {
        // Without an attacker nothing happens, including the flow gain.
        if (attacker == null) return;
        if (has(attacker, Card.CONFIDENCE)) boost(attacker, 0.20, 60);
        if (has(attacker, Card.BROKEN_SPRINGS)) noJump(victim, 40);
        if (has(attacker, Card.INJURED)) noSprint(victim, 40);
        if (has(attacker, Card.BLACK_OUT)) blackout(victim, 30);
        // Every ankle break grants dribble-success flow to the attacker, card or not.
        FlowSystem.addFlow(attacker, FlowSystem.DRIBBLE_SUCCESS_GAIN);
    }

    public static void onDribbleMove(ServerPlayer player) {
        if (has(player, Card.EVASION)) boost(player, 0.15, 40);
    }

    public static void onPassCompleted(ServerPlayer from, ServerPlayer to) {
        // Chemical Reaction is checked separately for passer and receiver, so both gain it when
        // both hold the card.
        if (has(from, Card.CHEMICAL_REACTION)) {
            boost(from, 0.15, 60);
            FlowSystem.addFlow(from, 4);
        }
        if (has(to, Card.CHEMICAL_REACTION)) {
            boost(to, 0.15, 60);
            FlowSystem.addFlow(to, 4);
        }
        if (has(to, Card.HEARTBEAT)) boost(to, 0.15, 100);
        // Recorded for every completed pass so a Direct Shooter kick within 40 ticks gets its
        // bonus.
        LAST_PASS_RECEIVED.put(to.m_20148_(), to.m_9236_().m_46467_());
    }

    private static boolean inStealWindow(ServerPlayer player) {
        Long t = LAST_STEAL.get(player.m_20148_());
        // The window includes its bound, so a kick exactly 20 ticks after the steal still counts.
        return t != null && player.m_9236_().m_46467_() - t <= STEAL_WINDOW;
    }

    // ===================================================================================
    // Kick modifier hooks
    // ===================================================================================

    public static float kickForceMultiplier(ServerPlayer kicker, boolean dominating, boolean aerial) {
        // Each matching card multiplies the running factor, so the bonuses compound. Shooting Ace,
        // Precision Aim and Power Shot together give 1.06^3, about 1.191.
        float m = 1f;
        FieldSides.Side s = FieldSides.sideOf(kicker);
        if (has(kicker, Card.COUNTER_PLAY) && s == FieldSides.Side.OWN) m *= 1.15f;
        // afterKick clears the steal time, so this bonus only applies if this method is called
        // before afterKick for the same kick, and only on the first kick after a steal.
        if (has(kicker, Card.CLEARANCE_KICK) && inStealWindow(kicker)) m *= 1.30f;
        if (has(kicker, Card.PATH_TO_GLORY) && s == FieldSides.Side.ENEMY) m *= 1.15f;
        if (has(kicker, Card.SHOOTING_ACE)) m *= 1.06f;
        if (has(kicker, Card.PRECISION_AIM)) m *= 1.06f;
        if (has(kicker, Card.POWER_SHOT)) m *= 1.06f;
        if (has(kicker, Card.AERIAL_ACE) && aerial) m *= 1.20f;
        if (has(kicker, Card.CAREFREE_KICKS) && !dominating) m *= 1.15f;
        if (has(kicker, Card.DIRECT_SHOOTER)) {
            Long t = LAST_PASS_RECEIVED.get(kicker.m_20148_());
            if (t != null && kicker.m_9236_().m_46467_() - t <= 40) m *= 1.20f;
        }
        if (has(kicker, Card.DECIDING_SHOT)) {
            // Counts every other non-spectator player within 6 blocks, whatever their team.
            int opponents = kicker.m_284548_().m_6443_(ServerPlayer.class,
                    kicker.m_20191_().m_82400_(6), p -> p != kicker && !p.m_5833_()).size();
            // Adds 0.04 per counted player, up to 0.16. Three players give 1.12, and five would
            // give 0.20, which is capped to 1.16.
            m *= 1f + Math.min(0.16f, opponents * 0.04f);
        }
        if (has(kicker, Card.TERRITORY) && FieldSides.inAttackingBox(kicker)) m *= 1.15f;
        if (has(kicker, Card.SNIPER) && FieldSides.outsideAttackingBox(kicker)) m *= 1.15f;
        if (has(kicker, Card.MID_RANGE_POWER_SHOT) && FieldSides.inMidRange(kicker)) m *= 1.15f;
        return m;
    }

    public static int kickContactTicks(ServerPlayer kicker, int base) {
        // Halves the contact time with integer division but never goes below 1. A base of 3 gives
        // 1, and a base of 1 stays 1.
        return has(kicker, Card.FAST_KICK) ? Math.max(1, base / 2) : base;
    }

    /** Called after the ball was launched by a kick. */
    public static void afterKick(ServerPlayer kicker, SoccerBallEntity ball, boolean aerial) {
        // Any kick ends the steal window, which also ends Clearance Kick and the reported charge.
        LAST_STEAL.remove(kicker.m_20148_());
        if (isDazed(kicker)) {
            // ±25° random deviation.
            double angle = Math.toRadians((kicker.m_217043_().m_188501_() - 0.5f) * 50f);
            Vec3 v = ball.m_20184_();
            double cos = Math.cos(angle), sin = Math.sin(angle);
            // Rotates only the horizontal velocity around the vertical axis, keeping its length
            // and the vertical speed.
            ball.m_20334_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82479_ * sin + v.f_82481_ * cos);
        }
        // Aerial kicks briefly lock movement for 8 ticks unless the kicker holds Wings.
        if (aerial && !has(kicker, Card.WINGS)) AbilityMovementLock.lock(kicker, 8);
        if (has(kicker, Card.BALANCE)) boost(kicker, 0.08, 30);
    }

    /** Slippery Ball: a ball kicked by the card holder has a chance to deflect on contact. */
    public static boolean slipperyDeflect(SoccerBallEntity ball) {
        // The card is checked on whoever kicked the ball last, so the kicker must still be online.
        UUID kicker = ball.getLastKickedByUUID();
        ServerPlayer kp = kicker == null ? null : find(kicker);
        if (kp == null || !has(kp, Card.SLIPPERY_BALL)) return false;
        // Slow balls never deflect. Horizontal speed must be at least 0.4.
        if (ball.m_20184_().m_165924_() < 0.4) return false;
        if (kp.m_217043_().m_188501_() >= 0.30f) return false;
        Vec3 v = ball.m_20184_();
        // Horizontal speed drops to 55% and the ball pops up at 0.72.
        ball.m_20334_(v.f_82479_ * 0.55, 0.72, v.f_82481_ * 0.55);
        ball.f_19812_ = true;
        ball.grantKickGrace(8);
        return true;
    }

    /** Psyched Up: +20% flow gain. */
    public static float flowMultiplier(ServerPlayer player) {
        return has(player, Card.PSYCHED_UP) ? 1.2f : 1f;
    }

    /** Long Reach: extra kick reach. */
    public static double reachBonus(ServerPlayer player) {
        return has(player, Card.LONG_REACH) ? 1.0 : 0.0;
    }

    /** Fluidity / Dexterity: +20% dribble i-frames while dominating on the own / enemy side. */
    public static int scaleDribbleIframes(UUID id, int base) {
        ServerPlayer player = find(id);
        // The bonus only applies to an online player who is dominating the ball.
        if (player == null || !BallPossessionManager.isDominating(player)) return base;
        boolean fluidity = has(player, Card.FLUIDITY);
        boolean dexterity = has(player, Card.DEXTERITY);
        if (!fluidity && !dexterity) return base;
        FieldSides.Side s = FieldSides.sideOf(player);
        if ((fluidity && s == FieldSides.Side.OWN) || (dexterity && s == FieldSides.Side.ENEMY)) {
            // Each card only works on its own half: Fluidity on the own side, Dexterity on the
            // enemy side. A base of 10 becomes 12.
            return Math.round(base * 1.2f);
        }
        return base;
    }

    public static int slideCooldown(ServerPlayer player, int base) {
        // Slide Recovery cuts the cooldown to 60%, so a base of 20 becomes 12.
        return has(player, Card.SLIDE_RECOVERY) ? Math.round(base * 0.6f) : base;
    }

    public static double slideSpeed(ServerPlayer player, double base) {
        return has(player, Card.TACKLING_TECHNIQUE) ? base * 1.25 : base;
    }

    /** Excited: +20% passive stats during the excited window. 1.0 / 1.2. */
    public static float statMultiplier(Player player) {
        // Needs a ServerPlayer holding Excited during the MatchClock excited window, and gives 1
        // otherwise.
        return player instanceof ServerPlayer sp && MatchClock.isExcitedWindow() && has(sp, Card.EXCITED) ? 1.2f : 1f;
    }

    // ===================================================================================
    // Ticking: speed application, counters, status sync
    // ===================================================================================

    private static final Map<UUID, Double> AMBIENT_SPEED = new HashMap<>();
    /**
     * Ticks since each player's last jump, started at 0 by onJump and advanced by tickJump.
     */
    private static final Map<UUID, Integer> JUMPING = new HashMap<>();

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Restarts the counter on every jump, including one made before the last landing was
            // handled.
            JUMPING.put(player.m_20148_(), 0);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        countDown(NO_SPRINT);
        countDown(NO_JUMP);
        countDown(DAZED);
        countDown(UNBREAKABLE);
        countDown(SUPPRESSED);
        // Boosts are decremented and pruned in place, then players with no boosts left lose their
        // list entirely.
        BOOSTS.values().forEach(list -> {
            list.forEach(b -> b.ticks--);
            list.removeIf(b -> b.ticks <= 0);
        });
        BOOSTS.values().removeIf(List::isEmpty);

        // Time from the server's overworld level, used to space out the periodic work below.
        long now = server.m_129783_().m_46467_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Ambient speed is recomputed every 10 ticks, so its entity searches run less often.
            // The cached value is used in between.
            if (now % 10 == 0) AMBIENT_SPEED.put(player.m_20148_(), ambientSpeed(player));
            // Runs after the counters above, so a boost or suppression that just expired no longer
            // counts this tick.
            applySpeed(player);
            tickJump(player);
            if (isUnbreakable(player) && now % 4 == 0) {
                Fx.cloud(player.m_284548_(), FxShape.SPARK, player.m_20185_(), player.m_20186_() + 0.15, player.m_20189_(), 2, 0.5, 0.05, 0.5, 0.01, 16769658, 0.8f, 0.18f, 10);
            }
        }
    }

    private static void countDown(Map<UUID, Integer> map) {
        if (map.isEmpty()) return;
        // Every entry drops by one tick, and anything at or below 0 is removed. An entry merged
        // with 0 ticks is removed on the next tick.
        map.replaceAll((id, t) -> t - 1);
        map.values().removeIf(t -> t <= 0);
    }

    private static double ambientSpeed(ServerPlayer player) {
        // Sums position-based and card-based speed bonuses, which applySpeed caps with the rest.
        double s = 0;
        FieldSides.Side side = FieldSides.sideOf(player);
        if (has(player, Card.BACK_UP) && side == FieldSides.Side.OWN) s += 0.08;
        if (has(player, Card.CHERRY_PICKER) && side == FieldSides.Side.ENEMY) s += 0.08;
        if (has(player, Card.GOAL_HANGER) && FieldSides.inAttackingBox(player)) s += 0.08;
        if (has(player, Card.WINGER) && FieldSides.inWings(player)) s += 0.08;
        // Each of these four cards adds 0.03, so holding all four gives 0.12.
        for (Card c : new Card[]{Card.SPRINTER, Card.TRACK_STAR, Card.LIGHTWEIGHT, Card.GOD_SPEED}) {
            if (has(player, c)) s += 0.03;
        }
        if (has(player, Card.MIDFIELDER) && FieldSides.isMiddle(player)) s += 0.10;
        if (has(player, Card.BALL_FETCHER)) {
            // Any loose ball within 10 blocks counts: one nobody controls and no goalkeeper holds.
            boolean loose = !player.m_9236_().m_6443_(SoccerBallEntity.class,
                    player.m_20191_().m_82400_(10), b -> !b.isControlled() && !b.isGoalkeeperHeld()).isEmpty();
            if (loose) s += 0.08;
        }
        if (has(player, Card.PRESSURE)) {
            // Counts other non-spectator players within 7 blocks, whatever their team.
            int n = player.m_284548_().m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(7),
                    p -> p != player && !p.m_5833_()).size();
            // Adds 0.03 per nearby player, up to 0.12. Five players would give 0.15, capped to
            // 0.12.
            s += Math.min(0.12, n * 0.03);
        }
        return s;
    }

    private static void applySpeed(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        UUID id = player.m_20148_();
        double bonus = AMBIENT_SPEED.getOrDefault(id, 0.0);
        // Warm Up adds 0.10 only while the player is not sprinting.
        if (has(player, Card.WARM_UP) && !player.m_20142_()) bonus += 0.10;
        for (Boost b : BOOSTS.getOrDefault(id, List.of())) bonus += b.amount;
        // Suppression zeroes the whole bonus, but timed boosts keep counting down underneath.
        if (isSuppressed(id)) bonus = 0;
        // For example, ambient 0.08, Warm Up 0.10 and a 0.26 boost sum to 0.44, which is capped to
        // 0.40.
        bonus = Math.min(MAX_CARD_SPEED, bonus);

        AttributeModifier current = attr.m_22111_(SPEED_ID);
        // When the present modifier already matches the bonus, nothing is touched. This avoids
        // removing and re-adding the modifier every tick.
        if (current != null && Math.abs(current.m_22218_() - bonus) < 0.0001) return;
        if (current != null) attr.m_22120_(SPEED_ID);
        // A bonus at or near zero leaves no modifier at all rather than a zero-valued one.
        if (bonus > 0.0001) {
            attr.m_22118_(new AttributeModifier(SPEED_ID, "redkey_card_speed", bonus,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void tickJump(ServerPlayer player) {
        Integer t = JUMPING.get(player.m_20148_());
        if (t == null) return;
        // Landing only counts from the third tick after the jump, so ground contact on the first
        // ticks does not end it early.
        if (player.m_20096_() && t >= 3) {
            // Landed: brief slowness unless Rabbit, creative or spectator.
            JUMPING.remove(player.m_20148_());
            if (!has(player, Card.RABBIT) && !player.m_7500_() && !player.m_5833_()) {
                // Slowness at amplifier 2 for 6 ticks after each landing.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 2, false, false));
            }
            return;
        }
        // The counter is written before the cap check. Once it passes 60 the entry is dropped
        // without any landing effect.
        JUMPING.put(player.m_20148_(), t + 1);
        if (t > 60) JUMPING.remove(player.m_20148_());
    }

    // ===================================================================================
    // Client status sync
    // ===================================================================================

    private static void sendStatus(ServerPlayer player) {
        UUID id = player.m_20148_();
        // While a Clearance Charge holder is inside the steal window, the full window length is
        // sent as the charge. Otherwise 0 is sent.
        int charge = has(player, Card.CLEARANCE_CHARGE) && inStealWindow(player) ? STEAL_WINDOW : 0;
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CardStatusPacket(NO_SPRINT.getOrDefault(id, 0), NO_JUMP.getOrDefault(id, 0), charge));
    }

    /**
     * Removes one player from every per-player map, so no timer, boost or timestamp carries over.
     */
    private static void clear(UUID id) {
        BOOSTS.remove(id);
        NO_SPRINT.remove(id);
        NO_JUMP.remove(id);
        DAZED.remove(id);
        UNBREAKABLE.remove(id);
        SUPPRESSED.remove(id);
        LAST_STEAL.remove(id);
        LAST_PASS_RECEIVED.remove(id);
        AMBIENT_SPEED.remove(id);
        JUMPING.remove(id);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        clear(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        // Respawning also clears everything, so locks and boosts do not survive death.
        clear(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // The maps are static and outlive a single server instance in the same process, so they
        // are emptied when the server stops.
        BOOSTS.clear();
        NO_SPRINT.clear();
        NO_JUMP.clear();
        DAZED.clear();
        UNBREAKABLE.clear();
        SUPPRESSED.clear();
        LAST_STEAL.clear();
        LAST_PASS_RECEIVED.clear();
        AMBIENT_SPEED.clear();
        JUMPING.clear();
    }
}
