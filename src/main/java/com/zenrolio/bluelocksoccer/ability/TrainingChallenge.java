/*
 * Models a 10-prompt reaction test: each prompt picks a key from 0 to 3 and a green flag, and
 * input grades one answer against the age of the current prompt in ticks.
 */
package com.zenrolio.bluelocksoccer.ability;

import java.util.Random;

public final class TrainingChallenge {
    public static final int LENGTH = 10, PROMPT_TICKS = 14, LATENCY_GRACE_TICKS = 6;
    private final java.util.Random random; private int index, key; private boolean green, finished; private long opened;
    public enum Result { IGNORED, NEXT, PASSED, FAILED }

    public TrainingChallenge(java.util.Random random, long now) { this.random = random; next(now); }
    private void next(long now) { opened = now; key = random.nextInt(4); green = random.nextBoolean(); }
    public int index() { return index; } public int key() { return key; } public boolean green() { return green; }
    public boolean expired(long now) { return now - opened > PROMPT_TICKS + 16; }

    public Result input(int step, int pressed, long now) {
        if (finished || step != index || pressed < -2 || pressed > 3) return Result.IGNORED;
        long age = now - opened;
        if (age < 0) return Result.IGNORED;
        // Green needs the right key within 20 ticks; red needs -1, and -2 or an age past 30 fails.
        // Example, opened at 100: green key 2 pressed at 105 is NEXT and at 121 FAILED; red -1 at
        // 110 is IGNORED (age under 14) and at 115 NEXT.
        if (pressed == -2 || expired(now) || (green && (pressed != key || age > PROMPT_TICKS + LATENCY_GRACE_TICKS)) || (!green && pressed != -1)) {
            finished = true; return Result.FAILED;
        }
        if ((!green && age < PROMPT_TICKS) || (green && age < 1)) return Result.IGNORED;
        if (++index >= LENGTH) { finished = true; return Result.PASSED; }
        next(now); return Result.NEXT;
    }
}
