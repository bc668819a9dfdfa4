/*
 * Maps each ability identifier to the class that tracks its per-player cooldown, and reports what
 * share of a player's loaded slots are cooling down. Single-ability classes are queried by player
 * id alone. Shared kits such as RosterAbilityKit, NeoKit and the awakening groups also receive the
 * ability, so one class can answer for many identifiers. getCooldownFraction loops over the three
 * loadout slots and calls getCooldownTicks for each filled one.
 */
package com.zenrolio.bluelocksoccer.ability;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class AbilityCooldownLookup {
    /**
     * Returns whatever the owning class reports for this player. getCooldownFraction treats any
     * value above zero as cooling down.
     */
    public static int getCooldownTicks(AbilityLoadout.AbilityId ability, UUID playerId) {
        // The switch expression has no default, so it must name every AbilityId constant. Adding a
        // new constant causes a compile error until it gets a case here, and a null ability throws
        // NullPointerException.
        return switch (ability) {
            case RIGHT_SHOT -> RightShotAbility.getCooldownTicks(playerId);
            case GIRO_MAGICO -> GiroMagicoAbility.getCooldownTicks(playerId);
            case PREDATOR_BREAK -> PredatorBreakAbility.getCooldownTicks(playerId);
            case DEVOUR -> DevourAbility.getCooldownTicks(playerId);
            case DRIBLE_CORTE -> DribleCorteAbility.getCooldownTicks(playerId);
            case KINGSHOT -> KingshotAbility.getCooldownTicks(playerId);
            case OFF_BALL_MOVEMENT -> OffTheBallMovementAbility.getCooldownTicks(playerId);
            case DIRECT_SHOT -> DirectShotAbility.getCooldownTicks(playerId);
            case MOVE_IT -> MoveItAbility.getCooldownTicks(playerId);
            case ZOMBIE_DRIBBLE -> ZombieDribbleAbility.getCooldownTicks(playerId);
            case ZOMBIE_STEAL -> ZombieStealAbility.getCooldownTicks(playerId);
            case YO_MICHAEL -> YoMichaelAbility.getCooldownTicks(playerId);
            case PRESSING_TRAP -> PressingTrapAbility.getCooldownTicks(playerId);
            case PERFECT_PIVOT -> PerfectPivotAbility.getCooldownTicks(playerId);
            case CLINICAL_FINISH -> ClinicalFinishAbility.getCooldownTicks(playerId);
            case CALCULATED_PASS -> CalculatedPassAbility.getCooldownTicks(playerId);
            case PERFECT_SHOT -> PerfectShotAbility.getCooldownTicks(playerId);
            case NEVER_COME_PASS_ME -> NeverComePassMeAbility.getCooldownTicks(playerId);
            case TWO_STAGE -> TwoStageAbility.getCooldownTicks(playerId);
            case AIR_CONTROL -> AirControlAbility.getCooldownTicks(playerId);
            case AIR_SHOT -> AirShotAbility.getCooldownTicks(playerId);
            case RADAR_DE_LADRAO -> RadarDeLadraoAbility.getCooldownTicks(playerId);
            case DESVIO_DE_VENENO -> DesvioDeVenenoAbility.getCooldownTicks(playerId);
            case AGARRAO_DA_SERPENTE -> AgarraoDaSerpenteAbility.getCooldownTicks(playerId);
            case SALTO_DO_MONSTRO -> SaltoDoMonstroAbility.getCooldownTicks(playerId);
            case STEP_OVERS -> StepOversAbility.getCooldownTicks(playerId);
            case MONSTER_COUNTER -> MonsterCounterAbility.getCooldownTicks(playerId);
            case INSTINTO_DE_HEROI -> InstintoDeHeroiAbility.getCooldownTicks(playerId);
            case TIRO_DE_CANHOTO -> TiroDeCanhotoAbility.getCooldownTicks(playerId);
            case CONFRONTO_HEROICO -> ConfrontoHeroicoAbility.getCooldownTicks(playerId);
            case CORTE_MACH -> CorteMachAbility.getCooldownTicks(playerId);
            case DRIBLE_ININTERRUPTO -> DribleIninterruptoAbility.getCooldownTicks(playerId);
            case BLITZ -> BlitzAbility.getCooldownTicks(playerId);
            case DRAGON_VOLLEY -> DragonVolleyAbility.getCooldownTicks(playerId);
            case PREDATOR_RUSH -> PredatorRushAbility.getCooldownTicks(playerId);
            case DEMON_FINISH -> DemonFinishAbility.getCooldownTicks(playerId);
            case PERFECT_COPY -> PerfectCopyAbility.getCooldownTicks(playerId);
            case ELEGANT_CONTROL -> ElegantControlAbility.getCooldownTicks(playerId);
            case PRECISION_PASS -> PrecisionPassAbility.getCooldownTicks(playerId);
            case CROW_PRESS -> CrowPressAbility.getCooldownTicks(playerId);
            case BALL_HUNTER -> BallHunterAbility.getCooldownTicks(playerId);
            case SPATIAL_CONTROL -> SpatialControlAbility.getCooldownTicks(playerId);
            case MAGIC_DRIBBLE -> MagicDribbleAbility.getCooldownTicks(playerId);
            case MAGIC_PASS -> MagicPassAbility.getCooldownTicks(playerId);
            case SHIELD_FLICK -> ShieldFlickAbility.getCooldownTicks(playerId);
            // Every identifier in this group passes the ability along with the player id, because
            // one RosterAbilityKit method answers for all of them.
            case KAISER_IMPACT, KAISER_VOLLEY, EMPERORS_PATH, SHADOW_STEP, STEALTHY_STEPS, SHURIKEN_SHOT,
                BALANCE_BREAK, YIN_YANG_PASS, BACKSPIN, CHILLING_PASS, GAME_VISION, PERSONALIZED_SHOT,
                ORBITAL_RUN, ONE_TWO_RELAY, MOON_PASS, EXPLOSIVE_START, STRAIGHT_LINE,
                BURST_SHOT, LOCKDOWN_MARK, BODY_CHECK, RELENTLESS_PRESS, MUSCLE_BURST,
                PANIC_DRIVE, OVERWHELMING_PRESS, KILLER_PASS, THREADED_VISION,
                LAZY_GENIUS, BEAR_REFLEX, ACROBAT_SAVE, WILD_CLEARANCE, GODSPEED,
                LIGHTNING_CUT, ACCELERATED_SHOT, ROYAL_CHARGE, PERFECT_BODY, POWER_DRIVE,
                PERFECT_PLAY, TWO_FOOT_FINISH, WORLD_CLASS_CONTROL, SAMBA_DRIBBLE,
                ELASTIC_PASS, SAMBA_SHOT, STREET_DRIBBLE, GYRO_SHOT, ONE_ON_ONE_BURST,
                GEAR_PASS, GEAR_LOCK, GEAR_DRIVE, WATCHTOWER,
                NIKO_HEADER, NIKO_BODY_BLOCK -> RosterAbilityKit.getCooldownTicks(ability, playerId);
            case RIN_CENTER_OF_GRAVITY, RIN_CRASH_SHOT, RIN_KILL ->
                RinAwakening.getCooldownTicks(ability, playerId);
            // Membership in this list, not the name prefix, decides which class answers. For
            // example, NEL_DEMON_KING goes to FlowAwakenings while NEL_NEO_DIRECT_SHOT goes to
            // NelAbilities.
            case NEL_DEMON_KING, NEL_EFFORTLESS_MIRACLE, KUNIGAMI_JOKER_SHOT,
                NEL_RIN_NO_FEAR, BN_GINGA_MONSTER, RN_CHAMELEON_DEFENSE,
                CN_RED_PANTHER, YN_GYRO_DRIVE, BRN_LION_SHOT,
                IG_GENIUS_MALICIA, HN_HARD_FREEZE -> FlowAwakenings.getCooldownTicks(ability, playerId);
            case NR_ANNIHILATION, NR_OCCLUSION_BREAK, NR_DESTROYER_MODE ->
                NelRinAbilities.getCooldownTicks(ability, playerId);
            // Most BN_, RN_, CN_, YN_, BRN_, IG_ and HN_ identifiers route to NeoKit, but the flow
            // awakenings listed above with the same prefixes do not.
            case BN_ROULETTE, BN_STINGER_SHOT, BN_HEEL_CENTER, RN_COPY, RN_CAMOUFLAGE,
                RN_CROSS_ELASTICO, CN_SPEEDSTER, CN_PARKOUR_SHOT, CN_PANTHER_ILLUSION,
                YN_LABOBA, YN_LAST_VISION, YN_GOAL_IN_TIME, BRN_STEALTH_KILL,
                BRN_TYRANT_PATH, BRN_DOUBLE_NUTMEG, KU_SHARK_STEAL, KU_BAIT_DRIBBLE,
                KU_PLANETARY_HOTLINE, IG_MALICIA, IG_MONK_PASS, IG_DHARMA_CHAINS,
                HN_COLD_LOGIC, HN_BELOW_ZERO, HN_NO_LOOK, AR_SILK_LEGS,
                AR_SKY_HEADER, AR_FASHIONABLE_TURN ->
                NeoKit.getCooldownTicks(ability, playerId);
            case KW_DARK_HORSE, KW_FALLEN_HERO, KW_KNUCKLE_BALL ->
                KunigamiWildAbilities.getCooldownTicks(ability, playerId);
            case NEL_NEO_DIRECT_SHOT, NEL_META_BURST, NEL_TWO_GUN_VOLLEY,
                NEL_NAGI_TRAP, NEL_FIVE_SHOT_REVOLVER, NEL_ROULETTE_VOLLEY ->
                NelAbilities.getCooldownTicks(ability, playerId);
        };
    }

    /**
     * Yields a value from 0.0 to 1.0. For example, two filled slots with one of them cooling down
     * give 1 / 2 = 0.5.
     */
    public static double getCooldownFraction(ServerPlayer player) {
        int onCooldown = 0;
        int total = 0;
        // Only slots 0, 1 and 2 are checked, so at most three abilities count toward the total.
        for (int slot = 0; slot < 3; slot++) {
            AbilityLoadout.AbilityId ability = AbilityLoadout.getSlot(player, slot);
            // Empty slots are skipped entirely, so they neither raise the total nor count as
            // ready.
            if (ability == null) {
                continue;
            }
            // Because only filled slots are counted, a player with one ability on cooldown and two
            // empty slots reports 1.0.
            total++;
            // Each filled slot triggers a fresh lookup through the switch above, keyed by the
            // player's m_20148_ value.
            if (getCooldownTicks(ability, player.m_20148_()) > 0) {
                onCooldown++;
            }
        }
        // When every slot is empty the total stays zero, and 0.0 is returned instead of dividing
        // by zero.
        return total == 0 ? 0.0 : (double) onCooldown / (double) total;
    }
}
