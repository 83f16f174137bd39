/*
 * Stand-in for playerAnimator's AbstractFadeModifier (abstract class): the length and curve of a crossfade that
 * ModifierLayer.replaceAnimationWithFade runs.
 */
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

public abstract class AbstractFadeModifier {
    private final int length;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    /** The fade's length in ticks. */
    public int getLength() {
        return length;
    }

    /** The new animation's weight (0 = the old one … 1 = the new one) at {@code progress} in 0..1. */
    public abstract float getWeight(float progress);

    /** A fade over {@code length} ticks along {@code ease}. */
    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            public float getWeight(float progress) {
                return ease.invoke(Math.max(0F, Math.min(1F, progress)));
            }
        };
    }
}
