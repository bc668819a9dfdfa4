// Stand-in for the host, not the host: SoundType (block sounds are not played by the stand-in).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56743_ = new SoundType();
    public static final SoundType f_56745_ = new SoundType();
    public static final SoundType f_154654_ = new SoundType();
}
