/*
 * Draws a dash effect for a player: two green ribbons following recent positions, offset to either
 * side, and, when detailed, four puzzle tiles that drift outward and upward from the start point.
 * Time is counted in world ticks. start is set back by the given age, end is start plus the
 * duration, and the effect lingers 8 ticks past end while it fades. tick records positions only up
 * to end, and stop can pull end earlier but never later.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class SpatialDashEffect {
	/**
	 * right is fixed at creation and never updated; both the ribbons and the tiles are offset
	 * along it.
	 */
	private final Vec3 origin, right;
	private final long start;
	private long end;
	private final List<Vec3> path = new ArrayList<>();
	private AABB bounds;

	SpatialDashEffect(Player player, float duration, float age) {
		origin = player.m_20182_();
		Vec3 f = Vec3.m_82498_(0f, player.m_146908_());
		right = new Vec3(-f.f_82481_, 0D, f.f_82479_);
		// age is truncated and duration rounded up, so age 3.7 sets start 3 ticks back and
		// duration 10.2 gives end = start + 11.
		start = player.m_9236_().m_46467_() - (int) age;
		end = start + (int) Math.ceil(duration);
		bounds = player.m_20191_().m_82400_(2D);
		path.add(origin.m_82520_(0D, 0.1D, 0D));
	}

	void stop(long now) {
		end = Math.min(end, now);
	}

	AABB bounds() {
		return bounds;
	}

	boolean tick(Player player, long now) {
		// Returns false to end the effect once the player is missing or fails these checks, or
		// more than 8 ticks after end.
		if (player == null || !player.m_6084_() || player.m_5833_() || now > end + 8) return false;
		Vec3 p = player.m_20182_().m_82520_(0, 0.1D, 0);
		// Teleports of more than 10 blocks end the effect
		if (p.m_82557_(path.get(path.size() - 1)) > 100D) return false;
		// Records only until end, and only after a move of more than 0.1 blocks (squared 0.01),
		// keeping the last 12 positions.
		if (now <= end && p.m_82557_(path.get(path.size() - 1)) > 0.01D) {
			path.add(p);
			if (path.size() > 12) path.remove(0);
			bounds = new AABB(origin, p).m_82400_(2D);
		}
		return true;
	}

	void render(GlowMesh m, double now, boolean detailed) {
		// fade is 1 until end and then drops linearly over 8 ticks, for example 0.5 at end + 4.
		float fade = (float) Math.max(0D, Math.min(1D, (end + 8 - now) / 8D));
		double age = Math.max(0D, now - start);
		if (path.size() > 1) {
			for (int s : new int[]{-1, 1}) {
				List<Vec3> p = new ArrayList<>(path.size());
				for (Vec3 v : path) p.add(v.m_82549_(right.m_82490_(s * 0.23D)));
				m.ribbon(p, 0.055D, 0x84D94B, fade * 0.75F, true);
			}
		}
		if (!detailed) return;
		// The tiles also fade out over their first 18 ticks of age.
		float tileAlpha = fade * (float) Math.max(0D, 1D - age / 18D);
		for (int i = 0; i < 4; i++) {
			double s = i % 2 == 0 ? -1D : 1D;
			// i / 2 is integer division, so tiles 0 and 1 sit at height 0.65 and tiles 2 and 3 at
			// 1.11, on alternating sides, moving 0.026 outward and 0.007 upward per tick.
			Vec3 p = origin.m_82549_(right.m_82490_(s * (0.38D + age * 0.026D))).m_82520_(0D, 0.65D + i / 2 * 0.46D + age * 0.007D, 0D);
			m.puzzleTile(p, right, new Vec3(0D, 1D, 0D), 0.16D, 0x84D94B, tileAlpha);
		}
	}
}
