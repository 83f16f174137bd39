/*
 * Stand-in for GeckoLib's GeoAnimatable (interface).
 */
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
