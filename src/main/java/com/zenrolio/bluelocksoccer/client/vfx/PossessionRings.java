package com.zenrolio.bluelocksoccer.client.vfx;

import net.minecraft.world.phys.Vec3;

/** Possession-radius indicator at the owner's feet. */
final class PossessionRings {

    private static final double BAND = 0.45;

    private PossessionRings() {}

    static void render(GlowMesh mesh, Vec3 feet, boolean isPlayerRender, double possessionExpand) {
        int segments = isPlayerRender ? 64 : 32;
        // With possessionExpand 0.5, the core reaches 1.5, the glow edge 1.95, and the outer band
        // spans 2.25 to 2.7.
        double coreRadius = 1.0 + possessionExpand;
        double glowRadius = coreRadius + BAND;

        // The 0.03 vertical offset keeps the disc above the feet height. The rim curves add 0.005
        // more so they sit above the filled disc.
        Vec3 ringCenter = feet.m_82520_(0.0, 0.03, 0.0);

        // Dark filled disc out to the core radius, with a white rim line.
        mesh.flatRing(ringCenter, 0.0, coreRadius, 0, 0.28f, 0.30f, segments, false);
        mesh.curve(t -> ringCenter.m_82520_(
                Math.cos(t * Math.PI * 2.0) * coreRadius, 0.005,
                Math.sin(t * Math.PI * 2.0) * coreRadius),
                segments, 0.025, 0xFFFFFF, 0.7f);

        // Soft white falloff outward.
        mesh.flatRing(ringCenter, coreRadius, glowRadius, 0xFFFFFF, 0.26f, 0.20f, segments, true);

        // Faint outer ring at 2.2 plus the expansion.
        double gateRadius = 2.2 + possessionExpand;
        mesh.flatRing(ringCenter, gateRadius - 0.45, gateRadius,
                0xFFFFFF, 0.04f, 0.09f, segments, true);
        mesh.curve(t -> ringCenter.m_82520_(
                Math.cos(t * Math.PI * 2.0) * gateRadius, 0.005,
                Math.sin(t * Math.PI * 2.0) * gateRadius),
                segments, 0.02, 0xFFFFFF, 0.18f);
    }
}
