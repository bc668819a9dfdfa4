package com.zenrolio.bluelocksoccer.cards;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Zonas de campo salvas por mundo. O mundo não é modificado: cada zona é uma caixa no
 * espaço, com um tipo e um {@code side} (1 ou 2) que diz de qual dos dois gols ela é.
 */
public final class FieldZones extends SavedData {

    /**
     * Save file name for this data. Changing it makes existing worlds load an empty zone list.
     */
    private static final String FILE = "redkey_field_biomes";

    /**
     * Declaration order sets priority. at() prefers the lowest ordinal, so reordering constants
     * changes which overlapping zone wins, e.g. Goal Area over Penalty Area.
     */
    public enum Type {
        GOAL_AREA("Goal Area"), PENALTY_AREA("Penalty Area"), CORNER("Corner"),
        WINGS("Wings"), DEFENSE_AREA("Defense Area"), MID_AREA("Mid Area");

        public final String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * This lowercase key is what gets saved. Renaming a constant orphans saved zones of that
         * type, and load() then drops them.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Returns null for an unknown key instead of throwing, so load() can skip the entry.
         */
        @Nullable public static Type byKey(String key) {
            for (var t : values()) if (t.key().equals(key)) return t;
            return null;
        }
    }

    public record Zone(Type type, int side, AABB box) {
        public String label() {
            // Side 0 gives just the label, e.g. "Corner"; side 2 gives "Corner 2".
            return type.label + (side > 0 ? " " + side : "");
        }
    }

    private final List<Zone> zones = new ArrayList<>();

    private FieldZones() {
    }

    private static FieldZones data(ServerLevel level) {
        return level.m_8895_().m_164861_(FieldZones::load, FieldZones::new, FILE);
    }

    public static FieldZones load(CompoundTag tag) {
        FieldZones data = new FieldZones();
        // Type 10 is the NBT compound tag, so entries of any other tag type are not read.
        ListTag list = tag.m_128437_("Zones", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag z = list.m_128728_(i);
            Type type = Type.byKey(z.m_128461_("Type"));
            // Unknown types are dropped silently, and the next save no longer contains them.
            if (type == null) continue;
            data.zones.add(new Zone(type, z.m_128451_("Side"), new AABB(
                    z.m_128459_("X0"), z.m_128459_("Y0"), z.m_128459_("Z0"),
                    z.m_128459_("X1"), z.m_128459_("Y1"), z.m_128459_("Z1"))));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Zone zone : zones) {
            CompoundTag z = new CompoundTag();
            z.m_128359_("Type", zone.type.key());
            z.m_128405_("Side", zone.side);
            z.m_128347_("X0", zone.box.f_82288_);
            z.m_128347_("Y0", zone.box.f_82289_);
            z.m_128347_("Z0", zone.box.f_82290_);
            z.m_128347_("X1", zone.box.f_82291_);
            z.m_128347_("Y1", zone.box.f_82292_);
            z.m_128347_("Z1", zone.box.f_82293_);
            list.add(z);
        }
        tag.m_128365_("Zones", list);
        return tag;
    }

    // ---- consulta ----

    public static boolean any(ServerLevel level) {
        // Callers treat an empty list as "no field defined" and skip every zone rule.
        return !data(level).zones.isEmpty();
    }

    public static List<Zone> all(ServerLevel level) {
        // Returns a snapshot that callers cannot modify; later edits to the zones do not show up
        // in it.
        return List.copyOf(data(level).zones);
    }

    /** Zona de maior prioridade (menor ordinal da enum) que contém o ponto. */
    @Nullable public static Zone at(ServerLevel level, Vec3 pos) {
        Zone best = null;
        for (Zone zone : data(level).zones) {
            if (zone.box.m_82390_(pos) && (best == null || zone.type.ordinal() < best.type.ordinal())) {
                best = zone;
            }
        }
        return best;
    }

    @Nullable public static Zone at(ServerPlayer player) {
        // The point is lifted 0.1 above the feet, so the test never sits exactly at floor height
        // on a box's bottom face.
        return at(player.m_284548_(), player.m_20182_().m_82520_(0, 0.1, 0));
    }

