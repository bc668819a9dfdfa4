package com.zenrolio.bluelocksoccer.anim;

import net.minecraft.util.Mth;

/**
 * One animation playing (or fading out) on a player, with its speed, fades and priority.
 */
public final class AnimInstance
{
    private final PlayerAnimation animation;
    private final float speed;
    private final int fadeIn;
    private final int fadeOut;
    private final int priority;
    private final boolean hideHand;

    /**
     * Ticks since the start, before speed is applied. previous holds the value from one tick
     * earlier, so a partial frame can be placed between the two.
     */
    private float elapsed;
    private float previous;

    private boolean stopping;
    private float stopElapsed;
    private float stopPrevious;
    /**
     * The weight at the moment stop() ran. The fade-out scales down from this value.
     */
    private float stopWeight;

    public AnimInstance(PlayerAnimation animation, float speed, int fadeIn, int fadeOut, int priority,
        boolean hideHand)
    {
        this.animation = animation;
        // Zero, negative, NaN or infinite speed falls back to 1, so animation time never runs
        // backwards or stalls.
        this.speed = Float.isFinite(speed) && speed > 0f ? speed : 1f;
        // Negative fade lengths mean no fade.
        this.fadeIn = Math.max(0, fadeIn);
        this.fadeOut = Math.max(0, fadeOut);
        this.priority = priority;
        this.hideHand = hideHand;
    }

    public PlayerAnimation animation()
    {
        return this.animation;
    }

    public int priority()
    {
        return this.priority;
    }

    public boolean hidesHand()
    {
        return this.hideHand;
    }

    /** Starts the fade-out. Idempotent. */
    public void stop()
    {
        if (this.stopping)
        {
            return;
        }
        this.stopping = true;
        this.stopElapsed = 0f;
        this.stopPrevious = 0f;
        /* A fade-out begun while still fading in starts from the current blend. */
        this.stopWeight = this.fadeIn <= 0 ? 1f : Mth.m_14036_(this.elapsed / this.fadeIn, 0f, 1f);
    }

    public boolean isStopping()
    {
        return this.stopping;
    }

    /** Advances one game tick. Returns false once the fade-out finished and it should be dropped. */
    public boolean tick()
    {
        this.previous = this.elapsed;
        // Elapsed keeps advancing while stopping, so the pose keeps moving during the fade-out.
        this.elapsed += 1f;

        if (this.stopping)
        {
            this.stopPrevious = this.stopElapsed;
            this.stopElapsed += 1f;
            // Example: with fadeOut 5 this returns true while stopElapsed is 1 to 5 and false at
            // 6. With fadeOut 0 the instance is dropped on the first tick after stop().
            return this.stopElapsed <= this.fadeOut;
        }

        /* A once-played animation that ran out of frames stops itself. */
        if (this.animation.loop() == PlayerAnimation.Loop.ONCE && this.elapsed * this.speed >= this.animation.length())
        {
            stop();
        }

        return true;
    }

    /** The animation time to sample at, in ticks, for the fractional position of the frame. */
    public float time(float partial)
    {
        float face = Mth.m_14179_(partial, this.previous, this.elapsed);
        float time = this.animation.timeAt(face * this.speed);

        /* A negative time means the animation ran out: keep its final pose. */
        return time < 0f ? this.animation.length() : time;
    }

    /** The blend weight of this animation: fades in from 0 and out to 0. */
    public float weight(float partial)
    {
        float in = 1f;
        if (this.fadeIn > 0)
        {
            float face = Mth.m_14179_(partial, this.previous, this.elapsed);
            in = Mth.m_14036_(face / this.fadeIn, 0f, 1f);
        }

        // Until stop(), the weight is the fade-in factor alone.
        if (!this.stopping)
        {
            return in;
        }

        // With no fade-out, a stopping instance contributes nothing immediately.
        if (this.fadeOut <= 0)
        {
            return 0f;
        }

        float face = Mth.m_14179_(partial, this.stopPrevious, this.stopElapsed);
        // The fade-in factor is not applied from here on, because stopWeight froze it when stop()
        // ran.
        return this.stopWeight * Mth.m_14036_(1f - face / this.fadeOut, 0f, 1f);
    }

    /** Seeks to an absolute elapsed time in ticks. */
    public void seek(float age)
    {
        // Both fields are set together, so the next frame does not blend across the jump. NaN and
        // infinite values become 0, and negative values become 0. The fade-in weight follows
        // elapsed, so seeking past fadeIn skips the fade. Stopping state is left as it is.
        this.elapsed = this.previous = Math.max(0f, Float.isFinite(age) ? age : 0f);
    }
}
