/*
 * Strengthens the local player's jumps whenever either HUD trait key is "bunny", by adding EXTRA
 * to the vertical part of its motion at the jump event.
 */
package com.zenrolio.bluelocksoccer.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds extra upward velocity to the local player's jumps when either trait is "bunny".
 */
@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class BunnyJump {
	private static final double EXTRA = 0.16;

	private BunnyJump() {
	}

	@SubscribeEvent
	public static void onJump(LivingEvent.LivingJumpEvent event) {
		LocalPlayer self = Minecraft.m_91087_().f_91074_;
		// Jump events arrive for every living entity. Anything other than the local player, or the
		// case with no local player at all, is skipped.
		if (event.getEntity() != self || self == null) {
			return;
		}
		if (!"bunny".equals(HudIconsData.getTrait1Key()) && !"bunny".equals(HudIconsData.getTrait2Key())) {
			return;
		}
		Vec3 v = self.m_20184_();
		// Horizontal motion is unchanged; e.g. a vertical 0.40 becomes 0.56.
		self.m_20334_(v.f_82479_, v.f_82480_ + EXTRA, v.f_82481_);
	}
}
