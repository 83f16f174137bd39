/*
 * Stand-in for GeckoLib's GeoModel (abstract class).
 */
package software.bernie.geckolib.model;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
}
