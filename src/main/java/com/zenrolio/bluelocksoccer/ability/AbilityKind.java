/*
 * Maps an ability id or a card to one of five kinds, so callers can gate abilities by the kind of
 * action they stand for. Ability ids are sorted by membership in four fixed EnumSets, checked in
 * the order shot, pass, dribble, steal; an id in none of them is OTHER. Cards are sorted by their
 * CardType plus a few cards named one by one, and that path never yields PASS. The sets are built
 * once when the class loads and are never changed here, so an id's kind is fixed for the life of
 * the program.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.cards.Card;

import java.util.EnumSet;
import java.util.Set;

/**
 * Classifies an ability id or a card into SHOT, PASS, DRIBBLE, STEAL or OTHER so abilities can be
 * restricted by context.
 */
public enum AbilityKind {
    /**
     * OTHER is the fallback for both overloads: an id outside all four sets, or a card that
     * matches none of the type or identity checks, lands here.
     */
    SHOT, PASS, DRIBBLE, STEAL, OTHER;

    /**
     * Shot ids. This set is checked first in of(AbilityId), so an id listed both here and in a
     * later set would classify as SHOT. A new shot ability that is not added here falls through to
     * OTHER.
     */
    private static final Set<AbilityLoadout.AbilityId> SHOTS = EnumSet.of(
        AbilityLoadout.AbilityId.RIGHT_SHOT,
        AbilityLoadout.AbilityId.KINGSHOT,
        AbilityLoadout.AbilityId.DIRECT_SHOT,
        AbilityLoadout.AbilityId.CLINICAL_FINISH,
        AbilityLoadout.AbilityId.PERFECT_SHOT,
        AbilityLoadout.AbilityId.TWO_STAGE,
        AbilityLoadout.AbilityId.AIR_SHOT,
        AbilityLoadout.AbilityId.TIRO_DE_CANHOTO,
        AbilityLoadout.AbilityId.DRAGON_VOLLEY,
        AbilityLoadout.AbilityId.DEMON_FINISH,
        AbilityLoadout.AbilityId.KAISER_IMPACT,
        AbilityLoadout.AbilityId.KAISER_VOLLEY,
        AbilityLoadout.AbilityId.SHURIKEN_SHOT,
        AbilityLoadout.AbilityId.PERSONALIZED_SHOT,
        AbilityLoadout.AbilityId.BURST_SHOT,
        AbilityLoadout.AbilityId.ACCELERATED_SHOT,
        AbilityLoadout.AbilityId.POWER_DRIVE,
        AbilityLoadout.AbilityId.TWO_FOOT_FINISH,
        AbilityLoadout.AbilityId.SAMBA_SHOT,
        AbilityLoadout.AbilityId.GYRO_SHOT,
        AbilityLoadout.AbilityId.GEAR_DRIVE,
        AbilityLoadout.AbilityId.RIN_CRASH_SHOT,
        AbilityLoadout.AbilityId.RIN_KILL,
        AbilityLoadout.AbilityId.NEL_NEO_DIRECT_SHOT,
        AbilityLoadout.AbilityId.NEL_TWO_GUN_VOLLEY,
        AbilityLoadout.AbilityId.NEL_FIVE_SHOT_REVOLVER,
        AbilityLoadout.AbilityId.NEL_ROULETTE_VOLLEY,
        AbilityLoadout.AbilityId.NEL_DEMON_KING,
        AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE,
        AbilityLoadout.AbilityId.KUNIGAMI_JOKER_SHOT,
        AbilityLoadout.AbilityId.KW_FALLEN_HERO,
        AbilityLoadout.AbilityId.KW_KNUCKLE_BALL,
        AbilityLoadout.AbilityId.NR_ANNIHILATION,
        AbilityLoadout.AbilityId.NEL_RIN_NO_FEAR,
        AbilityLoadout.AbilityId.CN_RED_PANTHER,
        AbilityLoadout.AbilityId.YN_GYRO_DRIVE,
        AbilityLoadout.AbilityId.BRN_LION_SHOT,
        AbilityLoadout.AbilityId.BN_STINGER_SHOT,
        AbilityLoadout.AbilityId.CN_PARKOUR_SHOT,
        AbilityLoadout.AbilityId.YN_GOAL_IN_TIME,
        AbilityLoadout.AbilityId.BRN_STEALTH_KILL,
        AbilityLoadout.AbilityId.AR_SKY_HEADER
    );

