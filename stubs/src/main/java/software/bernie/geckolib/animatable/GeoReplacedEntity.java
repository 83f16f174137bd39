/*
 * Stand-in for GeckoLib's GeoReplacedEntity (interface; a GeoAnimatable through SingletonGeoAnimatable).
 */
package software.bernie.geckolib.animatable;

public interface GeoReplacedEntity extends GeoAnimatable {
}
