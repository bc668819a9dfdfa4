// Stand-in for the host, not the host: GeckoLib entry point and the client tick of its controllers.
package software.bernie.geckolib;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class GeckoLib {
    public static void initialize() {}

    /** Host: one client tick of the animation controllers of every GeckoLib entity given. */
    public static void hostTick(Iterable<? extends Entity> entities) {
        for (Entity entity : entities) {
            if (entity instanceof GeoAnimatable animatable) manager(entity).tick(entity.m_20184_().m_165925_() > 1.0E-6);
        }
    }

    /** Host: the animation manager of a GeckoLib entity (its controllers and their current animations). */
    public static AnimatableManager<?> manager(Entity entity) {
        return ((GeoAnimatable) entity).getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
    }
}
