/*
 * Declares the ball-physics and named-shot tuning values as one Forge config spec, built once in
 * the static initializer and exposed as typed handles that gameplay code reads at run time.
 * ZenroLioSoccerMod registers this spec as a server config, so the values are read per world.
 */
package com.zenrolio.bluelocksoccer;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GameplayConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue GRAVITY;
    public static final ForgeConfigSpec.DoubleValue LEVEL_LIFT;
    public static final ForgeConfigSpec.DoubleValue CURVE_LIFT;
    public static final ForgeConfigSpec.DoubleValue ABILITY_HORIZONTAL_SPEED;
    public static final ForgeConfigSpec.DoubleValue FINISHER_BOOST;
    public static final ForgeConfigSpec.DoubleValue FINISHER_SPEED_LIMIT;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Every key defined between push and pop lands in the ball section, for example
        // ball.gravity.
        builder.push("ball");
        GRAVITY = builder.comment("Acceleration in blocks per server tick squared.")
            .defineInRange("gravity", 0.080, 0.01, 0.30);
        LEVEL_LIFT = builder.comment("Level-aim launch lift; tapered away when aiming down.")
            .defineInRange("levelLift", 0.450, 0.0, 1.0);
        // No comment call precedes this define, so curveLift gets no description in the config
        // file.
        CURVE_LIFT = builder.defineInRange("curveLift", 0.500, 0.0, 1.0);
        ABILITY_HORIZONTAL_SPEED = builder
            .comment("Base named-shot horizontal scale, multiplied by finisherBoost. Excludes guided passes, basic kicks and launch height.")
            .defineInRange("abilityShotSpeed", 1.850, 1.0, 3.0);
        FINISHER_BOOST = builder
            .comment("Additional finishing speed. Applies to existing worlds without overwriting their base abilityShotSpeed preference.")
            .defineInRange("finisherBoost", 1.650, 1.0, 2.5);
        FINISHER_SPEED_LIMIT = builder
            .comment("Horizontal speed ceiling for named shots, in blocks/tick. Never clamps their vertical arc.")
            .defineInRange("finisherSpeedLimit", 14.000, 8.0, 20.0);
        builder.pop();
        SPEC = builder.build();
    }

    private GameplayConfig() {
    }

    /**
     * Multiplies the two settings together. The defaults give 1.85 × 1.65 = 3.0525, and the
     * allowed ranges keep the result between 1.0 and 7.5.
     */
    public static double abilitySpeedScale() {
        return ABILITY_HORIZONTAL_SPEED.get() * FINISHER_BOOST.get();
    }
}
