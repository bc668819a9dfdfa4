// Stand-in for the host, not the host: packet targets, each resolving to the server players it reaches.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Targets here only yield a list of server players, which SimpleChannel.send searches for the one
 * client player. Forge's PacketTarget instead carries a packet sender that writes to each player's
 * connection.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> players());
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(tp -> {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            double dx = p.m_20185_() - tp.x, dy = p.m_20186_() - tp.y, dz = p.m_20189_() - tp.z;
            if (p != tp.excluded && p.m_9236_().m_46472_().equals(tp.dim) && dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2)
                out.add(p);
        }
        return out;
    });
    /** The players tracking the entity, and a player entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> {
        List<ServerPlayer> out = e.m_9236_() instanceof ServerLevel level ? level.trackers(e) : new ArrayList<>();
        if (e instanceof ServerPlayer sp) out.add(sp);
        return out;
    });

    private final Function<T, List<ServerPlayer>> resolve;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolve) {
        this.resolve = resolve;
    }

    private static List<ServerPlayer> players() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : server.m_6846_().m_11314_();
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolve.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolve.apply(null));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }

    /** A point and radius (Forge names the radius r2) in a dimension, optionally excluding one player. */
    public static final class TargetPoint {
        public final ServerPlayer excluded;
        public final double x, y, z, r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }
    }
}
