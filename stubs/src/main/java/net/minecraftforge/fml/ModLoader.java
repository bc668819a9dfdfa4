// Stand-in for the host, not the host: the host console's hooks to load the mod as Forge would.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import standin.Host;

public final class ModLoader {
    /** The host is a client with an integrated server, so client code runs. */
    public static final Dist DIST = Dist.CLIENT;

    private ModLoader() {
    }

    /** Constructs the @Mod class with its id as the active namespace. */
    public static Object construct(Class<?> modClass) throws ReflectiveOperationException {
        ModLoadingContext.get().activeNamespace = modClass.getAnnotation(Mod.class).value();
        return modClass.getConstructor().newInstance();
    }

    /** Registers every @Mod.EventBusSubscriber class found beside the mod class (its directory or jar), as Forge's scan does. */
    public static void registerSubscribers(Class<?> modClass) throws IOException, URISyntaxException {
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            Path base = jar == null ? root : jar.getPath("/");
            for (Path f : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = base.relativize(f).toString().replace('/', '.').replace('\\', '.');
                try {
                    registerSubscriber(Class.forName(name.substring(0, name.length() - 6), false, modClass.getClassLoader()));
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    /** Registers an @Mod.EventBusSubscriber class's static listeners on its bus, if its dist includes ours. */
    public static void registerSubscriber(Class<?> type) {
        Mod.EventBusSubscriber s = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (s == null || !Arrays.asList(s.value()).contains(DIST)) return;
        (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.get().getModEventBus()
                : MinecraftForge.EVENT_BUS).register(type);
    }

    /** Posts registration on the mod bus, registry by registry (blocks, items, then the rest): fills every DeferredRegister. */
    public static void postRegistration() {
        ForgeRegistries.all().forEach(r -> FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(r)));
    }

    /** Loads the registered configs of a type from the world's serverconfig/<modid>-<type>.toml (written when missing). */
    public static void loadConfigs(ModConfig.Type type) throws IOException {
        Path dir = Host.world().resolve("serverconfig");
        for (ModConfig c : ModLoadingContext.get().configs)
            if (c.type() == type) c.spec().load(dir.resolve(c.modId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
