// Stand-in for the host, not the host: ServerLevel (entity ticking, saved data, particles printed, tracking events).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Host;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private static final double TRACKING_RANGE = 160;
    private final Map<ServerPlayer, Set<Entity>> tracking = new HashMap<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage(Host.world().resolve("data"));

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
        server.addLevel(this);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p && !e.m_213877_()) out.add(p);
        return out;
    }

    @Nullable
    public Entity m_8791_(UUID id) { return findByUuid(id); }

    public LevelEntityGetter<Entity> m_142646_() { return () -> new ArrayList<>(allEntities()); }

    /** Adds the entity; the players in range start tracking it (Forge's PlayerEvent.StartTracking). */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        updateTracking();
        return true;
    }

    /** Adds a joining or respawned player; it starts tracking every entity in range. */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    /** A player tracks the entities within its view distance (10 chunks); one coming in range posts StartTracking. */
    private void updateTracking() {
        List<ServerPlayer> players = m_6907_();
        tracking.keySet().retainAll(players);
        List<Entity> entities = new ArrayList<>(allEntities());
        for (ServerPlayer p : players) {
            Set<Entity> seen = tracking.computeIfAbsent(p, k -> new HashSet<>());
            for (Entity e : entities) {
                double dx = e.m_20185_() - p.m_20185_(), dz = e.m_20189_() - p.m_20189_();
                boolean inRange = e != p && !e.m_213877_() && dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE;
                if (!inRange) seen.remove(e);
                else if (seen.add(e)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            }
        }
    }

    /** Host hook: the players tracking the entity. */
    public List<ServerPlayer> trackers(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        tracking.forEach((p, seen) -> { if (seen.contains(entity)) out.add(p); });
        return out;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Host.line(String.format("[particle] %s x%d at %.2f %.2f %.2f", particle.m_5942_(), count, x, y, z));
        return m_6907_().size();
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Host.line(String.format("[particle %s] %s x%d at %.2f %.2f %.2f", player.m_36316_().getName(), particle.m_5942_(), count, x, y, z));
        return true;
    }

    /** Host hook: one tick of time, then every non-player entity (players tick apart, inside their tick event). */
    public void tick() {
        advanceTime();
        for (Entity e : new ArrayList<>(allEntities())) if (!(e instanceof Player) && !e.m_213877_()) tickEntity(e);
        purgeRemoved();
        updateTracking();
    }

    /** Host hook: one tick of one entity (old position kept, tick count, then its tick). */
    public void tickEntity(Entity e) {
        e.m_146867_();
        e.f_19797_++;
        e.m_8119_();
    }
}
