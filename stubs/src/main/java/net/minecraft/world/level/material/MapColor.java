// Stand-in for the host, not the host: MapColor.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283808_ = new MapColor(0);
    public static final MapColor f_283824_ = new MapColor(0x7FB238);
    public static final MapColor f_283947_ = new MapColor(0x707070);
    public static final MapColor f_283811_ = new MapColor(0xFFFFFF);
    public static final MapColor f_283779_ = new MapColor(0xA7A7A7);
    public static final MapColor f_283757_ = new MapColor(0x7F3FB2);
    public static final MapColor f_283743_ = new MapColor(0x334CB2);
    public static final MapColor f_283913_ = new MapColor(0x993333);

    public final int f_283871_;

    /**
     * Holds only the colour, without the game's colour id.
     */
    private MapColor(int col) { this.f_283871_ = col; }
}
