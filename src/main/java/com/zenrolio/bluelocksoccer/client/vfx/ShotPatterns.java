/*
 * Draws the glowing trail of a shot along a sampled path: a base ribbon whose width and colour
 * depend on the style, then, when detailed, a pattern specific to the style. The constructor
 * builds side and up vectors for every path point once. at() offsets a path point along them,
 * scaled by grow. strand() turns a pair of offset functions of u, which runs from 0 at the first
 * point to 1 at the last, into a ribbon that follows the path. The pattern methods combine strands
 * with ribbons, sheets, lines and tiles built on short point lists, all drawn into the shared
 * GlowMesh with the same alpha and time.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.world.phys.Vec3;

final class ShotPatterns {
	private final GlowMesh m;
	private final List<Vec3> path;
	private final Vec3[] right;
	private final Vec3[] up;
	private final int color;
	private final float alpha;
	/**
	 * grow multiplies every side/up offset and every strand radius; it is 1 for RIN and 1.7 for
	 * all other styles, so their patterns spread 70% wider.
	 */
	private final double time, grow;

	private ShotPatterns(GlowMesh m, List<Vec3> path, EgoStyle style, float alpha, double time) {
		this.m = m;
		this.path = path;
		this.color = style.color();
		this.alpha = alpha;
		this.time = time;
		this.grow = style == EgoStyle.RIN ? 1D : 1.7D;
		right = new Vec3[path.size()];
		up = new Vec3[path.size()];
		// Build a side/up frame per point, keeping the side vector from flipping between neighbours
		for (int i = 0; i < path.size(); i++) {
			// The tangent is taken from the previous point to the next one, clamped at the ends,
			// so point 0 uses points 0 to 1 and the last point uses its predecessor to itself.
			Vec3 t = path.get(Math.min(i + 1, path.size() - 1)).m_82546_(path.get(Math.max(0, i - 1))).m_82541_();
			// The side vector is taken against world up, or against the X axis when the tangent's
			// vertical part exceeds 0.9 (within about 26 degrees of vertical), where the vertical
			// axis would give a near-zero result.
			Vec3 r = t.m_82537_(Math.abs(t.f_82480_) > 0.9D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
			if (i > 0 && r.m_82526_(right[i - 1]) < 0D) r = r.m_82490_(-1D);
			right[i] = r;
			// up is built from the side vector and the tangent, so each point gets a frame across
			// the path.
			up[i] = r.m_82537_(t).m_82541_();
		}
	}

	/**
	 * Requires at least two points, since strand() divides by size - 1; with detailed false only
	 * the base ribbon is drawn.
	 */
	static void render(GlowMesh m, List<Vec3> path, EgoStyle style, float alpha, double time, boolean detailed) {
		if (path.size() < 2) return;
		ShotPatterns p = new ShotPatterns(m, path, style, alpha, time);
		double baseWidth = switch (style) {
			case RIN ->
				0.68D;
			case BAROU, SHIDOU ->
				0.52D;
			case NAGI ->
				0.43D;
			default ->
				0.3D;
		};
		// ISAGI's base ribbon uses a fixed green instead of its style colour, and every base
		// ribbon is drawn at 80% of the given alpha.
		m.ribbon(path, baseWidth, style == EgoStyle.ISAGI ? 0x8DDB53 : style.color(), alpha * 0.8F, true);
		if (!detailed) return;
		// Styles not listed fall to default and keep only the base ribbon.
		switch (style) {
			case RIN ->
				p.water();
			case BAROU ->
				p.lightning();
			case SHIDOU ->
				p.wings();
			case NAGI ->
				p.mist();
			case ISAGI ->
				p.direct();
			case KUNIGAMI ->
				p.fire();
			case SAE ->
				p.silk();
			case BACHIRA ->
				p.monster();
			case SNUFFY ->
				p.feathers(0xC9F87A);
			case REO ->
				p.facets();
			case NESS ->
				p.magic();
			case AIKU ->
				p.serpent();
			case CHIGIRI ->
				p.speed();
			case LORENZO ->
				p.teeth();
			case KARASU ->
				p.feathers(0xBA79DC);
			case KAISER ->
				p.strand(u -> 0.16D * Math.sin(u * 22D), u -> 0.16D * Math.cos(u * 22D), 0.06D, style.color(), 0.8F);
			case OTOYA ->
				p.strand(u -> Math.sin(u * 35D) * 0.18D, u -> 0D, 0.04D, style.color(), 0.6F);
			case KIYORA ->
				p.strand(u -> 0.20D * Math.cos(u * 12D), u -> 0.10D * Math.sin(u * 12D), 0.05D, style.color(), 0.7F);
			case HIORI -> {
				p.strand(u -> -0.13D, u -> 0D, 0.035D, style.color(), 0.65F);
				p.strand(u -> 0.13D, u -> 0D, 0.035D, style.color(), 0.65F);
			}
			case KURONA ->
				p.strand(u -> Math.sin(u * 16D) * 0.20D, u -> Math.cos(u * 16D) * 0.20D, 0.045D, style.color(), 0.7F);
			case ZANTETSU, LOKI ->
				p.strand(u -> 0.08D, u -> 0.15D, 0.05D, style.color(), 0.7F);
			case RAICHI, TOKIMITSU, PRINCE ->
				p.strand(u -> Math.sin(u * 45D) * 0.09D, u -> 0D, 0.08D, style.color(), 0.65F);
			case CHARLES ->
				p.strand(u -> Math.sin(u * 9D) * 0.22D, u -> Math.sin(u * 18D) * 0.10D, 0.055D, style.color(), 0.7F);
			case GAGAMARU -> {
				p.strand(u -> -0.16D, u -> 0.10D, 0.06D, style.color(), 0.7F);
				p.strand(u -> 0.16D, u -> 0.10D, 0.06D, style.color(), 0.7F);
			}
			case NOEL_NOA ->
				p.strand(u -> 0D, u -> 0.08D, 0.055D, 0xFFFFFF, 0.8F);
			case LAVINHO ->
				p.strand(u -> Math.sin(u * 10D) * 0.28D, u -> Math.cos(u * 10D) * 0.15D, 0.07D, style.color(), 0.7F);
			case YUKIMIYA ->
				p.strand(u -> Math.sin(u * 28D) * 0.23D, u -> Math.cos(u * 28D) * 0.23D, 0.05D, style.color(), 0.8F);
			case NIKO ->
				p.strand(u -> Math.sin(u * 8D) * 0.18D, u -> 0.06D, 0.06D, style.color(), 0.8F);
			case NEL_ISAGI -> {
				p.strand(u -> -0.12D, u -> 0D, 0.05D, style.color(), 0.85F);
				p.strand(u -> 0.12D, u -> 0D, 0.05D, style.color(), 0.85F);
			}
			case NEL_NAGI ->
				p.strand(u -> Math.sin(u * 30D) * 0.20D, u -> Math.cos(u * 30D) * 0.20D, 0.05D, style.color(), 0.85F);
			case NEL_BACHIRA, NEL_BAROU, NEL_IGARASHI -> {
				p.strand(u -> Math.sin(u * 12D) * 0.18D, u -> Math.cos(u * 12D) * 0.18D, 0.06D, style.color(), 0.85F);
				// The 3.14 phase shift puts this dark strand almost opposite the coloured one on
				// the same helix.
				p.strand(u -> Math.sin(u * 12D + 3.14D) * 0.18D, u -> Math.cos(u * 12D + 3.14D) * 0.18D, 0.04D, 0x0A0A0A, 0.7F);
			}
			case NEL_REO, NEL_CHIGIRI, NEL_YUKIMIYA, KURONA_U20, NEL_HIORI, ARYU ->
				p.strand(u -> Math.sin(u * 9D) * 0.20D, u -> Math.cos(u * 9D) * 0.12D, 0.06D, style.color(), 0.85F);
			case NEL_RIN -> {
				p.strand(u -> Math.sin(u * 16D) * 0.22D, u -> Math.cos(u * 16D) * 0.22D, 0.06D, style.color(), 0.85F);
				p.strand(u -> Math.sin(u * 16D + 3.14D) * 0.22D, u -> Math.cos(u * 16D + 3.14D) * 0.22D, 0.04D, 0x0A0D10, 0.8F);
			}
			case KUNIGAMI_WILD -> {
				// signum turns the sine into a square wave, so the strand snaps between two sides
				// instead of sweeping.
				p.strand(u -> Math.signum(Math.sin(u * 14D)) * 0.16D, u -> Math.sin(u * 7D) * 0.08D, 0.07D, style.color(), 0.85F);
				p.strand(u -> 0D, u -> 0D, 0.04D, 0xFF7A1A, 0.7F);
			}
			case HUGO -> {
				p.strand(u -> Math.sin(u * 14D) * 0.20D, u -> Math.cos(u * 14D) * 0.20D, 0.06D, style.color(), 0.8F);
				p.strand(u -> 0D, u -> 0D, 0.04D, 0xC4282E, 0.7F);
			}
			default -> {
			}
		}
	}

	/**
	 * x and y give side and up offsets for each u, before grow is applied.
	 */
	private void strand(DoubleUnaryOperator x, DoubleUnaryOperator y, double radius, int rgb, float opacity) {
		List<Vec3> p = new ArrayList<>(path.size());
		for (int i = 0; i < path.size(); i++) {
			// u = i / (size - 1); with 5 points this gives 0, 0.25, 0.5, 0.75, 1.
			double u = i / (double) (path.size() - 1);
			p.add(at(i, x.applyAsDouble(u), y.applyAsDouble(u)));
		}
		m.ribbon(p, radius * grow, rgb, alpha * opacity, true);
	}

	/**
	 * Offsets are scaled by grow, so x = 0.1 puts a non-RIN point 0.17 to the side.
	 */
	private Vec3 at(int i, double x, double y) {
		return path.get(i).m_82549_(right[i].m_82490_(x * grow)).m_82549_(up[i].m_82490_(y * grow));
	}

	/**
	 * Only RIN reaches this, so grow is 1 and offsets are used as written.
	 */
	private void water() {
		for (int side : new int[]{-1, 1}) {
			List<Vec3> in = new ArrayList<>(path.size());
			List<Vec3> out = new ArrayList<>(path.size());
			for (int i = 0; i < path.size(); i++) {
				double u = i / (double) (path.size() - 1);
				// e = sin(πu) is 0 at both ends and 1 at mid-path, so the water fans out in the
				// middle and closes at the ends.
				double e = Math.sin(Math.PI * u);
				double wave = Math.sin(u * 22D - time * 0.06D) * 0.07D + Math.sin(u * 43D) * 0.025D;
				in.add(at(i, side * 0.08D * e, -0.08D * e));
				out.add(at(i, side * (0.18D + 0.72D * e + wave * e), (0.25D + wave) * e));
			}
			m.sheet(in, out, 0x13BFAF, alpha * 0.75F);
			m.ribbon(out, 0.048D, 0xBDFFF0, alpha * 0.65F, true);
		}
		// Five strands whose phases are 1.256 apart (about 2π/5), alternating between thick pale
		// strands and thin ones in the style colour.
		for (int n = 0; n < 5; n++) {
			double phase = n * 1.256D;
			strand(u -> Math.sin(u * 4.5D + phase - time * 0.04D) * (0.07D + Math.sin(Math.PI * u) * 0.55D),
					u -> Math.cos(u * 4.5D + phase - time * 0.04D) * (0.05D + Math.sin(Math.PI * u) * 0.32D) + Math.sin(u * 19D + phase) * 0.045D,
					n % 2 == 0 ? 0.10D : 0.045D, n % 2 == 0 ? 0x97FDE4 : color, 0.68F);
		}
		strand(u -> Math.sin(u * 3D) * 0.20D, u -> Math.sin(u * 5D) * 0.16D, 0.26D, color, 0.55F);
		// Spray lines every 7th point; each one runs from point i back to point i - 2, further out
		// and higher.
		for (int i = 2; i < path.size() - 2; i += 7) {
			double u = i / (double) path.size();
			double radius = 0.30D + 0.50D * Math.sin(Math.PI * u);
			m.line(at(i, -radius, 0.15D), at(Math.max(0, i - 2), -radius * 1.25D, 0.35D), 0.045D, 0xDBFFFA, alpha * 0.4F);
		}
	}

	private void lightning() {
		for (int s : new int[]{-1, 1}) {
			// The amplitude shrinks from 0.51 at the start to 0.17 at the end; floor(time / 3)
			// makes the zigzag phase jump once every 3 time units instead of sliding.
			strand(u -> s * (0.17D + 0.34D * (1D - u)) * triangle(u * 9D + Math.floor(time / 3D) * 0.13D), u -> 0D, 0.05D, color, 0.9F);
			// The loop starts at 4 because each branch reaches back to point i - 3.
			for (int i = 4; i < path.size() - 2; i += 9) {
				m.ribbon(List.of(at(i, 0, 0), at(i - 1, s * 0.38D, 0.20D), at(i - 3, s * 0.70D, 0.05D)), 0.055D, color, alpha * 0.8F, true);
			}
		}
	}

	private void direct() {
		// These two strands narrow to the centre line at the end of the path (1 - u reaches 0).
		strand(u -> 0.18D * (1D - u), u -> 0.05D, 0.04D, 0xB5F584, 0.8F);
		strand(u -> -0.18D * (1D - u), u -> -0.05D, 0.04D, 0x63B3DB, 0.6F);
		for (int i = 2; i < path.size() - 3; i += 10) {
			m.puzzleTile(at(i, 0, 0.3), right[i], up[i], 0.09D, color, alpha * 0.4F);
		}
	}

	private void wings() {
		// The loop starts at 5 because wing points reach back to i - 5.
		for (int i = 5; i < path.size() - 1; i += 10) {
			for (int s : new int[]{-1, 1}) {
				m.ribbon(List.of(at(i, 0, 0), at(i - 2, s * 0.48D, 0.28D), at(i - 5, s * 0.95D, 0.36D), at(i - 3, s * 0.44D, -0.12D)), 0.07D, color, alpha * 0.8F, true);
			}
		}
		strand(u -> 0D, u -> Math.sin(u * 17D - time * 0.10D) * 0.12D, 0.045D, 0xFFD7EC, 0.7F);
	}

	private void fire() {
		for (int n = 0; n < 3; n++) {
			// The three phases are 2.094 apart (about 2π/3); the spiral shrinks to nothing at the
			// end and only the first strand is pale.
			double p = n * 2.094D;
			strand(u -> Math.sin(u * 12D + p - time * 0.16D) * (1D - u) * 0.40D,
					u -> Math.cos(u * 12D + p - time * 0.16D) * (1D - u) * 0.30D, 0.06D, n == 0 ? 0xFFE69E : color, 0.65F);
		}
	}

	private void silk() {
		for (int s : new int[]{-1, 1}) {
			strand(u -> s * Math.sin(Math.PI * u) * 0.32D, u -> Math.sin(u * 7D + time * 0.06D) * 0.08D, 0.028D, color, 0.7F);
		}
	}

	private void mist() {
		strand(u -> Math.sin(u * 6D - time * 0.03D) * 0.20D, u -> Math.cos(u * 8D) * 0.15D, 0.25D, 0xD7CEF4, 0.2F);
		strand(u -> -0.12D, u -> Math.sin(u * 5D + time * 0.05D) * 0.20D, 0.09D, color, 0.3F);
	}

	private void monster() {
		strand(u -> Math.sin(u * 10D - time * 0.12D) * 0.27D, u -> Math.sin(u * 13D) * 0.13D, 0.065D, color, 0.8F);
		strand(u -> -Math.sin(u * 7D - time * 0.08D) * 0.38D, u -> Math.cos(u * 11D) * 0.12D, 0.035D, color, 0.55F);
	}

	private void feathers(int rgb) {
		// The loop starts at 4 because the feather tips reach back to i - 4.
		for (int i = 4; i < path.size() - 1; i += 8) {
			for (int s : new int[]{-1, 1}) m.ribbon(List.of(at(i, 0, 0), at(i - 2, s * 0.30D, 0.12D), at(i - 4, s * 0.38D, 0.08D)), 0.06D, rgb, alpha * 0.55F, true);
		}
	}

	private void facets() {
		for (int i = 3; i < path.size() - 2; i += 9) {
			// The first point is repeated at the end to close the diamond outline.
			m.ribbon(List.of(at(i, 0, 0.25D), at(i - 2, 0.22D, 0), at(i - 3, 0, -0.25D), at(i - 2, -0.22D, 0), at(i, 0, 0.25D)), 0.03D, color, alpha * 0.55F, false);
		}
	}

	private void magic() {
		strand(u -> Math.sin(u * 11D - time * 0.08D) * 0.24D * Math.sin(Math.PI * u), u -> Math.cos(u * 11D - time * 0.08D) * 0.24D * Math.sin(Math.PI * u), 0.04D, color, 0.75F);
	}

	private void serpent() {
		strand(u -> Math.sin(u * 16D - time * 0.10D) * 0.22D, u -> Math.cos(u * 16D - time * 0.10D) * 0.18D, 0.085D, color, 0.75F);
	}

	private void speed() {
		for (int s : new int[]{-1, 1}) strand(u -> s * 0.20D * (1D - u), u -> 0.06D, 0.035D, color, 0.65F);
	}

	private void teeth() {
		for (int i = 3; i < path.size() - 1; i += 7) {
			for (int s : new int[]{-1, 1}) m.ribbon(List.of(at(i, s * 0.25D, 0.20D), at(i - 1, s * 0.14D, 0), at(i - 2, s * 0.30D, 0.15D)), 0.04D, 0xF5C518, alpha * 0.6F, false);
		}
	}

	// Triangle wave in [-1, 1] with period 1
	private static double triangle(double t) {
		// t = 0 gives -1, t = 0.25 gives 0 and t = 0.5 gives 1.
		return 1D - 4D * Math.abs(t - Math.floor(t) - 0.5D);
	}
}
