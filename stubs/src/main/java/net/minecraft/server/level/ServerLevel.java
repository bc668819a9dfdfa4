// Stand-in for the host, not the host: ServerLevel (entity ticking, saved data, particles printed, tracking events).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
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
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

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

    /** Adds the entity; every player here starts tracking it (Forge's PlayerEvent.StartTracking). */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        for (ServerPlayer p : m_6907_()) if (p != entity) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
        return true;
    }

    /** Adds a joining or respawned player; it starts tracking every entity already here. */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
        for (Entity e : new ArrayList<>(allEntities())) if (e != player && !e.m_213877_()) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e));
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
    }

    /** Host hook: one tick of one entity (old position kept, tick count, then its tick). */
    public void tickEntity(Entity e) {
        e.m_146867_();
        e.f_19797_++;
        e.m_8119_();
    }
}
