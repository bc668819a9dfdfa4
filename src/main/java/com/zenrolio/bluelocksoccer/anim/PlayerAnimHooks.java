package com.zenrolio.bluelocksoccer.anim;

import com.zenrolio.bluelocksoccer.client.MoveItCutsceneOverlay;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge-bus wiring for the player animator:
 *
 * <ul>
 *   <li>Client tick END → {@link ClientAnimator#tick()}: advances every playing
 *       animation once per tick.</li>
 *   <li>{@link RenderPlayerEvent} Pre/Post (Pre at LOWEST) → applies the ROOT
 *       track's offset and rotation to the render pose stack.</li>
 *   <li>{@link RenderHandEvent} → {@link ClientAnimator#hidesHand} hides the first-
 *       person arm.</li>
 *   <li>{@link RenderNameTagEvent} → deny while the cutscene portrait renders.</li>
 *   <li>Logging out → clear ID-keyed state for the session.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerAnimHooks {

    private PlayerAnimHooks() {
    }

    /** Level seen on the previous tick; a change clears all animation state. */
    private static ClientLevel lastLevel;

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // While paused, nothing advances and nothing is cleared, so animations resume where they
        // stopped.
        if (Minecraft.m_91087_().m_91104_()) return; // freeze while paused

        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        // a world swap must not carry animations over into the new level
        if (lastLevel != level) {
            ClientAnimator.clearAll();
            lastLevel = level;
        }
        // With no level, clearing repeats every tick, so nothing played in between survives.
        if (level == null) {
            ClientAnimator.clearAll();
            return;
        }
        // drop stacks of players no longer alive in the level, then advance the rest
        {
            // Only living players count. A player who died or left has its stack dropped before
            // tick could advance it.
            final Set<UUID> present = new HashSet<>();
            level.m_6907_().stream()
                    .filter(LivingEntity::m_6084_)
                    .forEach(player -> present.add(player.m_20148_()));
            ClientAnimator.retainPlayers(present);
            ClientAnimator.tick();
        }
    }

    // Root motion displaces the RENDER only: the player's real position,
    // shadow and hitbox stay put.

    // one frame can render several players, so whether we pushed the pose
    // stack is tracked per render, not as one sticky flag
    private record RenderFrame(Player player, PoseStack pose, boolean pushed) {}
    /**
     * Pre pushes and Post pops, so nested player renders pair up last in, first out.
     */
    private static final Deque<RenderFrame> FRAMES = new ArrayDeque<>();

    private static final float[] OFFSET = new float[3];
    private static final float[] ROTATION = new float[3];

    /**
     * LOWEST runs this after other handlers. A frame is recorded even when nothing moved, so Post
     * has an entry to match.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPre(final RenderPlayerEvent.Pre event) {
        final Player player = event.getEntity();
        final boolean moved = ClientAnimator.sampleRoot(
                player.m_20148_(), event.getPartialTick(), OFFSET, ROTATION);
        FRAMES.push(new RenderFrame(player, event.getPoseStack(), moved));
        if (!moved) return;

        // This is opened only when ROOT moved. onRenderPost closes it only when pushed is true,
        // which keeps the stack balanced.
        event.getPoseStack().m_85836_();

        // rotate the offset by the interpolated body yaw so it is applied in the
        // player's local frame
        final float bodyYaw = Mth.m_14189_(
                event.getPartialTick(), player.f_20884_, player.f_20883_);
        // Offset X and Z are turned to the body's facing. Yaw 0 gives (-x, y, -z); yaw 90 gives
        // (z, y, -x).
        final double ry = Math.toRadians(bodyYaw);
        final double sin = Math.sin(ry);
        final double cos = Math.cos(ry);
        final double rx = OFFSET[0];
        final double rz = OFFSET[2];
        event.getPoseStack().m_85837_(
                -cos * rx + sin * rz,
                OFFSET[1],
                -sin * rx - cos * rz);
        // undo the body yaw, apply the ROOT rotation in local space, re-apply the yaw
        event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        // Axes at exactly zero are skipped. The ROOT rotation sits between removing and re-adding
        // the body yaw, so it acts around the player's own axes.
        if (ROTATION[2] != 0f) {
            event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(ROTATION[2]));
        }
        if (ROTATION[1] != 0f) {
            event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(ROTATION[1]));
        }
        if (ROTATION[0] != 0f) {
            event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(ROTATION[0]));
        }
        // The same yaw is re-added, so an all-zero ROTATION leaves the net facing unchanged.
        event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(bodyYaw));
    }

    @SubscribeEvent
    public static void onRenderPost(final RenderPlayerEvent.Post event) {
        // Only the top entry is checked. A Post for a different player or pose stack leaves the
        // deque untouched.
        final RenderFrame frame = FRAMES.peek();
        if (frame == null
                || frame.player() != event.getEntity()
                || frame.pose() != event.getPoseStack()) {
            return; // unmatched render
        }
        // The frame is popped even when nothing was pushed, so frames without root motion do not
        // pile up.
        FRAMES.pop();
        if (frame.pushed()) {
            event.getPoseStack().m_85849_();
        }
    }

    /** Hide the first-person hand while a hand-hiding animation plays. */
    @SubscribeEvent
    public static void onRenderHand(final RenderHandEvent event) {
        // Only the local player's stack decides the first-person hand.
        final Player self = Minecraft.m_91087_().f_91074_;
        if (self != null && ClientAnimator.hidesHand(self.m_20148_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Hides above-head nametags while the cutscene overlay renders its portrait,
     * so regular nametags keep working otherwise.
     */
    @SubscribeEvent
    public static void onNameTag(final RenderNameTagEvent event) {
        if (MoveItCutsceneOverlay.isRenderingPortrait()) {
            // The result is set to DENY only during the portrait render; other frames leave it
            // alone.
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Clear every ID-keyed map so a fresh session can't inherit leaked animations.
     */
    @SubscribeEvent
    public static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event) {
        ClientAnimator.clearAll();
        // FRAMES is cleared as well, since a Pre with no matching Post would otherwise stay on top
        // and block later matches.
        FRAMES.clear();
    }

    /**
     * Reload listener registration is a mod-bus event, so it needs a subscriber separate from the
     * Forge-bus hooks above.
     */
    @Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        private Setup() {
        }

        /** Re-parses every {@link PlayerAnimation} on each client resource reload. */
        @SubscribeEvent
        public static void onRegisterReloadListeners(final RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new AnimationLoader());
        }
    }
}
