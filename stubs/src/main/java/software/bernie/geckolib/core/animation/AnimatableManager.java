// Stand-in for the host, not the host: the animation controllers of one animatable.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * A registrar kept past the constructor can still add controllers here, since it writes into the
 * live map, whereas GeckoLib builds its map once after registration.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    /** Host: one tick; every controller runs its predicate. */
    public void tick(boolean moving) {
        for (AnimationController<T> c : controllers.values()) c.hostProcess(moving);
    }

    /** Host: "controller=animation" for each controller. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        controllers.forEach((name, c) -> b.append(b.length() > 0 ? ", " : "").append(name).append('=').append(c.currentAnimationName()));
        return b.toString();
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) ((Map) manager.controllers).put(c.getName(), c);
            return this;
        }
    }
}
