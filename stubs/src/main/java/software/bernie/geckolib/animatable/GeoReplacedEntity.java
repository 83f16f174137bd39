/*
 * Stand-in for GeckoLib's GeoReplacedEntity (interface; a GeoAnimatable through SingletonGeoAnimatable).
 */
package software.bernie.geckolib.animatable;

import net.minecraft.class_1299;

public interface GeoReplacedEntity extends SingletonGeoAnimatable {
    /** The entity type whose rendering this animatable replaces. */
    class_1299<?> getReplacingEntityType();
}
