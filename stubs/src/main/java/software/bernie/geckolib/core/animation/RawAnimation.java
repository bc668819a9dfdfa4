// Stand-in for the host, not the host: an animation recipe (stages of named animations).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /**
     * Stages are text labels here, not GeckoLib's Stage records with loop type and wait ticks.
     */
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animation) { return then("play " + animation); }
    public RawAnimation thenLoop(String animation) { return then("loop " + animation); }
    public RawAnimation thenPlayAndHold(String animation) { return then("play_and_hold " + animation); }

    private RawAnimation then(String stage) {
        stages.add(stage);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation r && r.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return String.join(", then ", stages);
    }
}
