/*
 * Keeps a short history of a shot ball's centre positions and renders it as a styled trail. tick
 * records positions while the ball passes its checks and still carries the same shot style and
 * sequence, trims the history and refreshes a padded bounding box. After that it counts stopped
 * ticks and keeps the trail for 8 more ticks while it fades. render copies the history and, while
 * still tracking, replaces the newest point with the interpolated ball position. It then smooths
 * the points and passes them to ShotPatterns with a fading alpha.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ShotRibbon {
	final EgoStyle style;
	/**
	 * A different shot sequence on the same ball counts as the end of this trail.
	 */
	final int sequence;
	private final List<Vec3> history = new ArrayList<>();
	private int stoppedTicks;
	/**
	 * Starts as a zero-size box at the world origin until the first recording tick.
	 */
	private AABB bounds = new AABB(Vec3.f_82478_, Vec3.f_82478_);

	AABB bounds() {
		return bounds;
	}

	ShotRibbon(SoccerBallEntity ball) {
		this.style = ball.shotStyle();
		this.sequence = ball.shotSequence();
	}

	boolean tick(SoccerBallEntity ball) {
		if (ball == null || !ball.m_6084_() || ball.shotStyle() == EgoStyle.NONE || ball.shotSequence() != sequence) {
			stoppedTicks++;
			// Also false when fewer than two points were recorded, since nothing could be drawn.
			return stoppedTicks < 9 && history.size() >= 2;
		}
		Vec3 p = ball.m_20182_().m_82520_(0D, ball.m_20206_() * 0.5D, 0D);
		// A jump of more than 10 blocks starts a fresh trail
		if (!history.isEmpty() && p.m_82557_(history.get(history.size() - 1)) > 100D) history.clear();
		// Only adds a point after a move of more than 0.05 blocks (squared 0.0025), so a resting
		// ball does not fill the history with duplicates.
		if (history.isEmpty() || p.m_82557_(history.get(history.size() - 1)) > 0.0025D) history.add(p);
		while (history.size() > 17 || (length() > 18D && history.size() > 2)) history.remove(0);
		double minX = p.f_82479_, minY = p.f_82480_, minZ = p.f_82481_;
		double maxX = p.f_82479_, maxY = p.f_82480_, maxZ = p.f_82481_;
		for (Vec3 v : history) {
			minX = Math.min(minX, v.f_82479_);
			minY = Math.min(minY, v.f_82480_);
			minZ = Math.min(minZ, v.f_82481_);
			maxX = Math.max(maxX, v.f_82479_);
			maxY = Math.max(maxY, v.f_82480_);
			maxZ = Math.max(maxZ, v.f_82481_);
		}
		bounds = new AABB(minX - 2, minY - 2, minZ - 2, maxX + 2, maxY + 2, maxZ + 2);
		return true;
	}

	private double length() {
		double l = 0D;
		for (int i = 1; i < history.size(); i++) l += history.get(i).m_82554_(history.get(i - 1));
		return l;
	}

	void render(GlowMesh m, SoccerBallEntity ball, float partial, double time, boolean detailed) {
		if (history.size() < 2) return;
		List<Vec3> p = new ArrayList<>(history);
		if (stoppedTicks == 0 && ball != null) {
			p.set(p.size() - 1, new Vec3(
					Mth.m_14139_(partial, ball.f_19854_, ball.m_20185_()),
					Mth.m_14139_(partial, ball.f_19855_, ball.m_20186_()) + ball.m_20206_() * 0.5D,
					Mth.m_14139_(partial, ball.f_19856_, ball.m_20189_())));
		}
		// With one step the output equals the input points; with three, 17 points become 16 * 3 +
		// 1 = 49.
		p = smooth(p, detailed ? 3 : 1);
		// Fade curve: 1 while tracking, (5/9)² ≈ 0.31 after 4 stopped ticks, and (1/9)² ≈ 0.012
		// after 8.
		float alpha = (float) Math.pow(1D - stoppedTicks / 9.0D, 2D);
		ShotPatterns.render(m, p, style, alpha, time, detailed);
	}

	// Catmull-Rom interpolation with the given number of samples per segment
	private static List<Vec3> smooth(List<Vec3> source, int steps) {
		List<Vec3> out = new ArrayList<>();
		for (int i = 0; i < source.size() - 1; i++) {
			// The end points stand in for their missing neighbours, so the curve still passes
			// through the first and last points.
			Vec3 p0 = source.get(Math.max(0, i - 1));
			Vec3 p1 = source.get(i);
			Vec3 p2 = source.get(i + 1);
			Vec3 p3 = source.get(Math.min(source.size() - 1, i + 2));
			for (int j = 0; j < steps; j++) {
				double t = j / (double) steps;
				double t2 = t * t;
				double t3 = t2 * t;
				out.add(p1.m_82490_(2D).m_82549_(p2.m_82546_(p0).m_82490_(t)).m_82549_(p0.m_82490_(2D).m_82546_(p1.m_82490_(5D)).m_82549_(p2.m_82490_(4D)).m_82546_(p3).m_82490_(t2)).m_82549_(p0.m_82490_(-1D).m_82549_(p1.m_82490_(3D)).m_82546_(p2.m_82490_(3D)).m_82549_(p3).m_82490_(t3)).m_82490_(0.5D));
			}
		}
		out.add(source.get(source.size() - 1));
		return out;
	}
}