    /**
     * Pass ids, checked second. The card overload never consults this set and never returns PASS.
     */
    private static final Set<AbilityLoadout.AbilityId> PASSES = EnumSet.of(
        AbilityLoadout.AbilityId.CALCULATED_PASS,
        AbilityLoadout.AbilityId.PRECISION_PASS,
        AbilityLoadout.AbilityId.MAGIC_PASS,
        AbilityLoadout.AbilityId.YIN_YANG_PASS,
        AbilityLoadout.AbilityId.BACKSPIN,
        AbilityLoadout.AbilityId.CHILLING_PASS,
        AbilityLoadout.AbilityId.ONE_TWO_RELAY,
        AbilityLoadout.AbilityId.MOON_PASS,
        AbilityLoadout.AbilityId.KILLER_PASS,
        AbilityLoadout.AbilityId.LAZY_GENIUS,
        AbilityLoadout.AbilityId.ELASTIC_PASS,
        AbilityLoadout.AbilityId.GEAR_PASS,
        AbilityLoadout.AbilityId.BN_HEEL_CENTER,
        AbilityLoadout.AbilityId.KU_PLANETARY_HOTLINE,
        AbilityLoadout.AbilityId.IG_MONK_PASS,
        AbilityLoadout.AbilityId.HN_BELOW_ZERO,
        AbilityLoadout.AbilityId.HN_NO_LOOK
    );

    /**
     * Dribble ids, checked third, so a dribble id also placed in SHOTS or PASSES would lose its
     * DRIBBLE kind.
     */
    private static final Set<AbilityLoadout.AbilityId> DRIBBLES = EnumSet.of(
        AbilityLoadout.AbilityId.GIRO_MAGICO,
        AbilityLoadout.AbilityId.PREDATOR_BREAK,
        AbilityLoadout.AbilityId.DRIBLE_CORTE,
        AbilityLoadout.AbilityId.ZOMBIE_DRIBBLE,
        AbilityLoadout.AbilityId.PERFECT_PIVOT,
        AbilityLoadout.AbilityId.NEVER_COME_PASS_ME,
        AbilityLoadout.AbilityId.SALTO_DO_MONSTRO,
        AbilityLoadout.AbilityId.STEP_OVERS,
        AbilityLoadout.AbilityId.MONSTER_COUNTER,
        AbilityLoadout.AbilityId.CORTE_MACH,
        AbilityLoadout.AbilityId.DRIBLE_ININTERRUPTO,
        AbilityLoadout.AbilityId.BLITZ,
        AbilityLoadout.AbilityId.PREDATOR_RUSH,
        AbilityLoadout.AbilityId.ELEGANT_CONTROL,
        AbilityLoadout.AbilityId.MAGIC_DRIBBLE,
        AbilityLoadout.AbilityId.SHIELD_FLICK,
        AbilityLoadout.AbilityId.EMPERORS_PATH,
        AbilityLoadout.AbilityId.SHADOW_STEP,
        AbilityLoadout.AbilityId.BALANCE_BREAK,
        AbilityLoadout.AbilityId.STRAIGHT_LINE,
        AbilityLoadout.AbilityId.PANIC_DRIVE,
        AbilityLoadout.AbilityId.GODSPEED,
        AbilityLoadout.AbilityId.LIGHTNING_CUT,
        AbilityLoadout.AbilityId.WORLD_CLASS_CONTROL,
        AbilityLoadout.AbilityId.SAMBA_DRIBBLE,
        AbilityLoadout.AbilityId.STREET_DRIBBLE,
        AbilityLoadout.AbilityId.ONE_ON_ONE_BURST,
        AbilityLoadout.AbilityId.NR_OCCLUSION_BREAK,
        AbilityLoadout.AbilityId.BN_ROULETTE,
        AbilityLoadout.AbilityId.RN_CROSS_ELASTICO,
        AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION,
        AbilityLoadout.AbilityId.YN_LABOBA,
        AbilityLoadout.AbilityId.YN_LAST_VISION,
        AbilityLoadout.AbilityId.BRN_TYRANT_PATH,
        AbilityLoadout.AbilityId.BRN_DOUBLE_NUTMEG,
        AbilityLoadout.AbilityId.KU_BAIT_DRIBBLE,
        AbilityLoadout.AbilityId.HN_COLD_LOGIC,
        AbilityLoadout.AbilityId.AR_FASHIONABLE_TURN
    );

