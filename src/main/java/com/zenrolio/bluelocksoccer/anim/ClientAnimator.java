package com.zenrolio.bluelocksoccer.anim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side player animator.
 *
 * <p>{@link #apply} + {@link #tick} are the animator lifecycle; {@link #sampleRoot}
 * and {@link #hidesHand} are the polled output queries the render hooks apply.
 *
 * <p>Time advances in {@link #tick()}. Blending is per-channel:
 * ROTATION/POSITION/SCALE are sampled and blended independently, so e.g. an
 * anim with rotation only still animates properly against one with position only.
 */
public final class ClientAnimator {

    /** Per-axis sign factors applied to sampled rotations. */
    private static final float ROT_X = 1f, ROT_Y = 1f, ROT_Z = 1f;

    /** Per-axis sign factors applied to sampled positions. */
    private static final float POS_X = 1f, POS_Y = -1f, POS_Z = 1f;

    /** Degrees → radians — tracks store rotation in degrees, vanilla poses in rad. */
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /** Active animation stacks per player, sorted by priority. */
    private static final Map<UUID, List<AnimInstance>> ACTIVE = new HashMap<>();

    /** Shared scratch buffer for track sampling. */
    private static final float[] SAMPLE = new float[3];

    /**
     * Any instance already at the same priority is told to stop but stays in the stack until its
     * own tick reports it finished. The stack is then re-sorted in ascending order, so higher
     * priorities are blended last, on top of lower ones.
     */
    public static void play(final UUID player, final AnimInstance instance) {
        final List<AnimInstance> stack = ACTIVE.computeIfAbsent(player, k -> new ArrayList<>());
        for (final AnimInstance existing : stack) {
            if (existing.priority() == instance.priority()) existing.stop();
        }
        stack.add(instance);
        stack.sort(Comparator.comparingInt(AnimInstance::priority));
    }

    /**
     * A null id stops every instance for the player; otherwise only instances whose full id string
     * matches are stopped. Removal is left to tick.
     */
    public static void stop(final UUID player, @Nullable final String animationId) {
        final List<AnimInstance> stack = ACTIVE.get(player);
        if (stack == null) return;
        for (final AnimInstance instance : stack) {
            if (animationId != null
                    && !instance.animation().id().toString().equals(animationId)) {
                continue;
            }
            instance.stop();
        }
    }

    /**
     * Drops the stack at once with no fade-out. It does not touch BASES.
     */
    public static void clear(final UUID player) {
        ACTIVE.remove(player);
    }

    /**
     * Every saved model pose is written back before the map is emptied, so no model is left in an
     * animated pose.
     */
    public static void clearAll() {
        ACTIVE.clear();
        BASES.values().forEach(saved -> saved.forEach((part, pose) -> pose.restore(part)));
        BASES.clear();
    }

    /**
     * True while any instance is in the stack, including ones still stopping.
     */
    public static boolean isAnimating(final UUID player) {
        final List<AnimInstance> stack = ACTIVE.get(player);
        return stack != null && !stack.isEmpty();
    }

    /** Live (non-stopping) animation names for debug display. */
    public static List<String> activeAnimationNames(final UUID player) {
        return ACTIVE.getOrDefault(player, List.of()).stream()
                .filter(instance -> !instance.isStopping())
                .map(instance -> instance.animation().id().m_135815_())
                .toList();
    }

    /** True if any playing animation wants the first-person hand hidden this frame. */
    public static boolean hidesHand(final UUID player) {
        final List<AnimInstance> stack = ACTIVE.get(player);
        if (stack == null) return false;
        for (final AnimInstance instance : stack) {
            // Weight is evaluated at partial tick 1, so a stopping instance keeps the hand hidden
            // until its weight reaches zero.
            if (instance.hidesHand() && instance.weight(1f) > 0f) return true;
        }
        return false;
    }

    public static void tick() {
        // An instance is dropped when its tick returns false. A player whose stack empties loses
        // the map entry, so the queries never see stale empty lists.
        final Iterator<Map.Entry<UUID, List<AnimInstance>>> players = ACTIVE.entrySet().iterator();
        while (players.hasNext()) {
            final List<AnimInstance> stack = players.next().getValue();
            stack.removeIf(instance -> !instance.tick());
            if (stack.isEmpty()) players.remove();
        }
    }

    /**
     * Drops stacks for players no longer present so ID-keyed state can't
     * outlive its entity.
     */
    public static void retainPlayers(final Set<UUID> present) {
        // Only ACTIVE is trimmed here. BASES is keyed weakly by model and emptied by restore or
        // clearAll.
        ACTIVE.keySet().retainAll(present);
    }

    /*-----------------------------------------------------------------------
     * the animator: drive the model parts directly every render frame,
     * blending each touched channel rotation->vanilla, position->rest,
     * scale->base independently.
     *-----------------------------------------------------------------------*/

    private static ModelPart part(final AnimBone bone, final PlayerModel<?> model) {
        // ROOT maps to null because it has no model part. sampleRoot handles it on the render pose
        // stack instead.
        switch (bone) {
            case HEAD:
                return model.f_102808_;
            case BODY:
                return model.f_102810_;
            case RIGHT_ARM:
                return model.f_102811_;
            case LEFT_ARM:
                return model.f_102812_;
            case RIGHT_LEG:
                return model.f_102813_;
            case LEFT_LEG:
                return model.f_102814_;
            default:
                return null;
        }
    }

    /**
     * Per-part vanilla pose/scale for {@link #restore}, keyed by model in a
     * {@link WeakHashMap} so it lives no longer than the model it describes.
     */
    private static final Map<PlayerModel<?>, Map<ModelPart, SavedPart>> BASES = new WeakHashMap<>();

    /**
     * Snapshot of one part's pose and its three scale fields, taken before any animation writes to
     * the part.
     */
    private record SavedPart(PartPose pose, float xScale, float yScale, float zScale) {
        void restore(final ModelPart part) {
            part.m_171322_(this.pose);
            part.f_233553_ = this.xScale;
            part.f_233554_ = this.yScale;
            part.f_233555_ = this.zScale;
        }
    }

    /** Re-stamps the model's parts back to vanilla's pose/scale (call each render frame). */
    public static void restore(final PlayerModel<?> model) {
        // Removing the entry instead of reading it means each snapshot is applied once. A frame
        // where apply returned early leaves nothing to restore.
        final Map<ModelPart, SavedPart> saved = BASES.remove(model);
        if (saved != null) saved.forEach((part, value) -> value.restore(part));
    }

    /**
     * Applies animation to the player model. ROTATION/POSITION/SCALE are sampled
     * and blended per channel, independently.
     */
    public static void apply(final PlayerModel<?> model, final Player player,
            final float partialTick) {

        // With no stack, nothing is captured, so restore for this model becomes a no-op.
        final List<AnimInstance> stack = ACTIVE.get(player.m_20148_());
        if (stack == null || stack.isEmpty()) return;

        // A fresh map replaces any earlier one for this model. restore is therefore expected to
        // run between two applies on the same model.
        final Map<ModelPart, SavedPart> saved = new HashMap<>();
        BASES.put(model, saved);

        for (final AnimBone bone : AnimBone.values()) {
            if (bone == AnimBone.ROOT) continue;
            final ModelPart part = part(bone, model);
            if (part == null) continue;

            // note the vanilla pose
            saved.put(part, new SavedPart(part.m_171308_(),
                    part.f_233553_, part.f_233554_, part.f_233555_));

            // The snapshot is taken before applyBone writes the part. Otherwise restore would
            // re-stamp the animated values.
            applyBone(stack, bone, part, player, partialTick);
        }

        // Runs after every bone is written, so the overlays copy the final blended pose.
        copyOuterLayers(model);
    }

    private static void applyBone(final List<AnimInstance> stack, final AnimBone bone,
            final ModelPart part, final Player player, final float partialTick) {

        // The rest pose is the base for position only. Rotation and scale start from the part's
        // current values.
        final PartPose rest = part.m_233566_();
        // start from the vanilla pose every frame
        float rotX = part.f_104203_, rotY = part.f_104204_, rotZ = part.f_104205_;
        float posX = part.f_104200_, posY = part.f_104201_, posZ = part.f_104202_;
        float sclX = part.f_233553_, sclY = part.f_233554_, sclZ = part.f_233555_;

        boolean touched = false;
        // Each later, higher-priority instance blends onto the result of the earlier ones.
        for (final AnimInstance instance : stack) {
            final BoneTrack track = instance.animation().track(bone);
            if (track == null) continue;

            final float weight = instance.weight(partialTick);
            // Zero or negative weight skips the instance entirely, even if its track has keys.
            if (weight <= 0f) continue;
            final float time = instance.time(partialTick);

            if (track.hasRotation()) {
                // SAMPLE is shared and overwritten by every sample call, so each channel reads it
                // straight away. Calls must not overlap across threads.
                track.sampleRotation(time, SAMPLE);
                // ROT_* only scales the sampled degrees. blendRotation converts the vanilla
                // radians itself and returns radians.
                rotX = blendRotation(weight, rotX, ROT_X * SAMPLE[0]);
                rotY = blendRotation(weight, rotY, ROT_Y * SAMPLE[1]);
                rotZ = blendRotation(weight, rotZ, ROT_Z * SAMPLE[2]);
                touched = true;
            }
            // position is an offset from the REST pose, not a delta on vanilla
            if (track.hasPosition()) {
                track.samplePosition(time, SAMPLE);
                // The target is rest plus the sampled offset, with Y negated by POS_Y. For
                // example, rest Y 2 and sampled Y 3 give a target Y of -1.
                posX = Mth.m_14179_(weight, posX, rest.f_171405_ + POS_X * SAMPLE[0]);
                posY = Mth.m_14179_(weight, posY, rest.f_171406_ + POS_Y * SAMPLE[1]);
                posZ = Mth.m_14179_(weight, posZ, rest.f_171407_ + POS_Z * SAMPLE[2]);
                touched = true;
            }
            if (track.hasScale()) {
                track.sampleScale(time, SAMPLE);
                // Scale samples are absolute factors, not offsets from the current scale.
                sclX = Mth.m_14179_(weight, sclX, SAMPLE[0]);
                sclY = Mth.m_14179_(weight, sclY, SAMPLE[1]);
                sclZ = Mth.m_14179_(weight, sclZ, SAMPLE[2]);
                touched = true;
            }
        }
        // parts no animation touched keep vanilla's pose
        if (!touched) return;
        // All nine fields are written even if only one channel was touched. Untouched channels
        // still hold their starting values, so they do not change.
        part.f_104203_ = rotX;
        part.f_104204_ = rotY;
        part.f_104205_ = rotZ;
        part.f_104200_ = posX;
        part.f_104201_ = posY;
        part.f_104202_ = posZ;
        part.f_233553_ = sclX;
        part.f_233554_ = sclY;
        part.f_233555_ = sclZ;
    }

    /**
     * Samples the ROOT track for a player, blended across the stack. ROOT moves
     * and tilts the whole body as one rigid group.
     *
     * @param offset out: xyz translation in blocks (track pixels / 16)
     * @param rotation out: xyz rotation in degrees
     * @return false → no ROOT keyframes this frame (skip all body transforms)
     */
    public static boolean sampleRoot(final UUID player, final float partialTick,
            final float[] offset, final float[] rotation) {

        // Outputs are zeroed first, so callers reusing the arrays never see last frame's values,
        // even when this returns false.
        offset[0] = offset[1] = offset[2] = 0f;
        rotation[0] = rotation[1] = rotation[2] = 0f;

        final List<AnimInstance> stack = ACTIVE.get(player);
        if (stack == null || stack.isEmpty()) return false;

        boolean moved = false;
        for (final AnimInstance instance : stack) {
            final BoneTrack track = instance.animation().track(AnimBone.ROOT);
            if (track == null) continue;

            final float weight = instance.weight(partialTick);
            if (weight <= 0f) continue;
            final float time = instance.time(partialTick);

            if (track.hasPosition()) {
                track.samplePosition(time, SAMPLE);
                // Converts pixels to blocks: a sampled X of 8 becomes 0.5 before blending.
                offset[0] = Mth.m_14179_(weight, offset[0], POS_X * SAMPLE[0] / 16f);
                offset[1] = Mth.m_14179_(weight, offset[1], SAMPLE[1] / 16f);
                offset[2] = Mth.m_14179_(weight, offset[2], POS_Z * SAMPLE[2] / 16f);
                moved = true;
            }
            if (track.hasRotation()) {
                track.sampleRotation(time, SAMPLE);
                // Rotation stays in degrees here; the render hook passes these values straight to
                // the pose stack.
                rotation[0] = Mth.m_14189_(weight, rotation[0], ROT_X * SAMPLE[0]);
                rotation[1] = Mth.m_14189_(weight, rotation[1], ROT_Y * SAMPLE[1]);
                rotation[2] = Mth.m_14189_(weight, rotation[2], ROT_Z * SAMPLE[2]);
                moved = true;
            }
        }
        // True if any weighted instance had ROOT position or rotation keys, even if the blended
        // values came out zero.
        return moved;
    }

    /**
     * Blends vanilla radians against animated DEGREES in degree space along the
     * shortest path, so at weight 0 the result is the vanilla angle.
     */
    static float blendRotation(final float weight, final float vanillaRadians, final float animatedDegrees) {
        // For example, vanilla π/2 radians becomes 90 degrees before wrapping. The blended degree
        // value is converted back to radians on return.
        final float start = Mth.m_14177_(vanillaRadians / DEG_TO_RAD);
        return Mth.m_14189_(weight, start, animatedDegrees) * DEG_TO_RAD;
    }

    /** Mirror the outer layers (hat, jacket, sleeves, pants) onto the animated base. */
    private static void copyOuterLayers(final PlayerModel<?> model) {
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103377_.m_104315_(model.f_102813_);
    }

    private ClientAnimator() {}
}
