// Stand-in for the host, not the host: the client level, a mirror of the server level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Same blocks, time and entities as the server level (one JVM). Entity queries answer with the
 * client's {@link LocalPlayer} in place of the server player it mirrors.
 */
public class ClientLevel extends Level {
    public final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(true, serverLevel);
        this.serverLevel = serverLevel;
    }

    private static Entity mirror(Entity e) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        return local != null && e == local.server ? local : e;
    }

    /** Every live entity, as the client sees it. */
    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) if (!e.m_213877_()) out.add(mirror(e));
        return out;
    }

    @Override
    public Entity m_6815_(int id) {
        Entity e = super.m_6815_(id);
        return e == null ? null : mirror(e);
    }

    @Override
    public Entity findByUuid(UUID id) {
        Entity e = super.findByUuid(id);
        return e == null ? null : mirror(e);
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : m_104735_()) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_104735_()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }
}
