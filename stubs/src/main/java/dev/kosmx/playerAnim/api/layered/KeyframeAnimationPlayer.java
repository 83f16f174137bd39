/*
 * Stand-in for playerAnimator's KeyframeAnimationPlayer (class): plays a KeyframeAnimation tick by tick, looping from
 * endTick back to returnToTick when it is infinite, and poses only the parts and axes the clip keys.
 */
package dev.kosmx.playerAnim.api.layered;

import java.util.List;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int tick;

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this(data, 0);
    }

    /** Starts at {@code startTick} instead of the clip's beginning. */
    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick) {
        this.data = data;
        this.tick = startTick;
    }

    @Override
    public boolean isActive() {
        return data.isInfinite || tick <= data.endTick;
    }

    @Override
    public void tick() {
        tick++;
        if (data.isInfinite && tick > data.endTick) tick = data.returnToTick;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        if (!isActive()) return value0;
        float t = tick + tickDelta;
        boolean pos = type == TransformType.POSITION;
        List<String> axes = KeyframeAnimation.AXES;
        float x = axis(modelName, axes.get(pos ? 0 : 3), t, value0.getX(), pos);
        float y = axis(modelName, axes.get(pos ? 1 : 4), t, value0.getY(), pos);
        float z = axis(modelName, axes.get(pos ? 2 : 5), t, value0.getZ(), pos);
        return new Vec3f(x, y, z);
    }

    /** One axis at time t: the incoming value when unkeyed; from it to the first key; between keys; the last key held after. */
    private float axis(String part, String axis, float t, float incoming, boolean offset) {
        List<KeyframeAnimation.Key> keys = data.keys(part, axis);
        if (keys.isEmpty()) return incoming;
        float base = offset ? incoming : 0F;
        KeyframeAnimation.Key first = keys.get(0);
        if (t < first.tick()) {
            float f = first.ease().invoke(t / first.tick());
            return incoming + (base + first.value() - incoming) * f;
        }
        for (int i = 0; i + 1 < keys.size(); i++) {
            KeyframeAnimation.Key a = keys.get(i), b = keys.get(i + 1);
            if (t < b.tick()) {
                float f = b.ease().invoke((t - a.tick()) / (b.tick() - a.tick()));
                return base + a.value() + (b.value() - a.value()) * f;
            }
        }
        return base + keys.get(keys.size() - 1).value();
    }

    @Override
    public String clipName() {
        return data.name;
    }
}
