/*
 * Stand-in for GeckoLib's AnimationProcessor (used by fully qualified name) (class).
 */
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationProcessor<T extends GeoAnimatable> {
}
