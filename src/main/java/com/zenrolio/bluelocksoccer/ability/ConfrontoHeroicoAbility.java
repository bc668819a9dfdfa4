/*
 * Runs a two-player key-press duel on the server. tryUse pairs the caller with the closest
 * eligible opponent and records a Confronto in ACTIVE, keyed by the attacker. It maps both players
 * to that attacker in PARTICIPANT_TO_ATTACKER, locks their movement and sends each client its
 * first prompt. registerMash moves the pressing player along the shared key sequence and re-syncs
 * both clients. Each server tick counts duels down, resolving expired ones and aborting any whose
 * players become invalid, then counts down cooldowns and post-duel locks. resolve hands the
 * loser's ball to the winner and applies penalties; abort only clears state and sets the fail
 * cooldown.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.AnkleBreak;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ConfrontoHeroicoQtePacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public class ConfrontoHeroicoAbility {
    /**
     * State of one duel. Both players walk the same key sequence independently, and each side's
     * mash count is also its index into that sequence, wrapped modulo 64.
     */
    private static final class Confronto {
        final java.util.UUID attackerId;
        final java.util.UUID defenderId;
        int ticksRemaining;
        int attackerMashes = 0;
        int defenderMashes = 0;
        /**
         * Long.MIN_VALUE marks that no press has been accepted yet, so the first press skips the
         * 2-tick debounce in registerMash.
         */
        long attackerInputTick = Long.MIN_VALUE;
        long defenderInputTick = Long.MIN_VALUE;
        /**
         * Tick of the side's last correct press, or the duel start. A correct press within 6 ticks
         * of it earns feedback 2.
         */
        long attackerPromptTick;
        long defenderPromptTick;
        final int[] sequence = new int[64];

        Confronto(java.util.UUID attacker, java.util.UUID defender, int ticks, long now) {
            attackerId = attacker;
            defenderId = defender;
            ticksRemaining = ticks;
            defenderPromptTick = now;
            attackerPromptTick = now;
            // The seed mixes the attacker id with the clock, so repeated duels by the same
            // attacker get different sequences.
            java.util.Random random = new java.util.Random(attacker.getLeastSignificantBits() ^ System.nanoTime());
            // Key sequence in 0..2 where consecutive keys never repeat
            sequence[0] = random.nextInt(3);
            // Adding 1 or 2 modulo 3 always lands on a different key. For example, a previous key
            // of 2 plus 1 gives 0, and plus 2 gives 1.
            for (int i = 1; i < sequence.length; i++)
                sequence[i] = (sequence[i - 1] + 1 + random.nextInt(2)) % 3;
        }
    }
    /**
     * Cooldowns are in server ticks. Success uses a fixed 500, while the failure value goes
     * through CooldownScale.
     */
    private static final int SUCCESS_COOLDOWN_TICKS = 500;
    private static final int FAIL_COOLDOWN_TICKS = CooldownScale.of(360);

    /**
     * tryUse checks this, but forceActivate does not.
     */
    public static boolean isAuthorized(ServerPlayer player) {
        return AbilityPermissions.isAuthorized(player, "kunigami");
    }

    private static final double USE_RANGE = 3.5;
    /**
     * Length of a duel, and also of the movement lock and tackle immunity granted to both players
     * at its start.
     */
    private static final int QTE_WINDOW_TICKS = 80;
    private static final int ANKLE_BREAK_TICKS = 40;
    private static final int FAIL_IFRAME_TICKS = 20;
    private static final int FAIL_ENDLAG_TICKS = 10;
    private static final double FAIL_PUSHBACK = 0.35;
    private static final int WINNER_BALL_IMMUNITY_TICKS = 30;
    private static final int POST_RESOLVE_ABILITY_LOCK_TICKS = 20;
    /**
     * Post-duel lock ticks per player. resolve sets it for the winner and the loser, and
     * tickAbilityLock counts it down once per server tick.
     */
    private static final Map<java.util.UUID, Integer> ABILITY_LOCK = new HashMap<>();

    public static boolean isAbilityLocked(java.util.UUID id) {
        return ABILITY_LOCK.getOrDefault(id, 0) > 0;
    }

    private static final Map<java.util.UUID, Integer> COOLDOWNS = new HashMap<>();
    /**
     * One duel per attacker id. It is added and removed together with the PARTICIPANT_TO_ATTACKER
     * entries of both its players.
     */
    private static final Map<java.util.UUID, Confronto> ACTIVE = new HashMap<>();
    /**
     * Maps the attacker and the defender to the attacker's id, so either side can find the duel in
     * ACTIVE.
     */
    private static final Map<java.util.UUID, java.util.UUID> PARTICIPANT_TO_ATTACKER = new HashMap<>();

    /**
     * Entries are removed once they reach 0, so a missing entry also reads as ready.
     */
    public static int getCooldownTicks(java.util.UUID playerId) {
        return COOLDOWNS.getOrDefault(playerId, 0);
    }

    public static boolean isParticipant(java.util.UUID playerId) {
        return PARTICIPANT_TO_ATTACKER.containsKey(playerId);
    }

    /**
     * Ignores players not in a duel, keys outside 0..2 and players that fail the status checks. A
     * press less than 2 ticks after the side's last accepted press is dropped before anything is
     * recorded. Otherwise feedback is 2 for a fast correct key, 1 for a slow one and 3 for a wrong
     * key. A wrong key neither advances nor resets progress, but it still restarts the debounce.
     */
    public static void registerMash(ServerPlayer player, int key) {
        java.util.UUID attackerId = PARTICIPANT_TO_ATTACKER.get(player.m_20148_());
        if (attackerId == null) return;
        Confronto c = ACTIVE.get(attackerId);
        if (c == null) return;
        if (!player.m_6084_() || player.m_5833_() || key < 0 || key > 2) return;

        long now = player.m_9236_().m_46467_();
        int feedback;
        // Anyone mapped to this duel who is not the attacker is the defender.
        if (player.m_20148_().equals(c.attackerId)) {
            if (c.attackerInputTick != Long.MIN_VALUE && now - c.attackerInputTick < 2)
                return;
            c.attackerInputTick = now;
            boolean correct = key == c.sequence[c.attackerMashes % c.sequence.length];
            // Example: with a prompt tick of 100, a correct key at 105 gives 2, and one at 110
            // gives 1.
            feedback = correct ? (now - c.attackerPromptTick <= 6 ? 2 : 1) : 3;
            if (correct) {
                c.attackerMashes++;
                c.attackerPromptTick = now;
            }
        } else {
            if (c.defenderInputTick != Long.MIN_VALUE && now - c.defenderInputTick < 2)
                return;
            c.defenderInputTick = now;
            boolean correct = key == c.sequence[c.defenderMashes % c.sequence.length];
            feedback = correct ? (now - c.defenderPromptTick <= 6 ? 2 : 1) : 3;
            if (correct) {
                c.defenderMashes++;
                c.defenderPromptTick = now;
            }
        }
        // Both clients are refreshed after every accepted press, and only the presser sees the
        // feedback.
        syncPrompt(c, player.m_20194_(), player.m_20148_(), feedback, key);
    }

    private static void syncPrompt(Confronto c, MinecraftServer server) {
        syncPrompt(c, server, null, 0, -1);
    }

    /**
     * Sends each online participant its own view: the remaining ticks, its next key, its own count
     * then the opponent's, feedback only if it was the actor, and the pressed key. The short
     * overload names no actor, so both players get feedback 0 and pressedKey -1.
     */
    private static void syncPrompt(Confronto c, MinecraftServer server, java.util.UUID actedPlayer, int feedback,
            int pressedKey) {
        if (server == null)
            return;
        ServerPlayer a = server.m_6846_().m_11259_(c.attackerId);
        ServerPlayer d = server.m_6846_().m_11259_(c.defenderId);
        if (a != null)
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> a),
                    new ConfrontoHeroicoQtePacket(
                            c.ticksRemaining,
                            c.sequence[c.attackerMashes % c.sequence.length],
                            c.attackerMashes,
                            c.defenderMashes,
                            c.attackerId.equals(actedPlayer) ? feedback : 0,
                            pressedKey));
        if (d != null)
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> d),
                    new ConfrontoHeroicoQtePacket(
                            c.ticksRemaining,
                            c.sequence[c.defenderMashes % c.sequence.length],
                            c.defenderMashes,
                            c.attackerMashes,
                            c.defenderId.equals(actedPlayer) ? feedback : 0,
                            pressedKey));
    }

    /**
     * Returns silently while the caller is on cooldown or already dueling. Only a missing
     * authorization or having no opponent produces a message. Once the duel is stored, both
     * players count as participants, which keeps them out of other duels.
     */
    public static void tryUse(ServerPlayer player) {
        if (!isAuthorized(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("Você não tem essa habilidade.")), true);
            return;
        }
        java.util.UUID id = player.m_20148_();
        if (getCooldownTicks(id) > 0 || isParticipant(id))
            return;
        ServerPlayer target = findNearestEnemy(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_(Lang.tr("Precisa estar perto de um adversário.")), true);
            return;
        }
        java.util.UUID targetId = target.m_20148_();
        Confronto confronto = new Confronto(id, targetId, QTE_WINDOW_TICKS, player.m_9236_().m_46467_());
        ACTIVE.put(id, confronto);
        PARTICIPANT_TO_ATTACKER.put(id, id);
        PARTICIPANT_TO_ATTACKER.put(targetId, id);
        AbilityMovementLock.lock(player, QTE_WINDOW_TICKS);
        AbilityMovementLock.lock(target, QTE_WINDOW_TICKS);
        BallPossessionManager.grantTackleImmunity(id, QTE_WINDOW_TICKS);
        BallPossessionManager.grantTackleImmunity(targetId, QTE_WINDOW_TICKS);
        syncPrompt(confronto, player.m_20194_());
        AbilityLoadout.recordActivation(player, AbilityLoadout.AbilityId.CONFRONTO_HEROICO);
        for (ServerPlayer participant : List.of(player, target)) {
            PlayerAnims.playFullBody(participant, PlayerAnims.id("confronto_heroico"), 30);
        }
        spawnImpactBurst(player, target);
        spawnRingPulse(player, target);
    }

    /**
     * Starts a duel against the nearest enemy and resolves it at once, with no authorization or
     * cooldown check. Any duel the caller was already in is aborted first. The preset 1-to-0 score
     * makes the caller win, so resolve moves the target's ball to the caller and applies the
     * success cooldown.
     */
    public static void forceActivate(ServerPlayer player) {
        ServerPlayer target = findNearestEnemy(player);
        if (target == null)
            return;
        java.util.UUID id = player.m_20148_();
        java.util.UUID previous = PARTICIPANT_TO_ATTACKER.get(id);
        if (previous != null && ACTIVE.containsKey(previous))
            abort(ACTIVE.get(previous), player.m_20194_());
        Confronto confronto = new Confronto(id, target.m_20148_(), 1, player.m_9236_().m_46467_());
        confronto.attackerMashes = 1;
        ACTIVE.put(id, confronto);
        PARTICIPANT_TO_ATTACKER.put(id, id);
        PARTICIPANT_TO_ATTACKER.put(target.m_20148_(), id);
        resolve(confronto, ServerLifecycleHooks.getCurrentServer());
    }

    /**
     * Searches the caller's box grown by 3.5 blocks. It then keeps only players within 3.5 blocks
     * by squared distance (12.25), which drops candidates in the box corners. Candidates must also
     * pass the status, m_142582_ and team checks and must not already be in a duel. The closest
     * wins, or null is returned when none qualifies.
     */
    private static ServerPlayer findNearestEnemy(ServerPlayer player) {
        AABB box = player.m_20191_().m_82400_(USE_RANGE);
        ServerPlayer best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (Entity entity : player.m_9236_().m_6249_(player, box, e -> e instanceof ServerPlayer)) {
            ServerPlayer candidate = (ServerPlayer) entity;
            if (!candidate.m_6084_() || candidate.m_5833_() || isParticipant(candidate.m_20148_()))
                continue;
            if (player.m_20280_(candidate) > USE_RANGE * USE_RANGE)
                continue;
            if (!player.m_142582_(candidate))
                continue;
            if (TeamManager.isSameTeam(player, candidate))
                continue;
            double distSqr = player.m_20280_(candidate);
            if (distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * The ring pulse repeats on multiples of 20 remaining ticks. An 80-tick duel pulses at 60, 40
     * and 20, on top of the pulse at start.
     */
    private static final int RING_INTERVAL_TICKS = 20;

    private static void spawnImpactBurst(ServerPlayer a, ServerPlayer b) {
        if (!(a.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl))
            return;
        // Midpoint of the two positions, computed as (a + b) * 0.5.
        Vec3 mid = a.m_20182_().m_82549_(b.m_20182_()).m_82490_(0.5);
        sl.m_8767_(com.zenrolio.bluelocksoccer.registry.ModParticles.KUNIGAMI_ORANGE.get(),
                mid.f_82479_, mid.f_82480_ + 0.9, mid.f_82481_, 6, 0.5, 0.5, 0.5, 0.06);
        sl.m_5594_(null, a.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    private static void spawnRingPulse(ServerPlayer a, ServerPlayer b) {
        if (!(a.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl))
            return;
        Vec3 mid = a.m_20182_().m_82549_(b.m_20182_()).m_82490_(0.5);
        Fx.shockwave(sl, mid.f_82479_, mid.f_82480_, mid.f_82481_, 0xFF8C1A, 0.5f, 1.25f, 12);
    }

    /**
     * Clears the duel from both maps first, so the players are freed even if either is offline.
     * The attacker needs strictly more correct presses to win, so a tie such as 5 to 5 goes to the
     * defender.
     */
    private static void resolve(Confronto c, MinecraftServer server) {
        ACTIVE.remove(c.attackerId);
        PARTICIPANT_TO_ATTACKER.remove(c.attackerId);
        PARTICIPANT_TO_ATTACKER.remove(c.defenderId);
        ServerPlayer attacker = server != null ? server.m_6846_().m_11259_(c.attackerId) : null;
        ServerPlayer defender = server != null ? server.m_6846_().m_11259_(c.defenderId) : null;
        for (ServerPlayer participant : new ServerPlayer[] { attacker, defender }) {
            if (participant != null) {
                AbilityMovementLock.unlock(participant);
                PlayerAnims.stop(participant, PlayerAnims.id("confronto_heroico"));
            }
        }
        boolean attackerWins = c.attackerMashes > c.defenderMashes;
        if (attacker != null) {
            // Only the attacker receives a cooldown here, and only when online at resolve.
            COOLDOWNS.put(c.attackerId, attackerWins ? SUCCESS_COOLDOWN_TICKS : FAIL_COOLDOWN_TICKS);
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> attacker),
                    new ConfrontoHeroicoQtePacket(0));
        }
        if (defender != null) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> defender),
                    new ConfrontoHeroicoQtePacket(0));
        }

        ServerPlayer winner = attackerWins ? attacker : defender;
        ServerPlayer loser = attackerWins ? defender : attacker;
        // The loser is pushed along the reversed loser.m_20154_() vector at 0.35 horizontally with
        // a 0.05 lift. It then gets 20 ticks of tackle immunity, a 10-tick movement lock and the
        // 20-tick ability lock.
        if (loser != null) {
            AnkleBreak.apply(winner, loser, ANKLE_BREAK_TICKS);
            Vec3 back = loser.m_20154_().m_82548_();
            loser.m_5997_(
                    back.f_82479_ * FAIL_PUSHBACK,
                    0.05,
                    back.f_82481_ * FAIL_PUSHBACK);
            BallPossessionManager.grantTackleImmunity(loser.m_20148_(), FAIL_IFRAME_TICKS);
            AbilityMovementLock.lock(loser, FAIL_ENDLAG_TICKS);
            ABILITY_LOCK.put(loser.m_20148_(), POST_RESOLVE_ABILITY_LOCK_TICKS);
            loser.m_5661_(Component.m_237113_(Lang.tr("§cConfronto Heroico perdido...")), true);
        }
        if (winner != null) {
            if (loser != null) {
                // A ball held by the loser is force-claimed for the winner and placed 0.1 above
                // the winner's position. The winner's ball, whether taken or already held, is then
                // protected for 30 ticks.
                SoccerBallEntity loserBall = BallPossessionManager.getControlledBall(loser.m_20148_());
                if (loserBall != null) {
                    BallPossessionManager.forceClaim(winner, loserBall);
                    loserBall.m_6027_(winner.m_20185_(), winner.m_20186_() + 0.1, winner.m_20189_());
                }
            }
            SoccerBallEntity winnerBall = BallPossessionManager.getControlledBall(winner.m_20148_());
            if (winnerBall != null) {
                winnerBall.protectPossession(winner, WINNER_BALL_IMMUNITY_TICKS);
            }
            BallPossessionManager.grantTackleImmunity(winner.m_20148_(), WINNER_BALL_IMMUNITY_TICKS);
            ABILITY_LOCK.put(winner.m_20148_(), POST_RESOLVE_ABILITY_LOCK_TICKS);
            if (winner.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.m_8767_(com.zenrolio.bluelocksoccer.registry.ModParticles.KUNIGAMI_ORANGE.get(),
                        winner.m_20185_(), winner.m_20186_() + 0.8, winner.m_20189_(), 7,
                        0.4, 0.4, 0.4, 0.04);
                sl.m_5594_(null, winner.m_20183_(), net.minecraft.sounds.SoundEvents.f_12316_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.7f);
            }
            winner.m_5661_(Component.m_237113_(Lang.tr("§6Confronto Heroico vencido!")), true);
        }
    }

    /**
     * Runs only in the END phase. Duels are processed before cooldowns, so a cooldown set by
     * resolve or abort is already decremented in the same tick: 500 becomes 499.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        tickActiveConfrontos(server);
        tickCooldowns(server);
        tickAbilityLock();
    }

    private static void tickAbilityLock() {
        if (ABILITY_LOCK.isEmpty())
            return;
        // Every lock is decremented before expired ones are dropped, so a lock of 20 is removed on
        // its 20th tick.
        ABILITY_LOCK.replaceAll((id, remaining) -> remaining - 1);
        ABILITY_LOCK.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    private static void tickActiveConfrontos(MinecraftServer server) {
        if (ACTIVE.isEmpty())
            return;

        // Finished and invalid duels are gathered first and handled after the loop, because
        // resolve and abort remove entries from ACTIVE while its values are being iterated.
        List<Confronto> done = new ArrayList<>();
        List<Confronto> invalid = new ArrayList<>();

        for (Confronto c : ACTIVE.values()) {
            ServerPlayer attacker = server == null ? null : server.m_6846_().m_11259_(c.attackerId);
            ServerPlayer defender = server == null ? null : server.m_6846_().m_11259_(c.defenderId);
            // A duel is invalid when either player is offline, fails the status checks or is in
            // another level. It is also invalid when the players are more than 8 blocks apart,
            // which is 64 as a squared distance.
            if (attacker == null || defender == null
                    || !attacker.m_6084_() || !defender.m_6084_()
                    || attacker.m_5833_() || defender.m_5833_()
                    || attacker.m_9236_() != defender.m_9236_()
                    || attacker.m_20280_(defender) > 64.0) {
                invalid.add(c);
                continue;
            }
            // Counts down only for valid duels, so an 80-tick window resolves on the 80th tick
            // after it starts.
            c.ticksRemaining--;
            if (c.ticksRemaining <= 0) {
                done.add(c);
            } else if (server != null && c.ticksRemaining % RING_INTERVAL_TICKS == 0) {
                ServerPlayer a = server.m_6846_().m_11259_(c.attackerId);
                ServerPlayer d = server.m_6846_().m_11259_(c.defenderId);
                if (a != null && d != null)
                    spawnRingPulse(a, d);
            }
        }

        for (Confronto c : done)
            resolve(c, server);
        for (Confronto c : invalid)
            abort(c, server);
    }

    /**
     * Unlike resolve, abort picks no winner and moves no ball. The attacker still gets the fail
     * cooldown even when offline, and the defender gets none.
     */
    private static void abort(Confronto c, MinecraftServer server) {
        ACTIVE.remove(c.attackerId);
        COOLDOWNS.put(c.attackerId, FAIL_COOLDOWN_TICKS);
        for (java.util.UUID id : List.of(c.attackerId, c.defenderId)) {
            PARTICIPANT_TO_ATTACKER.remove(id);
            ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(id);
            if (p != null) {
                AbilityMovementLock.unlock(p);
                PlayerAnims.stop(p, PlayerAnims.id("confronto_heroico"));
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                        new ConfrontoHeroicoQtePacket(0));
            }
        }
    }

    /**
     * A participant changing dimension aborts its duel immediately, without waiting for the tick's
     * level check.
     */
    @SubscribeEvent
    public static void dimension(
            net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e) {
        java.util.UUID attacker = PARTICIPANT_TO_ATTACKER.get(e.getEntity().m_20148_());
        if (attacker != null && ACTIVE.containsKey(attacker))
            abort(ACTIVE.get(attacker), e.getEntity().m_20194_());
    }

    /**
     * All duel, lock and cooldown state lives in static maps, so it is cleared here to keep it
     * from carrying over into the next server run in the same process.
     */
    @SubscribeEvent
    public static void stopped(net.minecraftforge.event.server.ServerStoppedEvent e) {
        ACTIVE.clear();
        PARTICIPANT_TO_ATTACKER.clear();
        ABILITY_LOCK.clear();
        COOLDOWNS.clear();
    }

    /**
     * Decrements every cooldown, then syncs the remaining value to online players on multiples of
     * 5, and finally removes finished entries. A cooldown of 500 syncs at 495, 490 and so on down
     * to 0. Because 0 % 5 == 0, the final 0 is sent before the entry is removed.
     */
    private static void tickCooldowns(MinecraftServer server) {
        if (COOLDOWNS.isEmpty())
            return;
        COOLDOWNS.replaceAll((id, remaining) -> remaining - 1);

        if (server != null) {
            for (Map.Entry<java.util.UUID, Integer> entry : COOLDOWNS.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null && entry.getValue() % 5 == 0) {
                    final int value = Math.max(entry.getValue(), 0);
                    ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new AbilityCooldownSyncPacket("confronto_heroico", value));
                }
            }
        }

        COOLDOWNS.entrySet().removeIf(e -> e.getValue() <= 0);
    }
}
