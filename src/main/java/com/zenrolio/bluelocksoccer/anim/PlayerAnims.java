/*
 * Tracks which animations each player is playing on the server so their instances can be sampled
 * there, and mirrors every start and stop to clients as a PlayerAnimPacket. play() loads an
 * animation (caching it in SERVER_ANIMATIONS), adds it to the player's State and broadcasts it.
 * Each State catches its instances up to the current tick only when a method reads or changes it,
 * so an instance is ticked once per tick value however often it is read. onTick drops empty
 * states, onStartTracking replays live animations to new viewers, and logout, dimension change and
 * death wipe the player's state.
 */
package com.zenrolio.bluelocksoccer.anim;

import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.PlayerAnimPacket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "redkey")
public final class PlayerAnims {
    /** Animations currently playing, by player UUID. */
    private static final Map<UUID, State> ACTIVE = new HashMap<>();
    private static final Map<ResourceLocation, PlayerAnimation> SERVER_ANIMATIONS = new HashMap<>();
    private PlayerAnims() {}
    /**
     * FADE is the default fade-in and fade-out; the LAYER_ values serve as priorities, and
     * starting an animation stops any running one of equal priority.
     */
    public static final int FADE = 3, LAYER_IDLE = 0, LAYER_CAST = 10, LAYER_ATTACK = 20, LAYER_CINEMATIC = 30;
    private record Playing(ResourceLocation id, AnimInstance instance, float speed, int fadeIn, int fadeOut,
                           int priority, boolean hideHand, long started) {
        /**
         * Rebuilds the start packet for a late viewer with elapsed ticks as the last argument,
         * e.g. started 200 and tick 215 gives 15; Math.max holds it at 0 if tick is earlier than
         * started.
         */
        PlayerAnimPacket packet(ServerPlayer player, long tick) {
            return new PlayerAnimPacket(player.m_19879_(), id.toString(), speed, fadeIn, fadeOut, priority,
                    hideHand, false, Math.max(0L, tick - started));
        }
    }
    /**
     * playing stays sorted by ascending priority, so the highest layer comes last; samples is an
     * unmodifiable snapshot of those instances in that order, rebuilt after the list changes.
     */
    private static final class State {
        long tick; final List<Playing> playing = new ArrayList<>(); List<AnimInstance> samples = List.of();
        State(long tick) { this.tick = tick; }
        void refreshSamples() { samples = playing.stream().map(Playing::instance).toList(); }
        /**
         * Ticks every instance once per elapsed tick and drops those whose tick() returns false;
         * tick 100 and serverTick 103 runs three rounds. Once the list empties the loop stops and
         * tick jumps straight to serverTick, and a serverTick below tick runs nothing but still
         * resets tick.
         */
        void advance(long serverTick) {
            boolean removedAny = false;
            while (tick < serverTick && !playing.isEmpty()) {
                removedAny |= playing.removeIf(p -> !p.instance.tick());
                tick++;
            }
            tick = serverTick;
            if (removedAny) refreshSamples();
        }
    }
    public static ResourceLocation id(String path) { return new ResourceLocation("redkey", path); }
    public static void play(ServerPlayer player, ResourceLocation animation) {
        play(player, animation, 1f, FADE, FADE, LAYER_CAST, false);
    }

