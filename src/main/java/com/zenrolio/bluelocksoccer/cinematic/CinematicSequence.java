/*
 * Describes a timed sequence as five consecutive phase lengths and maps an elapsed age onto the
 * phase it falls in. contact marks where IMPACT starts, and duration marks where FINISHED begins.
 */
package com.zenrolio.bluelocksoccer.cinematic;

public record CinematicSequence(int intro, int buildup, int action, int impact, int outro) {
    public enum Phase { INTRO, BUILDUP, ACTION, IMPACT, OUTRO, FINISHED }
    public static final CinematicSequence MOVE_IT = new CinematicSequence(3, 5, 2, 4, 21);

    public CinematicSequence {
        // Negative lengths and an all-zero total are rejected. A single phase of length zero is
        // allowed, and phase() then never returns it.
        if (intro < 0 || buildup < 0 || action < 0 || impact < 0 || outro < 0 || intro + buildup + action + impact + outro == 0)
            throw new IllegalArgumentException("Cinematic durations must form a nonempty finite sequence");
    }
    public int duration() { return intro + buildup + action + impact + outro; }
    public int contact() { return intro + buildup + action; }
    public Phase phase(float age) {
        if (age < intro) return Phase.INTRO;
        if (age < intro + buildup) return Phase.BUILDUP;
        if (age < contact()) return Phase.ACTION;
        // For MOVE_IT, contact is 3+5+2=10 and duration is 35, so age 10.5 gives IMPACT and age 35
        // gives FINISHED.
        if (age < contact() + impact) return Phase.IMPACT;
        return age < duration() ? Phase.OUTRO : Phase.FINISHED;
    }
}
