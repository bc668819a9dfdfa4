package com.zenrolio.bluelocksoccer.anim;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * A player animation: one {@link BoneTrack} per bone plus its length and loop
 * mode. Immutable; per-instance timing lives in {@link AnimInstance}.
 */
public final class PlayerAnimation {

    /** What happens when time passes the animation length. */
    public enum Loop { LOOP, HOLD, ONCE }

    private final ResourceLocation id;
    /** Animation length; zero or less always samples time 0. */
    private final float length;
    private final Loop loop;
    private final Map<AnimBone, BoneTrack> bones;

    PlayerAnimation(ResourceLocation id, float length, Loop loop, Map<AnimBone, BoneTrack> bones) {
        this.id = id;
        this.length = length;
        this.loop = loop;
        this.bones = bones;
    }

    public ResourceLocation id() {
        return id;
    }

    public float length() {
        return length;
    }

    public Loop loop() {
        return loop;
    }

    /**
     * Null when the animation has no keys for that bone; callers skip such bones.
     */
    @Nullable
    public BoneTrack track(AnimBone bone) {
        return bones.get(bone);
    }

    public Map<AnimBone, BoneTrack> bones() {
        return bones;
    }

    /**
     * Maps a raw playback time to a sample time, or {@code -1} once a
     * {@link Loop#ONCE} animation has run past its length.
     */
    public float timeAt(float elapsed) {
        // Guards the modulo below: with a length of 0, elapsed % length would be NaN.
        if (length <= 0f) return 0f;
        return switch (loop) {
            // Length 2 and elapsed 5 give 1.
            case LOOP -> elapsed % length;
            // Length 2 and elapsed 5 give 2.
            case HOLD -> Math.min(elapsed, length);
            // An elapsed time equal to the length still samples the last frame; only times beyond
            // it give -1.
            case ONCE -> elapsed > length ? -1f : elapsed;
        };
    }
}
