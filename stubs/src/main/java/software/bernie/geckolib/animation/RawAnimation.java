/*
 * Stand-in for GeckoLib's RawAnimation (final class): an ordered list of clip stages, each with its loop type.
 */
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Plays the clip once, then the next stage (or stops). */
    public RawAnimation thenPlay(String animationName) {
        return then(animationName, Animation.LoopType.PLAY_ONCE);
    }

    /** Loops the clip until another animation is set. */
    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    /** Plays the clip once and holds its last frame. */
    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, Animation.LoopType.HOLD_ON_LAST_FRAME);
    }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        animationList.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return animationList;
    }

    @Override public boolean equals(Object obj) {
        return this == obj || (obj instanceof RawAnimation other && animationList.equals(other.animationList));
    }

    @Override public int hashCode() { return animationList.hashCode(); }

    @Override public String toString() { return "RawAnimation" + animationList; }

    /** One clip of the sequence. */
    public record Stage(String animationName, Animation.LoopType loopType) {
    }
}
