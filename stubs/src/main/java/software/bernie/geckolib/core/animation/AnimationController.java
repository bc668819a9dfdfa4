// Stand-in for the host, not the host: an animation controller: runs its predicate each client tick and keeps the animation it set.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation current;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() { return name; }

    public RawAnimation getCurrentRawAnimation() { return current; }

    public void setAnimation(RawAnimation animation) {
        this.current = animation;
    }

    /** Runs the predicate; STOP clears the animation. */
    void hostProcess(boolean moving) {
        AnimationState<T> state = new AnimationState<>(animatable, this, moving);
        if (stateHandler.handle(state) == PlayState.STOP) current = null;
    }

    /** What plays now: "none", or the stages of the animation set, e.g. "loop roll". */
    public String currentAnimationName() {
        return current == null ? "none" : current.toString();
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
