/*
 * Stand-in for GeckoLib's BakedAnimations (record): the clips of one animation file by name.
 */
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.animation.Animation;

public record BakedAnimations(Map<String, Animation> animations) {

    /** The clip with this name, or null. */
    public Animation getAnimation(String name) {
        return animations.get(name);
    }
}
