// Stand-in for the host, not the host: Minecraft's NBT long array.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) { this.values = values; }

    public long[] m_128851_() { return values; }

    @Override public byte m_7060_() { return TAG_LONG_ARRAY; }
    @Override public Tag m_6426_() { return new LongArrayTag(values.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag l && Arrays.equals(l.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    /**
     * Elements lack Minecraft's L suffix: [L;1,2] where Minecraft prints [L;1L,2L].
     */
    @Override public String toString() { return "[L;" + Arrays.toString(values).replaceAll("[\\[\\] ]", "") + "]"; }
}
