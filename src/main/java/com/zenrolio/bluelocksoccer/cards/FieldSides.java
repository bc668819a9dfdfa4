package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.ability.TeamManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lado do campo por jogador (lado próprio ↔ lado adversário), derivado das
 * zonas marcadas (FieldZones) ou, sem elas, dos gols vermelho/azul registrados.
 *
 * Blocos de gol num raio de CLUSTER viram UM gol só, cujo centro é usado pra
 * projetar o jogador no eixo entre os gols. O gol defendido por cada time é
 * lido do jersey equipado (TeamManager), marcado manualmente ou aprendido
 * pelos gols marcados.
 */
public final class FieldSides extends SavedData {
    /**
     * This is the saved-data name. Changing it makes existing worlds start from an empty instance.
     */
    private static final String FILE = "redkey_field_sides";
    /**
     * Compared as squared distance (≤ 100), so blocks up to 10 blocks from the anchor form one
     * goal.
     */
    private static final double CLUSTER = 10.0;

    // Meia largura da faixa do meio, em fração do eixo entre os gols.
    private static final double MIDDLE_HALF_WIDTH = 0.16;

    public enum Side {
        OWN,
        MIDDLE,
        ENEMY,
        /** Campo não mapeado ou lado do jogador desconhecido. */
        UNKNOWN
    }

    private final Set<BlockPos> redGoals = new HashSet<>();
    private final Set<BlockPos> blueGoals = new HashSet<>();
    /** Por jersey: true = o gol VERMELHO é o próprio pra aquele time. */
    private final Map<String, Boolean> defendsRed = new HashMap<>();
    /** Times com mapeamento fixado manualmente. */
    private final Set<String> manual = new HashSet<>();

    private FieldSides() {
    }

    private static FieldSides data(ServerLevel level) {
        // Loads the saved instance or creates an empty one, so the result is never null.
        return level.m_8895_().m_164861_(FieldSides::load, FieldSides::new, FILE);
    }

