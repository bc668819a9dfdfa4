// Stand-in for the host, not the host: Minecraft's statistic (a stat type and its value).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    @Override public String toString() { return type + ":" + value; }
}
