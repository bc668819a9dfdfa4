/*
 * Saved per-level map from block position to field radius, written under FILE as a Zones list of
 * Pos and Radius entries. FieldConfigBlock adds and removes entries, and findNearestZone returns
 * the closest one without checking its radius, or null on a level that is not a ServerLevel or has
 * no zones.
 */
package com.zenrolio.bluelocksoccer.block;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists one configurable field radius per field-config block. */
public final class FieldZoneRegistry extends SavedData {
    private static final String FILE = "redkey_field_zones";
    private final Map<BlockPos, Integer> zones = new HashMap<>();
    public record Zone(BlockPos center, int radius) {}
    private FieldZoneRegistry() {}

    private static FieldZoneRegistry data(ServerLevel level) {
        return level.m_8895_().m_164861_(FieldZoneRegistry::load, FieldZoneRegistry::new, FILE);
    }
    /**
     * Entries lacking either key with the expected tag type are skipped, and radii are clamped to
     * 10..300 as in register(), matching FieldConfigBlock's MIN_RADIUS and MAX_RADIUS.
     */
    public static FieldZoneRegistry load(CompoundTag tag) {
        FieldZoneRegistry result = new FieldZoneRegistry();
        var list = tag.m_128437_("Zones", 10);
        for (int i = 0; i < list.size(); ++i) {
            var entry = list.m_128728_(i);
            if (entry.m_128425_("Pos", 4) && entry.m_128425_("Radius", 3))
                result.zones.put(BlockPos.m_122022_(entry.m_128454_("Pos")),
                        Mth.m_14045_(entry.m_128451_("Radius"), 10, 300));
        }
        return result;
    }
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        zones.forEach((pos, radius) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Pos", pos.m_121878_());
            entry.m_128405_("Radius", radius);
            list.add(entry);
        });
        tag.m_128365_("Zones", list);
        return tag;
    }
    /**
     * m_77762_ is called only when the stored value changed: a first registration compares against
     * null and so always counts, while putting 60 over 60 does not.
     */
    public static void register(Level level, BlockPos pos, int radius) {
        if (level instanceof ServerLevel server) {
            var data = data(server); int sanitized = Mth.m_14045_(radius, 10, 300);
            if (!Integer.valueOf(sanitized).equals(data.zones.put(pos.m_7949_(), sanitized))) data.m_77762_();
        }
    }
    public static void unregister(Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            var data = data(server); if (data.zones.remove(pos) != null) data.m_77762_();
        }
    }
    public static Zone findNearestZone(Level level, BlockPos pos) {
        return level instanceof ServerLevel server ? data(server).nearest(pos) : null;
    }
    /**
     * Picks the key with the smallest m_123331_ to pos; GoalScoring compares this same measure
     * with the radius squared.
     */
    public Zone nearest(BlockPos pos) {
        return zones.entrySet().stream()
                .min(Comparator.comparingDouble(entry -> entry.getKey().m_123331_(pos)))
                .map(entry -> new Zone(entry.getKey(), entry.getValue())).orElse(null);
    }
}