    public static boolean inside(ServerPlayer player, Type type, int side) {
        Vec3 pos = player.m_20182_().m_82520_(0, 0.1, 0);
        for (Zone zone : data(player.m_284548_()).zones) {
            // Side 0 matches zones of either side.
            if (zone.type == type && (side == 0 || zone.side == side) && zone.box.m_82390_(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lado do próprio jogador: 1 quando defende o vermelho, 2 quando defende o outro,
     * 0 quando {@link FieldSides#defendsRed} não define lado algum.
     */
    public static int ownSide(ServerPlayer player) {
        Boolean red = FieldSides.defendsRed(player);
        return red == null ? 0 : (red ? 1 : 2);
    }

    // ---- edição ----

    /** Cria uma zona entre os dois cantos de um retângulo, de minY até maxY. */
    public static void add(ServerLevel level, Type type, int side, BlockPos a, BlockPos b, int minY, int maxY) {
        FieldZones data = data(level);
        // The max X/Z get +1 so both corner blocks are fully covered: x=3 and x=5 give a box from
        // 3 to 6. Y is used as given, with no +1.
        data.zones.add(new Zone(type, side, new AABB(
                Math.min(a.m_123341_(), b.m_123341_()), minY, Math.min(a.m_123343_(), b.m_123343_()),
                Math.max(a.m_123341_(), b.m_123341_()) + 1, maxY, Math.max(a.m_123343_(), b.m_123343_()) + 1)));
        data.m_77762_();
    }

    /** Variante que recebe a caixa exata da zona. */
    public static void addBox(ServerLevel level, Type type, int side, AABB box) {
        FieldZones data = data(level);
        // The box is stored exactly as passed; nothing merges or removes duplicates.
        data.zones.add(new Zone(type, side, box));
        data.m_77762_();
    }

    /** Remove toda zona cuja caixa intercepta a área horizontal dada, em qualquer altura. */
    public static List<Zone> clearArea(ServerLevel level, BlockPos a, BlockPos b) {
        FieldZones data = data(level);
        // Same +1 block-to-box conversion as add(), so a zone made from the same corners is always
        // hit.
        double minX = Math.min(a.m_123341_(), b.m_123341_());
        double maxX = Math.max(a.m_123341_(), b.m_123341_()) + 1;
        double minZ = Math.min(a.m_123343_(), b.m_123343_());
        double maxZ = Math.max(a.m_123343_(), b.m_123343_()) + 1;
        List<Zone> removed = new ArrayList<>();
        data.zones.removeIf(zone -> {
            AABB box = zone.box;
            // Comparisons are strict, so a zone that only touches the area's edge (ending at x=3
            // when the area starts at 3) is kept. Y is ignored.
            boolean hit = box.f_82291_ > minX && box.f_82288_ < maxX && box.f_82293_ > minZ && box.f_82290_ < maxZ;
            if (hit) removed.add(zone);
            return hit;
        });
        // Marks the data dirty only when something was removed.
        if (!removed.isEmpty()) data.m_77762_();
        return removed;
    }

    public static int clear(ServerLevel level) {
        FieldZones data = data(level);
        int count = data.zones.size();
        data.zones.clear();
        data.m_77762_();
        return count;
    }

    /**
     * Gera as zonas padrão a partir dos dois gols, para um campo de largura {@code width}.
     * Devolve quantas zonas foram criadas (0 se os gols estão a menos de 10 blocos).
     */
    public static int generate(ServerLevel level, Vec3 red, Vec3 blue, double width) {
        // The axis points from the red goal to the blue one. The long axis is whichever of X or Z
        // differs more, and a tie picks X.
        Vec3 axis = blue.m_82546_(red);
        boolean alongX = Math.abs(axis.f_82479_) >= Math.abs(axis.f_82481_);
        double length = Math.abs(alongX ? axis.f_82479_ : axis.f_82481_);
        // Goals under 10 blocks apart create nothing and leave the stored zones untouched.
        if (length < 10) return 0;

        double dir = Math.signum(alongX ? axis.f_82479_ : axis.f_82481_);
        double startT = alongX ? red.f_82479_ : red.f_82481_;
        double centerS = alongX ? (red.f_82481_ + blue.f_82481_) / 2 : (red.f_82479_ + blue.f_82479_) / 2;
        // endT is the blue goal's position on the long axis; any sideways offset between the goals
        // is averaged into centerS.
        double endT = startT + dir * length;
        // Boxes reach 4 blocks below the lower goal and 30 above the higher one.
        double minY = Math.min(red.f_82480_, blue.f_82480_) - 4;
        double maxY = Math.max(red.f_82480_, blue.f_82480_) + 30;
        double half = width / 2;

        List<Zone> made = new ArrayList<>();
        for (int side = 1; side <= 2; side++) {
            // Side 1 is measured from the red goal and side 2 from the blue one, each pointing
            // inward toward the other goal.
            double goalT = side == 1 ? startT : endT;
            double inward = side == 1 ? dir : -dir;

            // Example with length 100 and width 60: the goal area is 5.2 deep with half-width 8.1;
            // the penalty area is 15.7 deep with half-width 17.7.
            made.add(zone(Type.GOAL_AREA, side, alongX, goalT, inward, 0, length * 0.052, centerS, half * 0.27, minY, maxY));
            made.add(zone(Type.PENALTY_AREA, side, alongX, goalT, inward, 0, length * 0.157, centerS, half * 0.59, minY, maxY));

            // Defense area: da linha do gol até 1/3 do comprimento para dentro.
            made.add(zone(Type.DEFENSE_AREA, side, alongX, goalT, inward, 0, length / 3, centerS, half, minY, maxY));

            // Mid area: dessa mesma linha de defesa até o meio do campo.
            made.add(zone(Type.MID_AREA, side, alongX, goalT, inward, length / 3, length / 2, centerS, half, minY, maxY));

            // Wings e corners: um de cada lado da largura. Os corners pegam a ponta (12% da
            // meia largura) e começam 2 blocos atrás da linha do gol.
            for (int lateral = -1; lateral <= 1; lateral += 2) {
                // The wing's outer edge lands exactly on the touchline. With half 30 the centre is
                // offset 24.6 with half-width 5.4, spanning 19.2 to 30.
                double wingCenter = centerS + lateral * (half - half * 0.18);
                made.add(zone(Type.WINGS, side, alongX, goalT, inward, length * 0.09, length / 2,
                        wingCenter, half * 0.18, minY, maxY));

                // Same layout for the corner: with half 30, 26.4 ± 3.6 spans 22.8 to 30.
                double cornerCenter = centerS + lateral * (half - half * 0.12);
                made.add(zone(Type.CORNER, side, alongX, goalT, inward, -2, length * 0.09,
                        cornerCenter, half * 0.12, minY, maxY));
            }
        }
        // The new zones are appended, not swapped in, so a second call duplicates every zone.
        FieldZones data = data(level);
        data.zones.addAll(made);
        data.m_77762_();
        // Always 16 when reached: 2 sides times (4 areas + 2 wings + 2 corners).
        return made.size();
    }

    private static Zone zone(Type type, int side, boolean alongX, double goalT, double inward,
            double t0, double t1, double centerS, double halfS, double minY, double maxY) {
        // t0 and t1 are distances from the goal line in the inward direction. Sorting them keeps
        // the box valid whichever way inward points.
        double p0 = goalT + inward * t0;
        double p1 = goalT + inward * t1;
        double tMin = Math.min(p0, p1);
        double tMax = Math.max(p0, p1);
        // The width axis is the other horizontal axis.
        AABB box = alongX
                ? new AABB(tMin, minY, centerS - halfS, tMax, maxY, centerS + halfS)
                : new AABB(centerS - halfS, minY, tMin, centerS + halfS, maxY, tMax);
        return new Zone(type, side, box);
    }
}
