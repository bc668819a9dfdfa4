// Stand-in for the host, not the host: the registries the mod fills and looks up.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    /** In registration order: blocks before items (block items need their block), then the rest. */
    private static final List<ForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type");

    private static <V> ForgeRegistry<V> make(String name) {
        return byName(new ResourceLocation("minecraft", name));
    }

    /** The registry of that name, made on first use (e.g. for a DeferredRegister created from a ResourceKey). */
    @SuppressWarnings("unchecked")
    static synchronized <V> ForgeRegistry<V> byName(ResourceLocation name) {
        for (ForgeRegistry<?> r : ALL) if (r.name.equals(name)) return (ForgeRegistry<V>) r;
        ForgeRegistry<V> r = new ForgeRegistry<>(name);
        ALL.add(r);
        return r;
    }

    public static List<ForgeRegistry<?>> all() {
        return List.copyOf(ALL);
    }
}
