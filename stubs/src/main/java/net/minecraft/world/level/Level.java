// Stand-in for the host, not the host: Level (flat solid floor below y 0, placed blocks, entity list and queries, time, ray clip).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import standin.Host;

public abstract class Level implements BlockGetter {
    /** What a level holds; the client mirror shares the server level's. */
    protected static final class Store {
        final Map<Long, BlockState> blocks = new HashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final RandomSource random = RandomSource.m_216327_();
        final WorldBorder border = new WorldBorder();
        long gameTime;
        ResourceKey<Level> dimension;
    }

    public final boolean f_46443_;
    protected final Store store;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.store = new Store();
        this.store.dimension = dimension;
    }

    /** The client mirror: same blocks, entities and time as {@code source}. */
    protected Level(boolean clientSide, Level source) {
        this.f_46443_ = clientSide;
        this.store = source.store;
    }

    // ---- world facts ----
    @Nullable
    public MinecraftServer m_7654_() { return null; }
    public ResourceKey<Level> m_46472_() { return store.dimension; }
    public long m_46467_() { return store.gameTime; }
    public RandomSource m_213780_() { return store.random; }
    public WorldBorder m_6857_() { return store.border; }
    /**
     * Every position counts as loaded here, while the game answers by whether its chunk is loaded.
     */
    public boolean m_46749_(BlockPos pos) { return true; }

    /** Host hook: one tick of game time. */
    public void advanceTime() { store.gameTime++; }

    // ---- blocks ----
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = store.blocks.get(pos.m_121878_());
        // Unset cells read as stone below y 0 and as air from y 0 up, a flat floor rather than
        // generated chunks.
        return s != null ? s : pos.m_123342_() < 0 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    /** Stores the state; on the server the old block's onRemove and the new block's onPlace run. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // flags is ignored, so there are no neighbour updates, client updates or lighting, which
        // the game drives through these bits.
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        BlockPos at = pos.m_7949_();
        store.blocks.put(at.m_121878_(), state);
        if (!f_46443_) {
            old.m_60753_(this, at, state, false);
            state.m_60696_(this, at, old, false);
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * Always writes air and ignores moving, while the game puts the position's fluid in place of
     * the block.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    private boolean solid(long key, int y) {
        BlockState s = store.blocks.get(key);
        if (s == null) return y < 0;
        return !s.m_60795_() && !s.m_60812_(this, BlockPos.m_122022_(key)).m_83281_();
    }

    /** The unit boxes of every colliding block cell touching {@code area}. */
    public List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = floor(area.f_82288_) - 1, x1 = floor(area.f_82291_) + 1;
        int y0 = floor(area.f_82289_) - 1, y1 = floor(area.f_82292_) + 1;
        int z0 = floor(area.f_82290_) - 1, z1 = floor(area.f_82293_) + 1;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (solid(new BlockPos(x, y, z).m_121878_(), y)) out.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
        return out;
    }

    /** Calls entityInside of every placed block whose cell the entity's box overlaps. */
    public void touchBlocks(Entity entity) {
        if (f_46443_ || store.blocks.isEmpty()) return;
        AABB b = entity.m_20191_();
        for (Map.Entry<Long, BlockState> e : new ArrayList<>(store.blocks.entrySet())) {
            BlockPos p = BlockPos.m_122022_(e.getKey());
            int x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
            if (b.m_82314_(x, y, z, x + 1, y + 1, z + 1))
                e.getValue().m_60682_(this, p, entity);
        }
    }

    /**
     * Only block cells count here, while the game also tests entity collisions and, for an entity,
     * the world border.
     */
    public boolean m_45756_(@Nullable Entity entity, AABB box) { return !m_186434_(entity, box).iterator().hasNext(); }

    /**
     * The entity is ignored, and shapes stay in block-local coordinates instead of being moved to
     * their block as the game's are.
     */
    public Iterable<VoxelShape> m_186434_(@Nullable Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (AABB cell : collisionBoxes(box))
            if (cell.m_82381_(box)) {
                BlockPos p = BlockPos.m_274561_(cell.f_82288_, cell.f_82289_, cell.f_82290_);
                out.add(m_8055_(p).m_60812_(this, p));
            }
        return out;
    }

    /**
     * The heightmap type is ignored and only set blocks count, so an empty column gives 0 even
     * though the floor is solid.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = 0;
        for (Map.Entry<Long, BlockState> e : store.blocks.entrySet()) {
            BlockPos p = BlockPos.m_122022_(e.getKey());
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() + 1 > top && solid(e.getKey(), p.m_123342_())) top = p.m_123342_() + 1;
        }
        return top;
    }

    private static int floor(double v) { return (int) Math.floor(v); }

    /** Ray from ClipContext's start to end through block cells; the first solid cell is the hit. */
    @Override
    public BlockHitResult m_45547_(ClipContext ctx) {
        // The context's fluid handling is ignored, and hits land on cell faces, not on the block's
        // real shape.
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = floor(from.f_82479_), y = floor(from.f_82480_), z = floor(from.f_82481_);
        if (hits(ctx, x, y, z)) return new BlockHitResult(from, nearest(-dx, -dy, -dz), new BlockPos(x, y, z), true);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = next(from.f_82479_, dx, x), ty = next(from.f_82480_, dy, y), tz = next(from.f_82481_, dz, z);
        double ddx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), ddy = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), ddz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        while (true) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += ddx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += ddy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += ddz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            if (t > 1) break;
            if (hits(ctx, x, y, z))
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), face, new BlockPos(x, y, z), false);
        }
        return BlockHitResult.m_82426_(to, nearest(dx, dy, dz), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static double next(double p, double d, int cell) {
        if (d == 0) return Double.MAX_VALUE;
        return (d > 0 ? cell + 1 - p : p - cell) / Math.abs(d);
    }

    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private boolean hits(ClipContext ctx, int x, int y, int z) {
        long key = new BlockPos(x, y, z).m_121878_();
        if (ctx.block() == ClipContext.Block.OUTLINE) {
            BlockState s = store.blocks.get(key);
            return s == null ? y < 0 : !s.m_60795_();
        }
        return solid(key, y);
    }

    // ---- entities ----
    /** Adds the entity to the level's list. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || store.entities.contains(entity)) return false;
        store.entities.add(entity);
        return true;
    }

    /** Host hook: every entity in the level, players included. */
    public List<Entity> allEntities() { return store.entities; }

    /** Drops removed entities from the list. */
    public void purgeRemoved() { store.entities.removeIf(Entity::m_213877_); }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : store.entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    @Nullable
    public Entity findByUuid(UUID id) {
        for (Entity e : store.entities) if (e.m_20148_().equals(id) && !e.m_213877_()) return e;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : store.entities) if (e instanceof Player p && !e.m_213877_()) out.add(p);
        return out;
    }

    @Nullable
    public Player m_46003_(UUID id) { return findByUuid(id) instanceof Player p ? p : null; }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(store.entities))
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    // ---- sound: logged ----
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the sound's id and position are logged, and no player hears it.
        if (!f_46443_) Host.line(String.format("[sound] %s at %.2f %.2f %.2f", sound.m_11660_(), x, y, z));
    }

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
}
