/*
 * Stand-in for playerAnimator's ModifierLayer (class): a layer holding one animation at a time, which
 * replaceAnimationWithFade swaps with a crossfade from the animation before (or from the pose below, when there was none).
 */
package dev.kosmx.playerAnim.api.layered;

import java.util.Locale;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class ModifierLayer implements IAnimation {
    private IAnimation animation;
    /** The running crossfade: the animation faded from (null: the pose below), its fade and the ticks it has run. */
    private IAnimation fadeFrom;
    private AbstractFadeModifier fade;
    private int fadeTicks;

    public ModifierLayer() {}

    /**
     * Puts {@code newAnimation} (null: none) in the layer, crossfading from what plays now over {@code fade}. With
     * {@code fadeFromNothing} false and nothing playing, it is swapped in at once.
     */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, IAnimation newAnimation, boolean fadeFromNothing) {
        boolean playing = animation != null && animation.isActive();
        if (!playing && !fadeFromNothing) {
            animation = newAnimation;
            this.fade = null;
            fadeFrom = null;
            return;
        }
        fadeFrom = playing ? animation : null;
        animation = newAnimation;
        this.fade = fade;
        fadeTicks = 0;
    }

    @Override
    public boolean isActive() {
        return fade != null || (animation != null && animation.isActive());
    }

    @Override
    public void tick() {
        if (animation != null) animation.tick();
        if (fade != null) {
            if (fadeFrom != null) fadeFrom.tick();
            if (++fadeTicks >= fade.getLength()) {
                fade = null;
                fadeFrom = null;
            }
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f to = animation != null && animation.isActive() ? animation.get3DTransform(modelName, type, tickDelta, value0) : value0;
        if (fade == null) return to;
        Vec3f from = fadeFrom != null && fadeFrom.isActive() ? fadeFrom.get3DTransform(modelName, type, tickDelta, value0) : value0;
        float w = weight(tickDelta);
        return new Vec3f(from.getX() + (to.getX() - from.getX()) * w, from.getY() + (to.getY() - from.getY()) * w,
                from.getZ() + (to.getZ() - from.getZ()) * w);
    }

    private float weight(float tickDelta) {
        return fade == null ? 1F : fade.getWeight((fadeTicks + tickDelta) / fade.getLength()) + 0F;
    }

    /** The clip playing, and while a crossfade runs its weight and the clip it fades from ("-": none). */
    @Override
    public String clipName() {
        String now = animation != null && animation.isActive() ? animation.clipName() : "-";
        if (fade == null) return now;
        return String.format(Locale.ROOT, "%s fade %.2f from %s", now, weight(0F), fadeFrom != null ? fadeFrom.clipName() : "-");
    }
}
