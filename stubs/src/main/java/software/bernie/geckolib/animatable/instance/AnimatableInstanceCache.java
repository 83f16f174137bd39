/*
 * Stand-in for GeckoLib's AnimatableInstanceCache (abstract class).
 */
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class AnimatableInstanceCache {
    protected AnimatableInstanceCache(GeoAnimatable animatable) {}
}
