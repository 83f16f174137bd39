/*
 * Stand-in for GeckoLib's AnimatableManager and its ControllerRegistrar (class).
 */
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {

    /** Real one is a record over the controller list; components left to the member phase. */
    public record ControllerRegistrar() {
    }
}
