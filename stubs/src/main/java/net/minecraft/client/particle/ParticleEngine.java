// Stand-in for the host, not the host: particle engine (providers, live particles ticked; each added particle is one console line).
package net.minecraft.client.particle;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import standin.Host;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    public final List<Particle> particles = new ArrayList<>();

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(type, sprites);
        providers.put(type, registration.m_107419_(sprites));
    }

    /** Makes a particle through its type's provider (sprites loaded from assets/ns/particles/name.json on first use). */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Minecraft mc = Minecraft.m_91087_();
        if (provider == null || mc.f_91073_ == null) return null;
        MutableSpriteSet sprites = spriteSets.get(options.m_6012_());
        // Sprites are loaded on first use from the first word of the options' text, where the game
        // loads every particle definition during a resource reload.
        if (sprites != null && sprites.sprites.isEmpty()) sprites.load(new ResourceLocation(options.m_5942_().split(" ")[0]));
        Particle particle = provider.m_6966_(options, mc.f_91073_, x, y, z, xd, yd, zd);
        if (particle != null) m_107344_(particle);
        return particle;
    }

    public void m_107344_(Particle particle) {
        // The particle is listed at once and without a cap, where the game queues it until its
        // next tick and keeps each render type's count bounded.
        particles.add(particle);
        Host.line("[particle] " + particle);
    }

    public void m_107388_() {
        for (Particle p : new ArrayList<>(particles)) p.m_5989_();
        particles.removeIf(p -> !p.m_107276_());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        final List<TextureAtlasSprite> sprites = new ArrayList<>();

        void load(ResourceLocation type) {
            ResourceLocation file = new ResourceLocation(type.m_135827_(), "particles/" + type.m_135815_() + ".json");
            Resource json = ClasspathResourceManager.ASSETS.m_213713_(file).orElse(null);
            if (json == null) return;
            try (Reader reader = json.m_215508_()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement t : root.getAsJsonArray("textures")) sprites.add(new TextureAtlasSprite(new ResourceLocation(t.getAsString())));
            } catch (Exception e) {
                throw new IllegalStateException("Bad particle definition " + file, e);
            }
        }

        /** The frame for this point of a life: age 0 is the first sprite, age == lifetime the last. */
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }
    }
}
