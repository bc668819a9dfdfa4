// Stand-in for the host, not the host: Minecraft's statistic type (a stat per value, e.g. per item).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final String id;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(String id) { this.id = id; }

    public Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }

    @Override public String toString() { return id; }
}
