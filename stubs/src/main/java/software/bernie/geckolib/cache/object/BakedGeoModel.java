// Stand-in for the host, not the host: a baked GeckoLib model (plain).
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
