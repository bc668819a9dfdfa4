/*
 * Runs a player's basic kick with the ball, or a keeper's throw, and the kick wind-up pose.
 * chargePose adds or removes the player's UUID in the shared CHARGING set, which isCharging reads
 * and clearCharging empties. kick runs a chain of guard checks and picks the player's controlled
 * ball, or else the nearest kickable loose ball. It then either hands off to the Natural Impact
 * delayed kick or books an AbilityTimeline contact step. That step re-checks reach, strikes or
 * curves the ball, and releases possession.
 */
package com.zenrolio.bluelocksoccer.gameplay;

import com.zenrolio.bluelocksoccer.ability.AbilityActionGuard;
import com.zenrolio.bluelocksoccer.anim.PlayerAnims;
import com.zenrolio.bluelocksoccer.cards.ZoneRules;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Chute básico para qualquer jogador com a bola.
 */
public final class BasicBallActions {

    private BasicBallActions() {}

    /** Reach base do chute. */
    private static final double KICK_REACH = 3.0D;

    /** Quem está preparando o chute (animação de carga). */
    private static final Set<UUID> CHARGING = new HashSet<>();

    /**
     * True only while the UUID is in CHARGING, which chargePose and clearCharging maintain.
     */
    public static boolean isCharging(ServerPlayer p) { return CHARGING.contains(p.m_20148_()); }

    /**
     * Works by UUID alone, so it needs no online player; removing an absent id does nothing.
     */
    public static void clearCharging(UUID id) { CHARGING.remove(id); }

    /** Pose de preparo do chute. Sem custo de stamina/cooldown aqui. */
    public static void chargePose(ServerPlayer player, boolean charging) {
        ResourceLocation windup = PlayerAnims.id("kick_windup");
        // The set is updated before the guard checks below, so a blocked player is still marked as
        // charging even though no wind-up animation plays.
        if (charging) {
            CHARGING.add(player.m_20148_());
        } else {
            CHARGING.remove(player.m_20148_());
        }
        // Releasing stops the wind-up even if the guards had kept it from playing.
        if (!charging) {
            // Solta o botão: para a animação.
            PlayerAnims.stop(player, windup);
            return;
        }
        if (!AbilityActionGuard.canUseBasicAction(player) || SlidingTackle.isActive(player)) return;
        if (ZoneRules.keeperHands(player) && BallPossessionManager.isDominating(player)) return; // goleiro com a bola na mão não prepara chute
        PlayerAnims.play(player, windup, 1F, 3, 2, 10, false);
    }

    /**
     * Side 0 means the curve path is never taken, so this always makes a straight kick or a keeper
     * throw.
     */
    public static boolean kick(ServerPlayer player, float force) {
        // Chute reto.
        return kick(player, force, 0);
    }

