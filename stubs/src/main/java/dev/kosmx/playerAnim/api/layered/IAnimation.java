/*
 * Stand-in for playerAnimator's IAnimation (interface): one animation in a player's layer stack. The mod proxies it
 * (PlayerAnimBridge's ArmMask), so every member here is one a proxy answers.
 */
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    /** Whether it poses anything now; an inactive animation leaves every part as handed in. */
    boolean isActive();

    /** Advances one client tick. */
    void tick();

    /**
     * The part's transform with this animation applied; {@code value0} is what the layers below (or vanilla)
     * gave, and is returned for the parts and axes the animation does not key.
     */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);

    /** The stand-in's own: the name of the clip playing, for the host to print ("-" for none). */
    default String clipName() {
        return "-";
    }
}
