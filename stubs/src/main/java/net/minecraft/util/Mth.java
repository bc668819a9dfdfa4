// Stand-in for the host, not the host: Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * Sine and cosine here are exact Math results; Minecraft's versions read a precomputed table,
     * so values differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14116_(float a) { return (float) Math.sqrt(a); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    /** Angle in degrees wrapped to [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
    /** Interpolates angles in degrees along the shorter way. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }

    /** HSV (each 0..1) to packed 0xRRGGBB. */
    public static int m_14169_(float h, float s, float v) {
        // A negative hue wraps round here through floor, where Minecraft's conversion throws for
        // it.
        float f = (h - (float) Math.floor(h)) * 6.0F, r = f - (float) Math.floor(f);
        float p = v * (1 - s), q = v * (1 - r * s), t = v * (1 - (1 - r) * s);
        float[] rgb = switch ((int) f % 6) {
            case 0 -> new float[] {v, t, p};
            case 1 -> new float[] {q, v, p};
            case 2 -> new float[] {p, v, t};
            case 3 -> new float[] {p, q, v};
            case 4 -> new float[] {t, p, v};
            default -> new float[] {v, p, q};
        };
        return (int) (rgb[0] * 255) << 16 | (int) (rgb[1] * 255) << 8 | (int) (rgb[2] * 255);
    }
}
