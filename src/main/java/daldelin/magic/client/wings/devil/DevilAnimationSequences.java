/*
 * Builds the connector animations that DevilAnimatable uses for fold, unfold and takeoff: the
 * intro clip plays once, then the second clip loops, and both names get the animation.devil.
 * prefix.
 */
package daldelin.magic.client.wings.devil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.RawAnimation;

/** Builds connector animations: one devil clip played once, then another looped. */
@Environment(EnvType.CLIENT)
final class DevilAnimationSequences {
    private DevilAnimationSequences() {
    }

    /**
     * For example, ("fold", "fold_idle") gives animation.devil.fold once, then
     * animation.devil.fold_idle looped.
     */
    static RawAnimation followedByLoop(String intro, String loop) {
        return RawAnimation.begin()
                .then("animation.devil." + intro, Animation.LoopType.PLAY_ONCE)
                .thenLoop("animation.devil." + loop);
    }
}