    /**
     * Does not advance the state, so an entry that has finished since the last advance can still
     * match; entries already told to stop are excluded.
     */
    public static boolean startedThisTick(ServerPlayer player) {
        var state = ACTIVE.get(player.m_20148_());
        long now = player.m_9236_().m_46467_();
        return state != null && state.playing.stream().anyMatch(p -> p.started == now && !p.instance.isStopping());
    }
    public static void playFullBody(ServerPlayer player, ResourceLocation animation, int priority) {
        play(player, animation, 1f, FADE, FADE, priority, true);
    }
    /**
     * The state is advanced before the new entry is added so older instances finish their pending
     * ticks first; equal-priority entries are only told to stop and leave on a later advance once
     * their tick() returns false. The packet goes out even when load() returns null, leaving the
     * server with no state for it.
     */
    public static void play(ServerPlayer player, ResourceLocation id, float speed,
                            int fadeIn, int fadeOut, int priority, boolean hideHand) {
        var animation = load(id);
        if (animation != null) {
            long now = player.m_9236_().m_46467_();
            State state = ACTIVE.computeIfAbsent(player.m_20148_(), k -> new State(now));
            state.advance(now);
            for (var old : state.playing) {
                if (old.priority == priority) old.instance.stop();
            }
            state.playing.add(new Playing(id,
                    new AnimInstance(animation, speed, fadeIn, fadeOut, priority, hideHand), speed,
                    fadeIn, fadeOut, priority, hideHand, now));
            state.playing.sort(Comparator.comparingInt(Playing::priority));
            state.refreshSamples();
        }
        send(player, new PlayerAnimPacket(player.m_19879_(), id.toString(), speed, fadeIn, fadeOut, priority, hideHand, false));
    }
    /**
     * A null id stops every entry and sends an empty id string; the packet carries fade-in 0 and
     * true where play() passes false, and it is sent even when the server holds no state.
     */
    public static void stop(ServerPlayer player, ResourceLocation id) {
        var state = ACTIVE.get(player.m_20148_());
        if (state != null) {
            state.advance(player.m_9236_().m_46467_());
            state.playing.stream()
                    .filter(p -> id == null || p.id.equals(id))
                    .forEach(p -> p.instance.stop());
        }
        send(player, new PlayerAnimPacket(player.m_19879_(), id == null ? "" : id.toString(), 1f, 0, FADE, 0, false, true));
    }
    public static void stopAll(ServerPlayer player) {
        stop(player, null);
    }
    /**
     * stop() advances the state, which can remove entries from playing, so the ids are copied into
     * a list before any stop() runs; each id sends its own stop packet.
     */
    public static void stopLayer(ServerPlayer player, int priority) {
        var state = ACTIVE.get(player.m_20148_());
        if (state != null) state.playing.stream().filter(p -> p.priority == priority).map(Playing::id)
                .distinct().toList().forEach(id -> stop(player, id));
    }

    static List<AnimInstance> instances(ServerPlayer player) {
        var state = ACTIVE.get(player.m_20148_());
        if (state == null) return List.of();
        state.advance(player.m_9236_().m_46467_());
        return state.samples;
    }
    /**
     * Only successful loads are cached, so a missing or broken file is looked up again on every
     * call. The path joins id.m_135827_() and id.m_135815_(), and the JSON's top-level animations
     * object must hold a member named by id.m_135815_(); any exception is logged and yields null.
     */
    private static PlayerAnimation load(ResourceLocation id) {
        var cached = SERVER_ANIMATIONS.get(id);
        if (cached != null) return cached;
        PlayerAnimation result = null;
        String path = "/assets/" + id.m_135827_() + "/animations/player/" + id.m_135815_() + ".animation.json";
        try (InputStream input = PlayerAnims.class.getResourceAsStream(path)) {
            if (input != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject animations = json.getAsJsonObject("animations");
                if (animations != null && animations.has(id.m_135815_()))
                    result = AnimationLoader.readAnimation(id, animations.getAsJsonObject(id.m_135815_()));
            }
        } catch (Exception e) {
            LogUtils.getLogger().warn("Could not sample player animation {}", id, e);
        }
        if (result != null) SERVER_ANIMATIONS.put(id, result);
        return result;
    }
    /**
     * Advancing here in the END phase keeps instances ticking with no other calls, and the map
     * entry goes away once nothing is left playing.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        var state = ACTIVE.get(player.m_20148_());
        if (state != null) {
            state.advance(player.m_9236_().m_46467_());
            if (state.playing.isEmpty()) ACTIVE.remove(player.m_20148_());
        }
    }
    /**
     * Only the new viewer gets the packets, each with its elapsed ticks, so it joins running
     * animations partway through instead of from the start.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer tracked)) return;
        var state = ACTIVE.get(tracked.m_20148_());
        if (state == null) return;
        long now = tracked.m_9236_().m_46467_();
        state.advance(now);
        state.playing.stream().filter(p -> !p.instance.isStopping())
                .forEach(p -> ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), p.packet(tracked, now)));
    }
    /**
     * The stop-all packet reaches the player and trackers before the state is dropped, so clients
     * are not left playing animations the server no longer tracks.
     */
    private static void forget(ServerPlayer player) {
        stopAll(player); ACTIVE.remove(player.m_20148_());
    }
    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }
    @SubscribeEvent public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }
    @SubscribeEvent public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }
    /**
     * Both maps are static, so clearing them keeps states and cached animations from one server
     * run out of the next.
     */
    @SubscribeEvent public static void onServerStopped(ServerStoppedEvent e) {
        ACTIVE.clear(); SERVER_ANIMATIONS.clear();
    }
    private static void send(ServerPlayer player, PlayerAnimPacket packet) {
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
    }
}
