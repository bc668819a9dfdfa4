/*
 * Keeps the latest radar scan snapshot and draws each entry as a billboarded label above its
 * target player. accept stores a copy of the entries, the world it arrived in and an expiry time
 * on the world clock. tick clears that state at the end of each client tick once the world
 * changes, the local player fails its checks or the expiry passes. render reads the same three
 * static fields to draw each still-valid entry in the AFTER_PARTICLES stage.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.network.RadarScanPacket;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders every received radar reading as floating text above the scanned player, flashing rainbow for
 *  entries flagged as flow. A fresh scan REPLACES the old one; readings vanish 15 ticks after the last refresh
 *  so a stale radar can't linger. */
@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class RadarLabels {
    /**
     * Never null: it starts empty and is reset to an empty list, so render can test isEmpty
     * directly.
     */
    private static List<RadarScanPacket.Entry> entries = List.of();
    /**
     * The level the current entries belong to; tick and render compare it with the client's level
     * to drop labels left over from another world.
     */
    private static ClientLevel world;
    /**
     * World-clock time after which tick discards the entries; 0 when no world was loaded.
     */
    private static long expires;

    /** Called when a fresh scan result arrives. */
    public static void accept(List<RadarScanPacket.Entry> snapshot) {
        Minecraft mc = Minecraft.m_91087_();
        world = mc.f_91073_;
        // List.copyOf takes an immutable snapshot, so later changes to the caller's list cannot
        // alter what is drawn.
        entries = world == null ? List.of() : List.copyOf(snapshot);
        // Labels lapse 15 ticks after the scan arrives.
        expires = world == null ? 0 : world.m_46467_() + 15;
    }

    /**
     * Runs every client tick so labels disappear even when no further scan arrives.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so the checks run once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // For example, a scan received at clock 100 sets expires to 115, and the entries are
        // cleared at the first tick where the clock reads 116.
        if (mc.f_91073_ != world || world == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_()
                || mc.f_91074_.m_5833_() || world.m_46467_() > expires) {
            entries = List.of();
            world = null;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Labels are drawn in one stage only, so they are not drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || entries.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // A level change since the last tick check still blocks drawing here.
        if (mc.f_91073_ != world || mc.f_91074_ == null || world == null) return;

        PoseStack pose = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float partial = event.getPartialTick();

        for (RadarScanPacket.Entry entry : entries) {
            Player target = world.m_46003_(entry.playerId());
            if (target == null || !target.m_6084_() || target.m_20177_(mc.f_91074_)) continue;
            if (mc.f_91074_.m_20280_(target) > 400.0) continue; // only label players within 20 blocks

            // An entry with percentage 73 reads "73%"; unpredictable entries show the translated
            // word instead.
            String text = entry.unpredictable() ? Lang.tr("IMPREVISÍVEL") : entry.percentage() + "%";
            int color;
            if (entry.flow()) {
                // Rainbow cycle, indexed by the world clock so it reads as one living sweep.
                float hue = ((world.m_46467_() + partial) * 0.016f) % 1.0f;
                color = Mth.m_14169_(hue, 1.0f, 1.0f);
            } else {
                color = entry.unpredictable() ? 0xDF65F4 : 0xFFFFFF;
            }
            // Flow entries blink every 5 ticks: clock 12 gives 12/5=2, which is even, so 0xFF;
            // clock 7 gives 1, which is odd, so 0xA0.
            int alpha = entry.flow() ? (((world.m_46467_() / 5) % 2 == 0) ? 0xFF : 0xA0) : 0xFF;

            pose.m_85836_();
            try {
                // Interpolates between the previous and current position with partial, then
                // subtracts the camera position, because the pose stack here is camera-relative.
                double x = Mth.m_14139_(partial, target.f_19854_, target.m_20185_()) - cam.f_82479_;
                double y = Mth.m_14139_(partial, target.f_19855_, target.m_20186_()) + target.m_20206_() + 0.45
                        - cam.f_82480_;
                double z = Mth.m_14139_(partial, target.f_19856_, target.m_20189_()) - cam.f_82481_;
                pose.m_85837_(x, y, z);
                pose.m_252781_(camera.m_253121_()); // billboard toward the camera
                float size = 0.025f;
                // Negative x and y flip the glyphs so the text reads upright and unmirrored after
                // the camera rotation.
                pose.m_85841_(-size, -size, size);
                // Shifting by half the text width centers the label on the target.
                float w = -mc.f_91062_.m_92895_(text) / 2f;
                mc.f_91062_.m_271703_(text, w, 0, (alpha << 24) | color, false,
                        pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0x55000000, 0xF000F0);
            } finally {
                // The finally block keeps push and pop balanced even if drawing throws.
                pose.m_85849_();
            }
        }
        // Labels are batched into the buffer source, so they only reach the screen once it is
        // flushed after the loop.
        buffers.m_109911_();
    }
}
