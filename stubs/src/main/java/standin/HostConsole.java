// Stand-in for the host, not the host: the host console. It loads the mod as Forge would, starts a
// level with one player, and reads console lines (see the README).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class HostConsole {
    private static final ExecutorService SERVER_THREAD = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private static MinecraftServer server;
    private static Commands commands;
    private static List<NamedGuiOverlay> overlays = List.of();
    private static List<EntityRenderer<? extends Player>> playerRenderers = new ArrayList<>();
    private static List<String> hud = List.of();
    private static List<String> screenText = List.of();

    private HostConsole() {}

    public static void main(String[] args) throws Exception {
        start(System.getProperty("player", "Dev"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit") || line.equals("exit")) break;
            try {
                run(line);
            } catch (Exception e) {
                Host.line("[error] " + line + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        stop();
    }

    /** Loads the mod as Forge would, starts the server with its level, and logs one player in. */
    public static void start(String playerName) throws Exception {
        // Only the first @Mod class met while walking the root that holds mods.toml is loaded, in
        // file-walk order, whereas Forge loads each mod it discovers.
        Class<?> modClass = findModClass();
        ModLoader.construct(modClass);
        ModLoader.registerSubscribers(modClass);
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoader.postRegistration();
        modBus.post(new EntityAttributeCreationEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        // Mod-bus events come in this fixed order on one thread; FMLCommonSetupEvent, the
        // inter-mod events and FMLLoadCompleteEvent are never posted, unlike Forge.
        modBus.post(new FMLClientSetupEvent());
        RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent();
        modBus.post(overlayEvent);
        overlays = overlayEvent.overlays;
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
        modBus.post(particles);
        Minecraft mc = Minecraft.m_91087_();
        particles.spriteSets.forEach((type, reg) -> mc.f_91061_.m_107378_((ParticleType) type, (net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration) reg));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        int renderers = EntityRenderers.m_174049_(context).size();
        Map<String, EntityRenderer<? extends Player>> skins = EntityRenderers.m_174051_(context);
        modBus.post(new EntityRenderersEvent.AddLayers(skins));
        playerRenderers = new ArrayList<>(skins.values());
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        for (PreparableReloadListener l : reload.listeners)
            if (l instanceof ResourceManagerReloadListener r) r.m_6213_(ClasspathResourceManager.ASSETS);
        Host.line("[load] " + modClass.getName() + ": " + count(ForgeRegistries.ITEMS) + " items, "
                + count(ForgeRegistries.BLOCKS) + " blocks, " + count(ForgeRegistries.ENTITY_TYPES)
                + " entity types, " + count(ForgeRegistries.SOUND_EVENTS) + " sounds, "
                + keys.mappings.size() + " key mappings, " + (overlays.stream().filter(o -> !o.id().m_135827_().equals("minecraft")).count())
                + " overlays, " + renderers + " renderers, " + reload.listeners.size() + " reload listeners");

        server(() -> {
            server = new MinecraftServer();
            ServerLifecycleHooks.setCurrentServer(server);
            new ServerLevel(server, ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld")));
            ModLoader.loadConfigs(ModConfig.Type.SERVER);
            commands = new Commands();
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
            join(playerName, true);
            return null;
        });
        clientTick();
    }

    /** Stops the server: its stopping event, the world saved (saved data, player data), its stopped event. */
    public static void stop() throws Exception {
        server(() -> {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppingEvent());
            server.m_6846_().saveAll();
            for (ServerLevel level : server.m_129785_()) level.m_8895_().save();
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppedEvent());
            return null;
        });
        SERVER_THREAD.shutdown();
    }

    private static Class<?> findModClass() throws Exception {
        ClassLoader loader = HostConsole.class.getClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/mods.toml on the class path");
        String url = toml.toString();
        String rootUrl = url.substring(0, url.length() - "META-INF/mods.toml".length());
        Path root;
        if (rootUrl.startsWith("jar:")) {
            String jar = rootUrl.substring(4, rootUrl.indexOf("!/"));
            root = FileSystems.newFileSystem(Paths.get(new java.net.URI(jar)), (ClassLoader) null).getPath("/");
        } else {
            root = Paths.get(new java.net.URI(rootUrl));
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace('/', '.').replace('\\', '.');
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                if (type.isAnnotationPresent(Mod.class)) return type;
            }
        }
        throw new IllegalStateException("no @Mod class under " + root);
    }

    /** A player logs in; the client of the started player follows it from its login on. */
    private static ServerPlayer join(String name, boolean followed) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_6846_().m_5749_(profile);
        // Each joining player starts at 0.5, 0, 0.5 facing yaw 0 and pitch 0, not at the world
        // spawn or a saved position as in vanilla.
        player.m_7678_(0.5, 0, 0.5, 0, 0);
        if (followed) Host.clientPlayer = player;
        server.m_6846_().join(player);
        return player;
    }

    /** Runs the work on the server thread and waits for it. */
    public static <T> T server(Callable<T> work) throws Exception {
        try {
            return SERVER_THREAD.submit(work).get();
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof Exception ex) throw ex;
            throw e;
        }
    }

    private static ServerPlayer player() {
        return Host.clientPlayer;
    }

    /** One game tick: the server (levels, entities, players), then the client tick and one frame. */
    public static void tick() throws Exception {
        // Time moves only when a tick is asked for, with one server tick and then one client tick
        // in lockstep, whereas the real game runs each side on its own clock at 20 ticks a second.
        server(() -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            runAll(Host.serverWork);
            server.tickChildren();
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                p.m_284548_().tickEntity(p);
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            for (ServerLevel level : server.m_129785_()) level.purgeRemoved();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            return null;
        });
        clientTick();
    }

    private static void runAll(List<Runnable> work) {
        List<Runnable> now = new ArrayList<>(work);
        work.clear();
        now.forEach(Runnable::run);
    }

    /** The client's tick (events, key mappings, movement input to the server player) and one frame. */
    public static void clientTick() throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        mc.hostFollow();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        runAll(Host.clientWork);
        mc.hostTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        runAll(Host.clientWork);
        // Input is copied straight onto the server player's fields on the server thread, with no
        // packet, and only while no screen is open; vanilla moves the local player and sends its
        // position instead.
        if (mc.f_91074_ != null && mc.f_91080_ == null) {
            mc.f_91074_.f_108618_.hostRead(mc.f_91066_);
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(mc.f_91074_, mc.f_91074_.f_108618_));
            Options o = mc.f_91066_;
            ServerPlayer sp = player();
            float forward = mc.f_91074_.f_108618_.f_108567_;
            float left = (o.f_92086_.m_90857_() ? 1 : 0) - (o.f_92088_.m_90857_() ? 1 : 0);
            boolean jump = mc.f_91074_.f_108618_.f_108572_, sneak = o.f_92090_.m_90857_();
            boolean sprint = o.f_92091_.m_90857_() && forward > 0 && !sneak;
            server(() -> {
                sp.f_20902_ = forward;
                sp.f_20900_ = left;
                sp.m_6862_(jump);
                sp.m_20260_(sneak);
                if (sprint || forward <= 0) sp.m_6858_(sprint);
                return null;
            });
        }
        KeyMapping.releasePressed();
        frame();
    }

    /** One frame: world render events, camera angles, every player (own layers, others' name tags), the GUI overlays, the open screen. */
    private static void frame() {
        // Every frame here uses a partial tick of 0, and the HUD, world text and screen output are
        // collected as strings rather than drawn.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        var camera = mc.f_91063_.m_109153_();
        var poseStack = new com.mojang.blaze3d.vertex.PoseStack();
        net.minecraft.client.gui.Font.WORLD_TEXT.clear();
        mc.m_91269_().m_110104_().drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, 0F, camera,
                new net.minecraft.client.renderer.culling.Frustum()));
        var angles = new net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles(0, mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_(), 0F);
        MinecraftForge.EVENT_BUS.post(angles);
        // Every player the client sees: its own with the skin renderer's layers, the others with their name tag.
        for (Player p : mc.f_91073_.m_6907_()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, 0F, poseStack))) continue;
            // Only the first skin renderer draws the own player, whatever its skin model, and
            // other players get only a name tag; vanilla also renders other players' bodies and
            // picks the renderer by skin model.
            if (p == mc.f_91074_) playerRenderers.stream().limit(1).forEach(r -> renderPlayer(r, mc, poseStack));
            else {
                var tag = new net.minecraftforge.client.event.RenderNameTagEvent(p, p.m_7755_());
                MinecraftForge.EVENT_BUS.post(tag);
                if (tag.getResult() != net.minecraftforge.eventbus.api.Event.Result.DENY)
                    mc.f_91062_.m_271703_(tag.getContent().getString(), 0, 0, -1, false, poseStack.m_85850_().m_252922_(),
                            mc.m_91269_().m_110104_(), net.minecraft.client.gui.Font.DisplayMode.NORMAL, 0x40000000, 0xF000F0);
            }
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(p, 0F, poseStack));
        }
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        if (!mc.f_91066_.f_92062_) {
            ForgeGui gui = new ForgeGui();
            int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
            for (NamedGuiOverlay o : overlays) {
                if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(mc.m_91268_(), g, o))) continue;
                o.overlay().render(gui, g, 0F, w, h);
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), g, o));
            }
        }
        hud = new ArrayList<>(g.drawn);
        hud.addAll(net.minecraft.client.gui.Font.WORLD_TEXT);
        hud.addAll(mc.m_91269_().m_110104_().drawn);
        if (angles.getYaw() != mc.f_91074_.m_146908_() || angles.getPitch() != mc.f_91074_.m_146909_() || angles.getRoll() != 0F)
            hud.add(String.format("camera yaw %.1f pitch %.1f roll %.1f", angles.getYaw(), angles.getPitch(), angles.getRoll()));
        if (mc.f_91080_ != null) {
            GuiGraphics s = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            mc.f_91080_.m_88315_(s, 0, 0, 0F);
            screenText = s.drawn;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderPlayer(EntityRenderer r, Minecraft mc, com.mojang.blaze3d.vertex.PoseStack poseStack) {
        r.m_7392_(mc.f_91074_, mc.f_91074_.m_146908_(), 0F, poseStack, mc.m_91269_().m_110104_(), 0xF000F0);
    }

    /** Runs one console line. */
    public static void run(String line) throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "join" -> server(() -> join(a[1], false));
            case "as" -> {
                ServerPlayer p = server.m_6846_().m_11255_(a[1]);
                if (p == null) Host.line("[console] no player " + a[1]);
                else { Host.clientPlayer = p; clientTick(); Host.line("[console] the client follows " + a[1]); }
            }
            case "tp" -> server(() -> {
                ServerPlayer p = player();
                p.m_7678_(d(a[1]), d(a[2]), d(a[3]), a.length > 4 ? (float) d(a[4]) : p.m_146908_(), a.length > 5 ? (float) d(a[5]) : p.m_146909_());
                p.m_146922_(p.m_146908_());
                return null;
            });
            case "give", "wear" -> server(() -> {
                Item item = ForgeRegistries.ITEMS.getValue(id(a[1]));
                if (item == null) { Host.line("[console] unknown item " + a[1]); return null; }
                ItemStack stack = new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                if (a[0].equals("give")) player().m_21008_(InteractionHand.MAIN_HAND, stack);
                else if (item instanceof ArmorItem armor) player().m_8061_(armor.m_40402_(), stack);
                else { Host.line("[console] " + a[1] + " is not worn"); return null; }
                Host.line("[console] " + player().m_36316_().getName() + " " + (a[0].equals("give") ? "holds " : "wears ") + stack);
                return null;
            });
            case "use" -> server(() -> {
                ServerPlayer p = player();
                Host.line("[console] use: " + p.f_8941_.m_6261_(p, p.m_9236_(), p.m_21205_(), InteractionHand.MAIN_HAND));
                return null;
            });
            case "useon" -> server(() -> {
                ServerPlayer p = player();
                BlockPos pos = new BlockPos((int) Math.floor(d(a[1])), (int) Math.floor(d(a[2])), (int) Math.floor(d(a[3])));
                // The hit is always on the block's top face at its centre, whatever way the player
                // looks, whereas vanilla takes the face and point from the player's aim.
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false);
                Host.line("[console] useon: " + p.f_8941_.m_7179_(p, p.m_9236_(), p.m_21205_(), InteractionHand.MAIN_HAND, hit));
                return null;
            });
            case "interact" -> server(() -> {
                ServerPlayer p = player();
                Entity target = findEntity(p, a[1]);
                if (target == null) Host.line("[console] no entity " + a[1]);
                else Host.line("[console] interact " + target + ": " + p.m_36157_(target, InteractionHand.MAIN_HAND));
                return null;
            });
            case "setblock" -> server(() -> {
                Block block = ForgeRegistries.BLOCKS.getValue(id(a[1]));
                if (block == null) { Host.line("[console] unknown block " + a[1]); return null; }
                BlockPos pos = new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                player().m_9236_().m_46597_(pos, block.m_49966_());
                Host.line("[console] " + a[1] + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
                return null;
            });
            case "breakblock" -> server(() -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                Host.line("[console] break: " + player().m_9236_().m_7471_(pos, false));
                return null;
            });
            case "summon" -> server(() -> {
                var type = ForgeRegistries.ENTITY_TYPES.getValue(id(a[1]));
                if (type == null) { Host.line("[console] unknown entity " + a[1]); return null; }
                Entity e = type.m_20615_(player().m_9236_());
                e.m_7678_(d(a[2]), d(a[3]), d(a[4]), 0, 0);
                if (e instanceof net.minecraft.world.entity.Mob mob)
                    mob.m_6518_(player().m_284548_(), null, net.minecraft.world.entity.MobSpawnType.COMMAND, null, null);
                player().m_9236_().m_7967_(e);
                Host.line("[console] summoned " + e);
                return null;
            });
            case "press" -> { key(a[1]).press(); tick(); }
            case "hold" -> key(a[1]).hold();
            case "release" -> key(a[1]).release();
            case "screen" -> {
                Screen s = mc.f_91080_;
                if (s == null) { Host.line("[screen] none"); return; }
                Host.line("[screen] " + s.getClass().getSimpleName() + " " + s.f_96543_ + "x" + s.f_96544_);
                s.m_6702_().forEach(w -> Host.line("  widget " + w));
                screenText.forEach(t -> Host.line("  " + t));
            }
            case "click" -> {
                if (mc.f_91080_ == null) { Host.line("[screen] none"); return; }
                Host.line("[console] click: " + mc.f_91080_.m_6375_(d(a[1]), d(a[2]), 0));
                frame();
            }
            case "key" -> {
                if (mc.f_91080_ == null) { Host.line("[screen] none"); return; }
                int code = InputConstants.m_84851_("key.keyboard." + a[1]).m_84873_();
                Host.line("[console] key " + a[1] + ": " + mc.f_91080_.m_7933_(code, 0, 0));
                frame();
            }
            case "close" -> {
                if (mc.f_91080_ != null) mc.f_91080_.m_7379_();
                frame();
            }
            case "hud" -> { Host.line("[hud] " + hud.size() + " drawn"); hud.forEach(t -> Host.line("  " + t)); }
            case "state" -> server(() -> { state(); return null; });
            case "lang" -> {
                // Any code starting with pt selects pt_br and every other code selects en_us, so
                // only these two languages can be chosen.
                mc.m_91102_().m_264110_(a[1].startsWith("pt") ? "pt_br" : "en_us");
                clientTick();
                Host.line("[console] language " + mc.m_91102_().m_264236_());
            }
            default -> {
                if (line.startsWith("/")) {
                    server(() -> commands.m_230957_(CommandSourceStack.of(player(), player().m_8088_()), line));
                    runAll(Host.clientWork); // the client takes in what the command sent it (its replies, packets)
                } else Host.line("[console] unknown: " + line);
            }
        }
    }

    private static int count(net.minecraftforge.registries.IForgeRegistry<?> registry) {
        return ((net.minecraftforge.registries.ForgeRegistry<?>) registry).getValues().size();
    }

    private static KeyMapping key(String name) {
        KeyMapping k = KeyMapping.byName(name);
        if (k == null) throw new IllegalArgumentException("no key mapping " + name);
        return k;
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static ResourceLocation id(String s) {
        // A bare name gets the namespace redkey, where vanilla's ResourceLocation would default to
        // minecraft.
        return s.contains(":") ? new ResourceLocation(s) : new ResourceLocation("redkey", s);
    }

    private static Entity findEntity(ServerPlayer p, String which) {
        Entity best = null;
        for (Entity e : p.m_9236_().allEntities()) {
            if (e == p) continue;
            String type = String.valueOf(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
            if (which.equals(String.valueOf(e.m_19879_())) || type.equals(which) || type.endsWith(":" + which)) {
                if (best == null || e.m_20280_(p) < best.m_20280_(p)) best = e;
            }
        }
        return best;
    }

    private static void state() {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            Host.line("[state] player " + p + " motion " + p.m_20184_() + " health " + p.m_21223_() + (p == Host.clientPlayer ? " (client)" : ""));
            Host.line("  effects " + p.m_21220_());
            Host.line("  attributes " + p.allAttributes());
            Host.line("  data " + p.getPersistentData());
        }
        for (ServerLevel level : server.m_129785_())
            for (Entity e : level.allEntities())
                if (!server.m_6846_().m_11314_().contains(e))
                    Host.line("[state] entity " + e + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + " motion " + e.m_20184_()
                            + (e instanceof LivingEntity l ? " health " + l.m_21223_() : "") + " onGround " + e.m_20096_());
    }
}
