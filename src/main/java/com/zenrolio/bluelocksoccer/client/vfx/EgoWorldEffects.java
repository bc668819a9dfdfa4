/*
 * Holds every active client-side visual effect, keyed by player or ball UUID or kept in capped
 * lists. animation, flow, impact and shot feed it, and the shared state is also read through
 * flowStyle, flowAge, flowLeft and nearestFlow. Every entry point first calls ensureWorld, which
 * wipes all state when the client level changes. At the end of each client tick, expired effects
 * are pruned and the nearby ball map is rebuilt. At the after-particles stage, everything visible
 * is drawn into one quad buffer twice, first alpha-blended and then additive, and render state is
 * restored in a finally block.
 */
package com.zenrolio.bluelocksoccer.client.vfx;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.client.ClientCards;
import com.zenrolio.bluelocksoccer.client.TwoGunLayer;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.vfx.EgoPalette;
import com.zenrolio.bluelocksoccer.vfx.EgoStyle;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class EgoWorldEffects {
    /**
     * start and end are in game-time ticks. start may lie before the time the flow was received,
     * so that age counts from the full 300-tick span.
     */
    private record Flow(EgoStyle style, long start, long end) {
    }

    /**
     * Caps new entries in the ribbon, dash, rush and sprint maps.
     */
    private static final int MAX_TRAILS = 32;
    /**
     * Per-frame cap on drawn flow patterns. Players are sorted nearest first, so the nearest ones
     * win.
     */
    private static final int MAX_VISIBLE_FLOWS = 12;
    private static final Map<UUID, Flow> FLOWS = new HashMap<>();
    private static final Map<UUID, ShotRibbon> TRAILS = new HashMap<>();
    private static final Map<UUID, SoccerBallEntity> BALLS = new HashMap<>();
    private static final Map<UUID, SpatialDashEffect> SPATIAL_DASHES = new HashMap<>();
    private static final Map<UUID, DemonRushEffect> DEMON_RUSHES = new HashMap<>();
    private static final Map<UUID, SprintTrailEffect> SPRINTS = new HashMap<>();
    private static final List<ImpactBurst> BURSTS = new ArrayList<>();
    private static final List<ShotBurst> SHOTS = new ArrayList<>();
    /**
     * The level the stored effects belong to, compared by identity.
     */
    private static ClientLevel world;

    public static EgoStyle flowStyle(UUID player) {
        Flow f = FLOWS.get(player);
        return f == null ? null : f.style;
    }

    public static double flowAge(UUID player, double time) {
        Flow f = FLOWS.get(player);
        // Time may include the partial tick, so the age can be fractional.
        return f == null ? -1.0 : time - f.start;
    }

    /** Возвращает оставшиеся тики потока, или -1, если потока нет. */
    static double flowLeft(UUID player, double time) {
        Flow f = FLOWS.get(player);
        return f == null ? -1.0 : f.end - time;
    }

    private EgoWorldEffects() {
    }

    /**
     * Запускает или останавливает эффект анимации игрока
     * (super_sprint, predator_rush, off_ball_movement).
     */
    public static void animation(Player player, String name, float duration, float age, boolean stop) {
        ensureWorld(Minecraft.m_91087_().f_91073_);
        // Without a level nothing starts or stops.
        if (world == null) return;

        // Stops only shorten existing effects so they fade out, and an empty name also stops the
        // off-ball dash.
        if (stop && (name.isEmpty() || name.equals("redkey:off_ball_movement"))) {
            SpatialDashEffect dash = SPATIAL_DASHES.get(player.m_20148_());
            if (dash != null) dash.stop(world.m_46467_());
        } else if (stop && name.equals("redkey:super_sprint")) {
            SprintTrailEffect sprint = SPRINTS.get(player.m_20148_());
            if (sprint != null) sprint.stop(world.m_46467_());
        } else if (!stop && name.equals("redkey:super_sprint")
                && SPRINTS.size() < MAX_TRAILS) {
            SPRINTS.put(player.m_20148_(), new SprintTrailEffect(player, duration, age));
        } else if (!stop && name.equals("redkey:predator_rush") && age < duration
                && DEMON_RUSHES.size() < MAX_TRAILS) {
            DEMON_RUSHES.put(player.m_20148_(), new DemonRushEffect(player, duration, age));
        } else if (!stop && name.equals("redkey:off_ball_movement") && age < duration
                && (SPATIAL_DASHES.size() < MAX_TRAILS
                || SPATIAL_DASHES.containsKey(player.m_20148_()))) {
            SPATIAL_DASHES.put(player.m_20148_(), new SpatialDashEffect(player, duration, age));
        }
    }

    /** Дистанция до ближайшего другого игрока с тем же EgoStyle в пределах range, или -1 если нет. */
    public static double nearestFlow(Player self, EgoStyle style, double range) {
        // -1 means no match, also when no level is known yet.
        if (world == null || FLOWS.isEmpty()) return -1;
        double best = -1;
        for (Map.Entry<UUID, Flow> e : FLOWS.entrySet()) {
            // Only other players with exactly this style count.
            if (e.getValue().style != style || e.getKey().equals(self.m_20148_())) continue;
            Player other = world.m_46003_(e.getKey());
            if (other == null || !other.m_6084_() || other.m_5833_()) continue;
            double d = other.m_20270_(self);
            // Keeps the smallest distance within range: with others at 5 and 3 and range 4, the
            // result is 3.
            if (d <= range && (best < 0 || d < best)) best = d;
        }
        return best;
    }

    public static void flow(UUID player, EgoStyle style, int remaining) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        ensureWorld(level);
        if (level == null) return;
        // A non-positive remaining time or NONE clears the player's flow.
        if (remaining <= 0 || style == EgoStyle.NONE) {
            FLOWS.remove(player);
            return;
        }
        // At most 64 flows, but an existing entry can always be updated.
        if (FLOWS.size() >= 64 && !FLOWS.containsKey(player)) return;
        long now = level.m_46467_();
        // With remaining 120 at time 1000, start is 820 and end is 1120, so flowAge reports 180
        // and flowLeft reports 120.
        FLOWS.put(player, new Flow(style, now - (300 - remaining), now + remaining));
    }

    public static void impact(Vec3 at, int rgb, float mass) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        ensureWorld(level);
        if (level == null) return;
        // Samples the block half a block below the impact point.
        BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.50, at.f_82481_);
        BlockState state = level.m_8055_(pos);
        // Uses tint index 0. A result of -1 falls back to a colour taken from the block state.
        int top = Minecraft.m_91087_().m_91298_().m_92577_(state, level, pos, 0);
        if (top == -1) top = state.m_284242_(level, pos).f_283871_;
        // Цвет пыли: у травы фиксированный, иначе затемнённый оттенок блока под точкой.
        int soil = state.m_60713_(Blocks.f_50440_)
                ? 0x6B4A2E
                : EgoPalette.blend(top, 0x2A1E12, 0.45f);
        // Keeps at most 24 bursts and drops the oldest first.
        if (BURSTS.size() >= 24) BURSTS.remove(0);
        BURSTS.add(new ImpactBurst(at, top, soil, mass, level.m_46467_()));
    }

    public static void shot(int style, int playerId, Vec3 origin, Vec3 contact, Vec3 dir, int rgb, float power) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        ensureWorld(level);
        if (level == null) return;
        // Any style outside this set ends the player's running style-0 burst. A negative style
        // does only this, because of the return below.
        if (style != 0 && style != 5 && style != 6 && style != 7 && style != 8 && style != 10) {
            for (ShotBurst existing : SHOTS)
                if (existing.playerId == playerId && existing.style == 0) existing.end();
        }
        if (style < 0) return;
        if (style == 12) TwoGunLayer.show(playerId, level.m_46467_());
        if (style == 16) FlowForms.cardBurst(contact, dir, power, level.m_46467_());
        // At most 16 shot bursts, dropping the oldest first.
        if (SHOTS.size() >= 16) SHOTS.remove(0);
        SHOTS.add(new ShotBurst(style, playerId, origin, contact, dir, rgb, power, level.m_46467_()));
    }

    private static boolean spatialPerception() {
        return ClientCards.has(Card.SPATIAL_PERCEPTION);
    }

    /**
     * A non-negative controller id marks a held ball, which keeps render running for the
     * possession rings.
     */
    private static boolean anyControlled() {
        for (SoccerBallEntity ball : BALLS.values())
            if (ball.controllerEntityId() >= 0) return true;
        return false;
    }

    private static void ensureWorld(ClientLevel level) {
        // A null level also clears everything and is stored, which turns the other entry points
        // into no-ops.
        if (world == level) return;
        FLOWS.clear();
        TRAILS.clear();
        BALLS.clear();
        SPATIAL_DASHES.clear();
        DEMON_RUSHES.clear();
        SPRINTS.clear();
        BURSTS.clear();
        SHOTS.clear();
        world = level;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ensureWorld(mc.f_91073_);
        // Nothing advances while paused or without a local player.
        if (world == null || mc.f_91074_ == null || mc.m_91104_()) return;

        // A flow ends when its end time passes or its player is dead or spectating. An unloaded
        // player keeps the flow until end.
        FLOWS.entrySet().removeIf(
                e -> {
                    Player p = world.m_46003_(e.getKey());
                    return world.m_46467_() >= e.getValue().end
                            || p != null && (!p.m_6084_() || p.m_5833_());
                });
        // Rebuilt each tick from balls within 96 blocks of the local player.
        BALLS.clear();
        for (Entity entity : world.m_104735_()) {
            if (!(entity instanceof SoccerBallEntity ball) || ball.m_20280_(mc.f_91074_) >= 96.0 * 96.0) continue;
            BALLS.put(ball.m_20148_(), ball);
            ShotRibbon ribbon = TRAILS.get(ball.m_20148_());
            // A new shot sequence on a styled ball replaces its ribbon. A first ribbon for a ball
            // is created only under the cap.
            if (ball.shotStyle() != EgoStyle.NONE
                    && (ribbon == null || ribbon.sequence != ball.shotSequence())
                    && (ribbon != null || TRAILS.size() < MAX_TRAILS)) {
                TRAILS.put(ball.m_20148_(), new ShotRibbon(ball));
            }
        }
        // A ball that left the map is passed as null, and the ribbon's tick result decides
        // removal.
        TRAILS.entrySet().removeIf(e -> !e.getValue().tick(BALLS.get(e.getKey())));
        SPATIAL_DASHES.entrySet().removeIf(
                e -> !e.getValue().tick(world.m_46003_(e.getKey()), world.m_46467_()));
        DEMON_RUSHES.entrySet().removeIf(
                e -> !e.getValue().tick(world.m_46003_(e.getKey()), world.m_46467_()));
        SPRINTS.entrySet().removeIf(
                e -> !e.getValue().tick(world.m_46003_(e.getKey()), world.m_46467_()));
        BURSTS.removeIf(b -> !b.alive(world.m_46467_()));
        SHOTS.removeIf(s -> !s.alive(world.m_46467_()));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || world == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // Returns early when nothing is stored. Balls alone count only if one is held or the
        // spatial perception card is owned.
        if (mc.f_91073_ != world || mc.f_91074_ == null
                || FLOWS.isEmpty() && TRAILS.isEmpty() && SPATIAL_DASHES.isEmpty()
                && DEMON_RUSHES.isEmpty() && SPRINTS.isEmpty()
                && BURSTS.isEmpty() && SHOTS.isEmpty()
                && !anyControlled() && (BALLS.isEmpty() || !spatialPerception())) return;

        Vec3 camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        double time = world.m_46467_() + partial;
        // Nearest first, so MAX_VISIBLE_FLOWS keeps the closest players.
        List<Player> players = new ArrayList<>(world.m_6907_());
        players.sort(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(camera)));
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        RenderSystem.enableDepthTest();
        // Глубина проверяется, но не пишется.
        RenderSystem.depthMask(false);
        // Culling is off so flat quads show from both sides.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);
        try {
            // Pass 0 blends normally and pass 1 is additive. GlowMesh receives pass == 1, and
            // DemonRushEffect, for one, skips its glints in that pass.
            for (int pass = 0; pass < 2; pass++) {
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, pass == 0
                        ? GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA : GlStateManager.DestFactor.ONE);
                // Each pass starts a fresh quad batch that is uploaded at the end of the same
                // pass, so each blend function covers only its own geometry.
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
                GlowMesh mesh = new GlowMesh(buffer,
                        event.getPoseStack().m_85850_().m_252922_(), camera, pass == 1);
                for (Map.Entry<UUID, ShotRibbon> trail : TRAILS.entrySet()) {
                    if (!event.getFrustum().m_113029_(trail.getValue().bounds())) continue;
                    SoccerBallEntity ball = BALLS.get(trail.getKey());
                    // Full detail within 32 blocks, and only while the ball is still tracked.
                    trail.getValue().render(mesh, ball, partial, time,
                            ball != null && ball.m_20182_().m_82557_(camera) < 32.0 * 32.0);
                }
                for (Map.Entry<UUID, SpatialDashEffect> dash : SPATIAL_DASHES.entrySet()) {
                    Player player = world.m_46003_(dash.getKey());
                    if (player == null || player.m_20177_(mc.f_91074_) || player.m_20238_(camera) > 64.0 * 64.0
                            || !event.getFrustum().m_113029_(dash.getValue().bounds())) continue;
                    // Dashes are drawn within 64 blocks if in view, with detail under 24.
                    dash.getValue().render(mesh, time, player.m_20238_(camera) < 24.0 * 24.0);
                }
                for (Map.Entry<UUID, SprintTrailEffect> entry : SPRINTS.entrySet()) {
                    if (!event.getFrustum().m_113029_(entry.getValue().bounds())) continue;
                    entry.getValue().render(mesh, time);
                }
                for (Map.Entry<UUID, DemonRushEffect> entry : DEMON_RUSHES.entrySet()) {
                    Player player = world.m_46003_(entry.getKey());
                    if (player == null || player.m_20177_(mc.f_91074_) || player.m_20238_(camera) > 64.0 * 64.0
                            || !event.getFrustum().m_113029_(entry.getValue().bounds())) continue;
                    entry.getValue().render(mesh, player, partial, time);
                }
                if (spatialPerception()) {
                    for (SoccerBallEntity ball : BALLS.values()) {
                        if (ball.m_20182_().m_82557_(camera) > 64.0 * 64.0) continue;
                        SpatialPerceptionSight.render(mesh, world, ball, partial, time);
                    }
                }
                // Кольца владения: у удерживаемого мяча — под ногами обладателя.
                for (SoccerBallEntity ball : BALLS.values()) {
                    int ownerId = ball.controllerEntityId();
                    if (ownerId < 0) continue;
                    Entity owner = world.m_6815_(ownerId);
                    // Only a live, non-spectating player holder gets rings.
                    if (!(owner instanceof Player holder) || !holder.m_6084_() || holder.m_5833_()) continue;
                    double dd = holder.m_20182_().m_82557_(camera);
                    if (dd > 48.0 * 48.0) continue;
                    Vec3 feet = new Vec3(Mth.m_14139_(partial, holder.f_19854_, holder.m_20185_()),
                            Mth.m_14139_(partial, holder.f_19855_, holder.m_20186_()),
                            Mth.m_14139_(partial, holder.f_19856_, holder.m_20189_()));
                    // Detailed rings under 20 blocks, and beyond 48 blocks none at all.
                    PossessionRings.render(mesh, feet, dd < 20.0 * 20.0, ball.ownerReach());
                }
                for (ShotBurst shot : SHOTS) {
                    // alive is rechecked with the fractional time, so a burst expiring between
                    // ticks stops drawing at once.
                    if (!shot.alive(time) || !event.getFrustum().m_113029_(shot.bounds())) continue;
                    double d = shot.bounds().m_82399_().m_82557_(camera);
                    // Style 5 stays visible to 120 blocks and the other styles to 80.
                    if (d > (shot.style == 5 ? 120.0 * 120.0 : 80.0 * 80.0)) continue;
                    shot.render(mesh, time, d < 32.0 * 32.0, world, partial);
                }
                for (ImpactBurst burst : BURSTS) {
                    if (!event.getFrustum().m_113029_(burst.bounds())) continue;
                    double d = burst.bounds().m_82399_().m_82557_(camera);
                    if (d > 72.0 * 72.0) continue;
                    burst.render(mesh, time, d < 28.0 * 28.0);
                }
                int rendered = 0;
                for (Player player : players) {
                    Flow flow = FLOWS.get(player.m_20148_());
                    if (flow == null || !player.m_6084_() || player.m_5833_() || player.m_20177_(mc.f_91074_)
                            || !event.getFrustum().m_113029_(player.m_20191_().m_82400_(4.0))) continue;
                    double distance = player.m_20182_().m_82557_(camera);
                    // rendered counts only players within 64 blocks, because of short-circuiting,
                    // so at most 12 flows are drawn.
                    if (distance > 64.0 * 64.0 || rendered++ >= MAX_VISIBLE_FLOWS) continue;
                    // Fades in over 10 ticks from start and out over the last 14. Because start is
                    // backdated, the fade-in is usually already complete.
                    float alpha = (float) Math.min(Math.min((time - flow.start) / 10.0, (flow.end - time) / 14.0), 1.0);
                    // Distance fade is full up to 48 blocks and zero at 64: at 56 blocks it is (64
                    // - 56)/16 = 0.5.
                    alpha = Math.max(0f, alpha) * (float) Mth.m_14008_((64.0 - Math.sqrt(distance)) / 16.0, 0.0, 1.0);
                    // The camera player in first-person view gets a faint version.
                    if (player == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_()) alpha *= 0.22F;
                    Vec3 pos = new Vec3(Mth.m_14139_(partial, player.f_19854_, player.m_20185_()),
                            Mth.m_14139_(partial, player.f_19855_, player.m_20186_()),
                            Mth.m_14139_(partial, player.f_19856_, player.m_20189_()));
                    // Horizontal distance moved since the previous tick, passed as the motion
                    // amount.
                    double motion = player.m_20182_().m_82546_(new Vec3(player.f_19854_, player.f_19855_, player.f_19856_))
                            .m_165924_();
                    FlowPatterns.render(mesh, flow.style, pos, Mth.m_14189_(partial, player.f_20884_, player.f_20883_),
                            time - flow.start, motion, alpha, distance < 24.0 * 24.0);
                }
                // Draws this pass's batch before the next blend function is set.
                BufferUploader.m_231202_(buffer.m_231175_());
            }
        } finally {
            // Runs even if an effect throws, so later rendering gets depth writes, culling and
            // default blending back.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }
}