    /**
     * Steal ids, checked last before the OTHER fallback.
     */
    private static final Set<AbilityLoadout.AbilityId> STEALS = EnumSet.of(
        AbilityLoadout.AbilityId.DEVOUR,
        AbilityLoadout.AbilityId.ZOMBIE_STEAL,
        AbilityLoadout.AbilityId.YO_MICHAEL,
        AbilityLoadout.AbilityId.AGARRAO_DA_SERPENTE,
        AbilityLoadout.AbilityId.INSTINTO_DE_HEROI,
        AbilityLoadout.AbilityId.BALL_HUNTER,
        AbilityLoadout.AbilityId.CONFRONTO_HEROICO,
        AbilityLoadout.AbilityId.RELENTLESS_PRESS,
        AbilityLoadout.AbilityId.NEL_META_BURST,
        AbilityLoadout.AbilityId.KW_DARK_HORSE,
        AbilityLoadout.AbilityId.BN_GINGA_MONSTER,
        AbilityLoadout.AbilityId.RN_CHAMELEON_DEFENSE,
        AbilityLoadout.AbilityId.IG_GENIUS_MALICIA,
        AbilityLoadout.AbilityId.HN_HARD_FREEZE,
        AbilityLoadout.AbilityId.RN_CAMOUFLAGE,
        AbilityLoadout.AbilityId.KU_SHARK_STEAL,
        AbilityLoadout.AbilityId.IG_MALICIA,
        AbilityLoadout.AbilityId.IG_DHARMA_CHAINS,
        AbilityLoadout.AbilityId.AR_SILK_LEGS
    );

    /**
     * Classifies by set membership in a fixed order. EnumSet.contains accepts null and answers
     * false, so a null id returns OTHER instead of throwing.
     */
    public static AbilityKind of(AbilityLoadout.AbilityId id) {
        if (SHOTS.contains(id)) return SHOT;
        if (PASSES.contains(id)) return PASS;
        if (DRIBBLES.contains(id)) return DRIBBLE;
        if (STEALS.contains(id)) return STEAL;
        return OTHER;
    }

    /**
     * Classifies a card by its type first and its identity second. The card must be non-null
     * because the first check reads card.type.
     */
    public static AbilityKind of(Card card) {
        // Any OFFENSE card is a shot, and so are BACKHEEL_SHOT and DIRECT_SHOT whatever their
        // type. Because this check runs first, an OFFENSE card named in the dribble list below
        // would still come back as SHOT.
        if (card.type == com.zenrolio.bluelocksoccer.cards.CardType.OFFENSE
            || card == com.zenrolio.bluelocksoccer.cards.Card.BACKHEEL_SHOT
            || card == com.zenrolio.bluelocksoccer.cards.Card.DIRECT_SHOT) return SHOT;
        // TACKLE_TRAP is tested before the dribble branch, so it is STEAL even if its type is
        // DRIBBLING. It is the only card this method maps to STEAL.
        if (card == com.zenrolio.bluelocksoccer.cards.Card.TACKLE_TRAP) return STEAL;
        // DRIBBLING cards count as dribbles, and so does a fixed list of movement cards named by
        // identity. For example, LEFT_STEPOVER is DRIBBLE whatever its CardType, as long as that
        // type is not OFFENSE.
        if (card.type == com.zenrolio.bluelocksoccer.cards.CardType.DRIBBLING
            || card == com.zenrolio.bluelocksoccer.cards.Card.LEFT_STEPOVER
            || card == com.zenrolio.bluelocksoccer.cards.Card.RIGHT_STEPOVER
            || card == com.zenrolio.bluelocksoccer.cards.Card.LEFT_MACH_CUT_IN
            || card == com.zenrolio.bluelocksoccer.cards.Card.RIGHT_MACH_CUT_IN
            || card == com.zenrolio.bluelocksoccer.cards.Card.JUGGLE
            || card == com.zenrolio.bluelocksoccer.cards.Card.BODY_FEINT_LEFT
            || card == com.zenrolio.bluelocksoccer.cards.Card.BODY_FEINT_RIGHT
            || card == com.zenrolio.bluelocksoccer.cards.Card.ANTONY_SPIN
            || card == com.zenrolio.bluelocksoccer.cards.Card.BACK_TRAP
            || card == com.zenrolio.bluelocksoccer.cards.Card.BALL_LEAP
            || card == com.zenrolio.bluelocksoccer.cards.Card.OFF_BALL_MOVEMENT) return DRIBBLE;

        // Any card not caught above, whatever its type, is unrestricted by kind.
        return OTHER;
    }
}