    public static FieldSides load(CompoundTag tag) {
        FieldSides d = new FieldSides();
        // A missing key reads as an empty array, so older saves load with no goals.
        for (long p : tag.m_128467_("Red")) {
            d.redGoals.add(BlockPos.m_122022_(p));
        }
        for (long p : tag.m_128467_("Blue")) {
            d.blueGoals.add(BlockPos.m_122022_(p));
        }
        CompoundTag teams = tag.m_128469_("Teams");
        for (String key : teams.m_128431_()) {
            d.defendsRed.put(key, teams.m_128471_(key));
        }
        // Type 8 is the string tag, so entries of any other type are not read.
        ListTag manual = tag.m_128437_("Manual", 8);
        for (int i = 0; i < manual.size(); i++) {
            d.manual.add(manual.m_128778_(i));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Positions are stored as packed longs and read back with BlockPos.m_122022_ in load.
        tag.m_128388_("Red", redGoals.stream().mapToLong(BlockPos::m_121878_).toArray());
        tag.m_128388_("Blue", blueGoals.stream().mapToLong(BlockPos::m_121878_).toArray());
        CompoundTag teams = new CompoundTag();
        defendsRed.forEach(teams::m_128379_);
        tag.m_128365_("Teams", teams);
        ListTag manualList = new ListTag();
        manual.forEach(key -> manualList.add(StringTag.m_129297_(key)));
        tag.m_128365_("Manual", manualList);
        return tag;
    }

    public static void registerGoal(ServerLevel level, BlockPos goal, boolean isRed) {
        FieldSides d = data(level);
        // An immutable copy is stored because scan passes a MutableBlockPos that keeps moving.
        // Storing that object directly would corrupt the set.
        if ((isRed ? d.redGoals : d.blueGoals).add(goal.m_7949_())) {
            d.m_77762_();
        }
    }

    public static void unregisterGoal(ServerLevel level, BlockPos goal) {
        FieldSides d = data(level);
        // The non-short-circuit | clears the position from both sets even if it was found in red.
        if (d.redGoals.remove(goal) | d.blueGoals.remove(goal)) {
            d.m_77762_();
        }
    }

    /** Centroide do gol (cluster de blocos) mais perto de from. */
    @Nullable
    private static Vec3 nearestGoalCenter(Set<BlockPos> goals, Vec3 from) {
        // The anchor is the single block whose center is nearest by squared distance. Ties keep
        // the first found in set iteration order.
        BlockPos anchor = null;
        double best = Double.MAX_VALUE;
        for (BlockPos g : goals) {
            double d = g.m_252807_().m_82557_(from);
            if (d < best) {
                best = d;
                anchor = g;
            }
        }
        if (anchor == null) {
            return null;
        }
        // Centroide dos blocos do mesmo gol (cluster ao redor do âncora).
        double x = 0;
        double y = 0;
        double z = 0;
        int n = 0;
        for (BlockPos g : goals) {
            if (g.m_123331_(anchor) <= CLUSTER * CLUSTER) {
                x += g.m_123341_() + 0.5;
                y += g.m_123342_() + 0.5;
                z += g.m_123343_() + 0.5;
                n++;
            }
        }
        return new Vec3(x / n, y / n, z / n);
    }

    /**
     * Centros dos gols vermelho e azul mais próximos de `near` (Red, Blue),
     * ou null se faltar algum deles.
     */
    @Nullable
    public static Vec3[] goalCenters(ServerLevel level, Vec3 near) {
        FieldSides d = data(level);
        Vec3 red = nearestGoalCenter(d.redGoals, near);
        Vec3 blue = nearestGoalCenter(d.blueGoals, near);
        return red == null || blue == null ? null : new Vec3[]{red, blue};
    }

    /**
     * Progresso no campo (0 = gol vermelho, 1 = gol azul) projetado na reta entre
     * os centros dos gols mais próximos. NAN quando o campo não está mapeado.
     */
    private static double progress(ServerPlayer player) {
        FieldSides d = data(player.m_284548_());
        Vec3 pos = player.m_20182_();
        Vec3 red = nearestGoalCenter(d.redGoals, pos);
        Vec3 blue = nearestGoalCenter(d.blueGoals, pos);
        if (red == null || blue == null) {
            return Double.NaN;
        }
        // Y is zeroed so goal height and jump height do not affect the projection.
        Vec3 axis = blue.m_82546_(red).m_82542_(1, 0, 1);
        double len2 = axis.m_82556_();
        // Goals less than 5 blocks apart horizontally (len² < 25) count as unmapped.
        if (len2 < 25) {
            return Double.NaN;
        }
        // t = (pos − red)·axis / |axis|². For red at x = 0, blue at x = 100 and the player at x =
        // 25, t = 0.25. t goes below 0 or above 1 behind either goal.
        return pos.m_82546_(red).m_82542_(1, 0, 1).m_82526_(axis) / len2;
    }

    /**
     * Faixa do meio: zona MID_AREA se houver zonas marcadas; senão
     * ±MIDDLE_HALF_WIDTH do centro na reta entre os gols.
     */
    public static boolean isMiddle(ServerPlayer player) {
        if (FieldZones.any(player.m_284548_())) {
            // Once any zone exists, the axis fallback is never used, even outside every zone.
            return FieldZones.inside(player, FieldZones.Type.MID_AREA, 0);
        }
        double t = progress(player);
        // Without zones, the middle band is t from 0.34 to 0.66.
        return !Double.isNaN(t) && Math.abs(t - 0.5) <= MIDDLE_HALF_WIDTH;
    }

    /**
     * Lado em que o jogador está: pela zona marcada se houver uma com lado,
     * senão pela posição no eixo e pelo gol que o time dele defende.
     */
    public static Side sideOf(ServerPlayer player) {
        FieldZones.Zone z = FieldZones.at(player);
        // Zones with side 0 fall through to the axis test.
        if (z != null && z.side() > 0) {
            int own = FieldZones.ownSide(player);
            // Sem lado próprio registrado: desconhecido.
            if (own == 0) {
                return Side.UNKNOWN;
            }
            if (z.side() != own) {
                return Side.ENEMY;
            }
            return z.type() == FieldZones.Type.MID_AREA ? Side.MIDDLE : Side.OWN;
        }
        double t = progress(player);
        Boolean red = defendsRed(player);
        if (Double.isNaN(t) || red == null) {
            return Side.UNKNOWN;
        }
        // This band (±0.04) is narrower than isMiddle's (±0.16). At t = 0.4, isMiddle is true but
        // this returns OWN or ENEMY.
        if (Math.abs(t - (1 / 2d)) <= 0.04) {
            return Side.MIDDLE;
        }
        // Exactly t = 0.5 is already MIDDLE. Otherwise the half nearer the red goal is OWN when
        // the team defends red.
        boolean nearRed = t < (1 / 2d);
        return nearRed == red ? Side.OWN : Side.ENEMY;
    }

    /** Distância até o GOL ATACADO (o que NÃO é o próprio) — NAN sem mapeamento. */
    public static double distanceToAttackedGoal(ServerPlayer player) {
        Boolean red = defendsRed(player);
        if (red == null) {
            return Double.NaN;
        }
        FieldSides d = data(player.m_284548_());
        // The goal used is the opposite colour's cluster nearest the player. The distance is
        // horizontal only.
        Vec3 attacked = nearestGoalCenter(red ? d.blueGoals : d.redGoals, player.m_20182_());
        return attacked == null ? Double.NaN : attacked.m_82546_(player.m_20182_()).m_165924_();
    }

    /** Área de ataque: grande/pequena área adversária; sem zonas, até 20 blocos do gol atacado. */
    public static boolean inAttackingBox(ServerPlayer player) {
        if (FieldZones.any(player.m_284548_())) {
            int own = FieldZones.ownSide(player);
            if (own == 0) {
                return false;
            }
            // Any own value other than 1 maps the enemy to side 1.
            int en = own == 1 ? 2 : 1;
            return FieldZones.inside(player, FieldZones.Type.PENALTY_AREA, en)
                    || FieldZones.inside(player, FieldZones.Type.GOAL_AREA, en);
        }
        double d = distanceToAttackedGoal(player);
        // NaN compares false, so an unmapped field or team never counts as the attacking box.
        return !Double.isNaN(d) && d <= 20;
    }

    /** Fora da área de ataque E ainda no campo deles. */
    public static boolean outsideAttackingBox(ServerPlayer player) {
        if (FieldZones.any(player.m_284548_())) {
            return sideOf(player) == Side.ENEMY && !inAttackingBox(player);
        }
        double d = distanceToAttackedGoal(player);
        // Without zones, this range starts where inAttackingBox's 20-block range ends.
        return !Double.isNaN(d) && d > 20 && d <= 50;
    }

    /** Meio de campo: zona MID_AREA; sem zonas, entre 14 e 30 blocos do gol atacado. */
    public static boolean inMidRange(ServerPlayer player) {
        if (FieldZones.any(player.m_284548_())) {
            return FieldZones.inside(player, FieldZones.Type.MID_AREA, 0);
        }
        double d = distanceToAttackedGoal(player);
        // With no goal distance, this falls back to the progress-based middle band, which is also
        // NaN-safe.
        return Double.isNaN(d) ? isMiddle(player) : d > 14 && d <= 30;
    }

    /** Nas pontas (wings/corners); sem zonas, mais de 12 blocos fora do eixo. */
    public static boolean inWings(ServerPlayer player) {
        if (FieldZones.any(player.m_284548_())) {
            return FieldZones.inside(player, FieldZones.Type.WINGS, 0) || FieldZones.inside(player, FieldZones.Type.CORNER, 0);
        }
        // NaN > 12 is false, so an unmapped field never counts as wings.
        return lateralOffset(player) > 12;
    }

    /** Distância horizontal do jogador ao eixo entre os gols. */
    public static double lateralOffset(ServerPlayer player) {
        FieldSides d = data(player.m_284548_());
        Vec3 pos = player.m_20182_();
        Vec3 red = nearestGoalCenter(d.redGoals, pos);
        Vec3 blue = nearestGoalCenter(d.blueGoals, pos);
        if (red == null || blue == null) {
            return Double.NaN;
        }
        Vec3 axis = blue.m_82546_(red).m_82542_(1, 0, 1);
        if (axis.m_82556_() < 25) {
            return Double.NaN;
        }
        Vec3 rel = pos.m_82546_(red).m_82542_(1, 0, 1);
        Vec3 n = axis.m_82541_();
        // Subtracts the component along the unit axis, leaving the perpendicular part. Its
        // horizontal length is the offset.
        return rel.m_82546_(n.m_82490_(rel.m_82526_(n))).m_165924_();
    }

    @Nullable
    private static String teamKey(ServerPlayer player) {
        // The team key is the jersey's item registry id. Without a jersey, no team is known.
        Item jersey = TeamManager.getEquippedJersey(player);
        if (jersey == null) {
            return null;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(jersey);
        return id == null ? null : id.toString();
    }

    /** Qual gol é o próprio pro time do jersey equipado; null = desconhecido. */
    @Nullable
    public static Boolean defendsRed(ServerPlayer player) {
        String key = teamKey(player);
        // Null means no jersey or an unmapped team. Callers must check before unboxing.
        return key == null ? null : data(player.m_284548_()).defendsRed.get(key);
    }

    /** Fixa manualmente o mapeamento time → gol (learnFromGoal não sobrescreve). */
    public static boolean setManual(ServerPlayer player, boolean defendsRed) {
        String key = teamKey(player);
        if (key == null) {
            return false;
        }
        FieldSides d = data(player.m_284548_());
        // Overwrites any learned value and pins the key so learnFromGoal skips it from then on.
        d.defendsRed.put(key, defendsRed);
        d.manual.add(key);
        d.m_77762_();
        return true;
    }

    /** Quem marca num gol defende o outro (ignora times fixados manualmente). */
    public static void learnFromGoal(ServerPlayer scorer, boolean scoredOnRed) {
        String key = teamKey(scorer);
        if (key == null) {
            return;
        }
        FieldSides d = data(scorer.m_284548_());
        if (d.manual.contains(key)) {
            return;
        }
        // Marks the data dirty only when the mapping is new or actually flips.
        Boolean prev = d.defendsRed.put(key, !scoredOnRed);
        if (prev == null || prev != !scoredOnRed) {
            d.m_77762_();
        }
    }

    /**
     * Procura blocos de gol vermelho/azul no raio (carregado) e os registra;
     * retorna quantos achou.
     */
    public static int scan(ServerLevel level, BlockPos center, int radius, Block red, Block blue) {
        int found = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The vertical span is always −16 to +24 whatever the radius. Radius 32 checks 65
                // × 65 × 41 = 173,225 positions.
                for (int dy = -16; dy <= 24; dy++) {
                    at.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    // Unloaded positions are skipped without loading chunks, so goals there stay
                    // unregistered.
                    if (!level.m_46749_(at)) {
                        continue;
                    }
                    Block b = level.m_8055_(at).m_60734_();
                    if (b == red || b == blue) {
                        registerGoal(level, at, b == red);
                        // Already-registered blocks are counted too, so found is not the number of
                        // new goals.
                        found++;
                    }
                }
            }
        }
        return found;
    }
}
