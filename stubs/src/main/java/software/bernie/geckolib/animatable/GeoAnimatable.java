/*
 * Stand-in for GeckoLib's GeoAnimatable (interface).
 */
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    /** Adds this animatable's controllers; called once for every new AnimatableManager. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Animation clock in ticks for the given object; by default the render clock (RenderUtil.getCurrentTick). */
    default double getTick(Object object) {
        return System.nanoTime() / 50_000_000.0;
    }
}
