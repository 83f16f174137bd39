/*
 * Stand-in for GeckoLib's AnimationController and its AnimationStateHandler (class).
 */
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {}

    // functional interface: its single method comes in the member phase
    public interface AnimationStateHandler<A extends GeoAnimatable> {
    }
}
