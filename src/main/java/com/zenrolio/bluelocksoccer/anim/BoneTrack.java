package com.zenrolio.bluelocksoccer.anim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * One bone of an animation: its rotation, position and scale keyframes, sampled at an animation
 * time in ticks.
 *
 * <p>Each channel is sampled component by component between keyframes.</p>
 */
public final class BoneTrack
{
    /** How two keyframes blend into one another. */
    public enum Lerp
    {
        LINEAR, CATMULLROM, SMOOTH, STEP;
    }

    /** A single keyframe. */
    public record Key(float time, float x, float y, float z, Lerp lerp) {}

    /**
     * Each list keeps insertion order until sort(). sample() assumes time order, so sort() must
     * run after the last add(). Keys with duplicate times are kept.
     */
    private final List<Key> rotation = new ArrayList<>();
    private final List<Key> position = new ArrayList<>();
    private final List<Key> scale = new ArrayList<>();

    void add(String channel, Key key)
    {
        switch (channel)
        {
            case "rotation" -> this.rotation.add(key);
            case "position" -> this.position.add(key);
            case "scale" -> this.scale.add(key);
            // Unknown channel names are dropped without notice.
            default -> { }
        }
    }

    void sort()
    {
        // List.sort is stable, so keys with equal times keep their insertion order.
        Comparator<Key> byTime = Comparator.comparingDouble(Key::time);
        this.rotation.sort(byTime);
        this.position.sort(byTime);
        this.scale.sort(byTime);
    }

    public boolean hasRotation()
    {
        return !this.rotation.isEmpty();
    }

    public boolean hasPosition()
    {
        return !this.position.isEmpty();
    }

    public boolean hasScale()
    {
        return !this.scale.isEmpty();
    }

    float lastTime()
    {
        // The result starts at 0, so a track with no keys reports 0.
        float last = 0f;
        for (List<Key> channel : List.of(this.rotation, this.position, this.scale))
        {
            if (!channel.isEmpty())
            {
                last = Math.max(last, channel.get(channel.size() - 1).time());
            }
        }
        return last;
    }

    /** Samples the rotation, writing into {@code out} as x, y, z. */
    public void sampleRotation(float time, float[] out)
    {
        sample(this.rotation, time, out);
    }

    /** Samples the position, writing into {@code out} as x, y, z. */
    public void samplePosition(float time, float[] out)
    {
        sample(this.position, time, out);
    }

    /** Samples the scale, writing into {@code out} as x, y, z. */
    public void sampleScale(float time, float[] out)
    {
        sample(this.scale, time, out);
    }

    private static void sample(List<Key> keys, float time, float[] out)
    {
        if (keys.isEmpty())
        {
            // A channel with no keys samples to zeros, scale included. hasScale() and its siblings
            // tell an absent channel apart from a zero one.
            out[0] = out[1] = out[2] = 0f;
            return;
        }

        // The first key is held before it and the last key after it, so a single key gives a
        // constant value.
        if (time <= keys.get(0).time())
        {
            write(keys.get(0), out);
            return;
        }

        int last = keys.size() - 1;
        if (time >= keys.get(last).time())
        {
            write(keys.get(last), out);
            return;
        }

        /* Past the first and before the last, so there is always a pair to blend between. */
        int index = 0;
        // With duplicate times, the scan stops on the later of the equal keys.
        while (index < last && keys.get(index + 1).time() <= time)
        {
            index ++;
        }

        Key from = keys.get(index);
        Key to = keys.get(index + 1);

        float span = to.time() - from.time();
        // Example: keys at 10 and 20 sampled at 15 give t = 0.5. Segments shorter than 1e-5 ticks
        // use t = 0 rather than dividing by almost nothing.
        float t = span <= 1e-5f ? 0f : (time - from.time()) / span;

        // The earlier key's mode shapes the segment. The later key's mode is not used here.
        switch (from.lerp())
        {
            case STEP -> write(from, out);
            case SMOOTH ->
            {
                // Eases in and out: t 0.5 stays 0.5, while 0.25 becomes 0.15625.
                t = t * t * (3f - 2f * t);
                out[0] = Mth.m_14179_(t, from.x(), to.x());
                out[1] = Mth.m_14179_(t, from.y(), to.y());
                out[2] = Mth.m_14179_(t, from.z(), to.z());
            }
            case CATMULLROM ->
            {
                /* The neighbours clamp at the ends of the track. */
                Key p0 = keys.get(Math.max(0, index - 1));
                // At the ends, the missing neighbour repeats from or to.
                Key p3 = keys.get(Math.min(last, index + 2));

                out[0] = catmull(p0.x(), from.x(), to.x(), p3.x(), t);
                out[1] = catmull(p0.y(), from.y(), to.y(), p3.y(), t);
                out[2] = catmull(p0.z(), from.z(), to.z(), p3.z(), t);
            }
            default ->
            {
                out[0] = Mth.m_14179_(t, from.x(), to.x());
                out[1] = Mth.m_14179_(t, from.y(), to.y());
                out[2] = Mth.m_14179_(t, from.z(), to.z());
            }
        }
    }

    private static void write(Key key, float[] out)
    {
        out[0] = key.x();
        out[1] = key.y();
        out[2] = key.z();
    }

    private static float catmull(float p0, float p1, float p2, float p3, float t)
    {
        float t2 = t * t;
        float t3 = t2 * t;

        // The curve passes through p1 at t = 0 and p2 at t = 1, while p0 and p3 set the slopes. It
        // can overshoot the key values between keys.
        return 0.5f * (2f * p1 + (-p0 + p2) * t + (2f * p0 - 5f * p1 + 4f * p2 - p3) * t2
            + (-p0 + 3f * p1 - 3f * p2 + p3) * t3);
    }
}
