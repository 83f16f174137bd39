/*
 * Stand-in for GeckoLib's SingletonGeoAnimatable (interface): one animatable instance shared by many render targets,
 * told apart by instance id.
 */
package software.bernie.geckolib.animatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
}
