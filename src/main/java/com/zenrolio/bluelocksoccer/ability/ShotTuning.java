/*
 * Maps ability ids to shot profiles and turns a profile into the arguments of the ball's
 * tuneNextShot call. The static block fills TABLE once through put. prepare looks an id up and
 * tunes the ball, while prepareBackheel builds a fixed profile on each call. speedOf and kindOf
 * each read a single field, with fallbacks for unlisted ids. Every tuning passes the profile's
 * scale(), its Kind's lift and air drag, and DRAG_TICKS.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;

import java.util.EnumMap;
import java.util.Map;

/**
 * Per-skill shot profile: each skill carries a target speed, a force,
 * a curve flag and a flight kind, converted into a speed multiplier +
 * flight profile on the ball's next kick.
 */
public final class ShotTuning {

    /** Duration in ticks passed to the ball's tuned next shot. */
    private static final int DRAG_TICKS = 30;

    /**
     * Vertical lift and air drag of the post-kick flight.
     */
    public enum Kind {
        /**
         * FORCA and COLOCADO share a lift of 1.00 and differ only in air drag, 0.985 against
         * 0.980; VELOCIDADE lowers both.
         */
        FORCA(1.00, 0.985),
        VELOCIDADE(0.70, 0.955),
        COLOCADO(1.00, 0.980);

        final double lift;
        final double airDrag;

        Kind(double lift, double airDrag) {
            this.lift = lift;
            this.airDrag = airDrag;
        }
    }

    /**
     * Design inputs: the target flight speed, force and curve flag.
     * scale() turns them into the kick multiplier relative to the 1.5 base,
     * with curved shots divided by a further 0.85.
     */
    private record Profile(double speed, double force, boolean curve, Kind kind) {
        /**
         * KAISER_IMPACT gives 5.8 / (1.5 * 2.4), about 1.61. The curved GYRO_SHOT gives 4.2 / (1.5
         * * 1.16 * 0.85), about 2.84. NR_ANNIHILATION gives 2.3 / 3.15, about 0.73, which is below
         * 1. A force of 0 would divide by zero; every force in the table is positive.
         */
        double scale() {
            return speed / (1.5 * force * (curve ? 0.85 : 1.0));
        }
    }

    /**
     * An EnumMap keyed by ability id. Each put replaces any earlier entry for the same id, so a
     * duplicated row would keep only its last profile.
     */
    private static final Map<AbilityLoadout.AbilityId, Profile> TABLE = new EnumMap<>(AbilityLoadout.AbilityId.class);

    static {
        // VELOCIDADE
        put(AbilityLoadout.AbilityId.KAISER_IMPACT,         5.8, 2.4, false, Kind.VELOCIDADE);
        put(AbilityLoadout.AbilityId.ACCELERATED_SHOT,      5.2, 1.25, false, Kind.VELOCIDADE);
        put(AbilityLoadout.AbilityId.BURST_SHOT,            5.0, 1.02, false, Kind.VELOCIDADE);
        put(AbilityLoadout.AbilityId.DRAGON_VOLLEY,         4.8, 1.6, false, Kind.VELOCIDADE);
        put(AbilityLoadout.AbilityId.SHURIKEN_SHOT,         4.6, 0.98, false, Kind.VELOCIDADE);
        put(AbilityLoadout.AbilityId.AIR_SHOT,              4.0, 0.75, false, Kind.VELOCIDADE);
        // FORCA
        put(AbilityLoadout.AbilityId.KINGSHOT,              4.6, 1.5, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.POWER_DRIVE,           4.5, 1.35, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.KAISER_VOLLEY,         4.6, 1.15, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.TIRO_DE_CANHOTO,       4.4, 1.35, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.DIRECT_SHOT,           4.4, 1.0, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.WILD_CLEARANCE,        4.4, 1.0, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.GYRO_SHOT,             4.2, 1.16, true, Kind.FORCA);
        put(AbilityLoadout.AbilityId.GEAR_DRIVE,            4.3, 1.15, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.NIKO_HEADER,           3.4, 1.25, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.DEMON_FINISH,          3.6, 1.3, false, Kind.FORCA);
        // COLOCADO
        put(AbilityLoadout.AbilityId.CLINICAL_FINISH,       4.2, 2.0, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.TWO_STAGE,             4.0, 1.0, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.NEVER_COME_PASS_ME,    4.0, 1.1, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.TWO_FOOT_FINISH,       4.0, 1.12, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.SAMBA_SHOT,            3.9, 1.06, true, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.PERSONALIZED_SHOT,     3.8, 1.08, true, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.PERFECT_SHOT,          3.4, 0.85, true, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.SALTO_DO_MONSTRO,      3.4, 0.9, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.SHIELD_FLICK,          3.0, 0.8, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.ACROBAT_SAVE,          3.0, 0.75, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.CALCULATED_PASS,       3.0, 0.75, false, Kind.COLOCADO);

        // EGO skills
        put(AbilityLoadout.AbilityId.NR_ANNIHILATION,        2.3, 2.1, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.BN_STINGER_SHOT,        4.9, 2.2, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.CN_PARKOUR_SHOT,        4.2, 2.0, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.YN_GOAL_IN_TIME,        4.1, 2.15, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.BRN_STEALTH_KILL,       4.4, 2.15, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.AR_SKY_HEADER,          3.6, 1.9, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.BN_GINGA_MONSTER,       4.4, 2.1, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.CN_RED_PANTHER,         4.6, 2.3, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.YN_GYRO_DRIVE,          4.2, 2.2, false, Kind.COLOCADO);
        put(AbilityLoadout.AbilityId.BRN_LION_SHOT,          5.0, 2.35, false, Kind.FORCA);
        put(AbilityLoadout.AbilityId.RN_CHAMELEON_DEFENSE,   3.6, 1.6, false, Kind.FORCA);
    }

    /**
     * Each row passes id, target speed, force, curve flag and kind. The group headings in the
     * static block only sort the rows and have no effect in code.
     */
    private static void put(AbilityLoadout.AbilityId id, double speed, double force, boolean curve, Kind kind) {
        TABLE.put(id, new Profile(speed, force, curve, kind));
    }

    public static void prepareBackheel(SoccerBallEntity ball) {
        // Built fresh on each call and never stored in TABLE; its scale is 3.0 / (1.5 * 0.65),
        // about 3.08.
        Profile p = new Profile(3.0, 0.65, false, Kind.COLOCADO);
        ball.tuneNextShot(p.scale(), p.kind().lift, p.kind().airDrag, DRAG_TICKS);
    }

    public static void prepare(SoccerBallEntity ball, AbilityLoadout.AbilityId id) {
        Profile p = TABLE.get(id);
        // Unlisted ids leave the ball untouched, so its next kick gets no tuning from here.
        if (p != null) {
            ball.tuneNextShot(p.scale(), p.kind().lift, p.kind().airDrag, DRAG_TICKS);
        }
    }

    public static double speedOf(AbilityLoadout.AbilityId id) {
        Profile p = TABLE.get(id);
        // -1.0 marks an unlisted id, since every listed speed is positive.
        return p == null ? -1.0 : p.speed();
    }

    public static Kind kindOf(AbilityLoadout.AbilityId id) {
        Profile p = TABLE.get(id);
        // Returns null for unlisted ids, so callers must check before reading the Kind.
        return p == null ? null : p.kind();
    }

    private ShotTuning() {}
}