    /** side: lado do efeito; 0 = reto. */
    public static boolean kick(ServerPlayer player, float force, int side) {
        // Rejects NaN and infinite force first, because force is multiplied straight into the kick
        // strength.
        if (!Float.isFinite(force)) return false;
        // Each guard from here to the busy checks returns false before any state changes.
        if (!AbilityActionGuard.canUseBasicAction(player) || SlidingTackle.isActive(player)) return false;
        if (com.zenrolio.bluelocksoccer.cards.CardSkills.isLeaping(player)) return false;
        if (com.zenrolio.bluelocksoccer.ability.ControlTrait.isGoalVolleying(player.m_20148_())) return false;
        if (com.zenrolio.bluelocksoccer.ability.NelAbilities.isBusy(player.m_20148_())) return false;
        if (com.zenrolio.bluelocksoccer.ability.FlowAwakenings.isBusy(player.m_20148_())) return false;
        if (com.zenrolio.bluelocksoccer.ability.NelRinAbilities.isBusy(player.m_20148_())) return false;
        if (com.zenrolio.bluelocksoccer.ability.NeoKit.isBusy(player.m_20148_())) return false;
        // Alcance de toque soma o bônus das cartas.
        double reach = KICK_REACH + com.zenrolio.bluelocksoccer.cards.CardEffects.reachBonus(player);
        // Bola controlada primeiro, senão a bola solta chutável mais próxima.
        SoccerBallEntity controlled = BallPossessionManager.getControlledBall(player.m_20148_());
        // A controlled ball wins over a loose one; whether the picked ball can be touched is left
        // to canTouch.
        SoccerBallEntity ball = controlled != null
                ? controlled
                : BallPossessionManager.findKickableLooseBall(player, reach);
        // Reach is checked now and again at contact time, since the player or ball can move during
        // the animation delay.
        if (!AbilityActionGuard.canTouch(player, ball, reach)) return false;

        // Goleiro com as mãos lança a bola em vez de chutar.
        final boolean keeper = ZoneRules.keeperHands(player);
        // Natural Impact agenda um chute atrasado no lugar do normal.
        if (!keeper
                && com.zenrolio.bluelocksoccer.ability.NaturalImpactTrait.isEquipped(player)) {
            // Keepers never take this branch; it returns true at once and skips the force, curve,
            // animation and release steps below.
            com.zenrolio.bluelocksoccer.ability.NaturalImpactTrait.scheduleDelayedKick(
                    player, ball);
            return true;
        }
        // Chute no ar entra no multiplicador de força das cartas.
        final boolean inAir = !player.m_20096_();
        // Example: force 2.0 with a Predator Eye bonus of 1.0 and cardForce 1.5 gives a strike of
        // 3.0. A keeper always gets cardForce 1.0.
        float cardForce = keeper ? 1.0F
                : com.zenrolio.bluelocksoccer.cards.CardEffects.kickForceMultiplier(player, controlled != null, inAir);
        // Efeito lateral só no chute normal, com Curvable e com lado informado.
        final boolean curve = !keeper && side != 0
                && com.zenrolio.bluelocksoccer.cards.CardData.has(player,
                        com.zenrolio.bluelocksoccer.cards.Card.CURVABLE);
        String anim = keeper ? "keeper_throw" : "base_kick";
        // Contact comes after 5 ticks for a keeper; for others, card effects derive it from a base
        // of 4.
        int contact = keeper ? 5 : com.zenrolio.bluelocksoccer.cards.CardEffects.kickContactTicks(player, 4);

        // Returns what AbilityTimeline.at returns; the first lambda repeats the reach check and
        // the second runs the strike.
        return com.zenrolio.bluelocksoccer.ability.AbilityTimeline.at(player, anim, contact,
                () -> AbilityActionGuard.canTouch(player, ball, reach), () -> {
                    // Order of priority is a Curvable kick with a side, then the Riptider curve,
                    // then a straight kick. The Riptider side is read at contact time, while
                    // curve, cardForce and inAir are fixed when kick is called.
                    if (curve) {
                        ball.curveKickWithDirection(player,
                                force * com.zenrolio.bluelocksoccer.ability.PredatorEyeTrait.getForceBonus(player)
                                        * cardForce,
                                side, com.zenrolio.bluelocksoccer.registry.ModParticles.RIGHT_SHOT_SPARK.get(),
                                false);
                    } else if (!keeper
                            && com.zenrolio.bluelocksoccer.ability.NaturalRiptiderAbility.isEquipped(
                                    player)
                            && com.zenrolio.bluelocksoccer.ability.TraitSelectionSystem
                                    .isRiptiderCurveEnabled(player)) {
                        ball.curveKickWithDirection(player,
                                force * com.zenrolio.bluelocksoccer.ability.PredatorEyeTrait.getForceBonus(player)
                                        * cardForce,
                                com.zenrolio.bluelocksoccer.ability.NaturalRiptiderAbility.getCurrentSide(
                                        player),
                                com.zenrolio.bluelocksoccer.registry.ModParticles.RIGHT_SHOT_SPARK.get(),
                                false);
                    } else {
                        ball.kick(player, force
                                * com.zenrolio.bluelocksoccer.ability.PredatorEyeTrait.getForceBonus(player)
                                * cardForce);
                    }
                    // Possession is released after every branch, the keeper throw included.
                    BallPossessionManager.releaseBall(player);
                    // Keepers skip afterKick, just as they skip the card force multiplier.
                    if (!keeper) {
                        com.zenrolio.bluelocksoccer.cards.CardEffects.afterKick(player, ball, inAir);
                    }
                });
    }
}
