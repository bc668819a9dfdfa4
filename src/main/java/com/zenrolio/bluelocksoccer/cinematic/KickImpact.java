/*
 * Four fixed kick-impact parameter sets, each with strength, tick count, frequency and yaw, pitch
 * and roll amounts; in the constants, ticks is the second argument. forForce picks one of these
 * sets from a force value.
 */
package com.zenrolio.bluelocksoccer.cinematic;

public enum KickImpact {
    TOUCH(0.55F, 4, 3.0F, 0.10F, 0.45F, 0.025F),
    STRIKE(1.15F, 6, 2.5F, 0.22F, 0.55F, 0.065F),
    POWER(1.70F, 8, 1.8F, 0.14F, 0.75F, 0.10F),
    CURVE(0.95F, 7, 2.2F, 0.45F, 0.30F, 0.12F);

    public final float strength;
    public final float frequency;
    public final float yaw;
    public final float pitch;
    public final float roll;
    public final int ticks;
    KickImpact(float strength, int ticks, float frequency, float yaw, float pitch, float roll) {
        this.strength = strength; this.ticks = ticks; this.frequency = frequency;
        this.yaw = yaw; this.pitch = pitch; this.roll = roll;
    }
    public static KickImpact forForce(float force) {
        // A force of 0.90 or less gives TOUCH, 1.35 or more gives POWER, and anything in between
        // (e.g. 1.0) gives STRIKE; CURVE is never returned here.
        return force <= 0.90F ? TOUCH : force >= 1.35F ? POWER : STRIKE;
    }
}
