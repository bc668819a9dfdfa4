package com.zenrolio.bluelocksoccer.entity;

/** Constantes + matemática de simulação da bola. Tudo aqui é estático e puro. */
public final class BallPhysics {
    /** Queda por tick — subtraído do Y da velocidade (gravidade pra baixo). */
    public static final double DEFAULT_GRAVITY = 0.08;
    /** Lift base do chute reto. */
    public static final double DEFAULT_LEVEL_LIFT = 0.45;
    /** Lift base do chute com curva. */
    public static final double DEFAULT_CURVE_LIFT = 0.5;
    /** Fração da velocidade de impacto que devolve no quique vertical. */
    public static final double RESTITUTION = 0.5;

    private BallPhysics() {}

    /** Próxima componente Y da velocidade, em queda livre (um tick de gravidade). */
    public static double gravityStep(double vy, double gravity) {
        // Example: vy 0.2 with gravity 0.08 gives 0.12.
        return vy - gravity;
    }

    /** Devolução vertical do quique ao aterrissar: só rebate se o impacto foi forte o
     *  bastante ({@code vy < -gravity*1.5}); senão assenta (0).
     *  {@code impactVy} é a velocidade ANTES da colisão; {@code lastOnGround} evita
     *  re-disparar o quique enquanto a bola já está em chão. */
    public static double bounce(double impactVy, boolean lastOnGround, double gravity) {
        // With gravity 0.08 the threshold is -0.12. An impact of -0.4 bounces back at 0.2, and
        // -0.1 settles at 0.
        return (impactVy < -gravity * 1.5 && !lastOnGround) ? -impactVy * RESTITUTION : 0.0;
    }

    /** Lift vertical do chute: escala com a força (limitada a 0.85) e cai linearmente
     *  com o pitch, zerando a partir de 35°. */
    public static double lift(double base, double curveMultiplier, double pitchDeg) {
        // Negative pitch counts as 0, giving full lift. A pitch of 17.5° gives a factor of 0.5.
        double pitchFactor = Math.max(0.0, Math.min(1.0, 1.0 - Math.max(0.0, pitchDeg) / 35.0));
        double curveClamped = Math.max(0.0, Math.min(0.85, curveMultiplier));
        // Example: base 0.45, multiplier 1.2 clamped to 0.85, pitch 17.5° gives about 0.191.
        return base * curveClamped * pitchFactor;
    }
}
