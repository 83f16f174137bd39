/*
 * Stand-in for playerAnimator's AnimationStack (class): a player's animation layers ordered by priority; each part's
 * transform goes up through the layers from the lowest priority, so a higher layer overrides only what it keys.
 */
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class AnimationStack {
    /** A layer and its priority. */
    public record Layer(int priority, IAnimation animation) {}

    private final List<Layer> layers = new ArrayList<>();

    /** Adds a layer; among equal priorities the one added later is applied later. */
    public synchronized void addAnimLayer(int priority, IAnimation layer) {
        int i = 0;
        while (i < layers.size() && layers.get(i).priority() <= priority) i++;
        layers.add(i, new Layer(priority, layer));
    }

    /** Removes the layer; false when it is not in the stack. */
    public synchronized boolean removeLayer(IAnimation layer) {
        return layers.removeIf(l -> l.animation() == layer);
    }

    /** The stand-in's own: the layers, lowest priority first (for the player hooks and the host's print). */
    public synchronized List<Layer> layers() {
        return List.copyOf(layers);
    }

    public void tick() {
        for (Layer l : layers()) l.animation().tick();
    }

    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f v = value0;
        for (Layer l : layers()) {
            if (l.animation().isActive()) v = l.animation().get3DTransform(modelName, type, tickDelta, v);
        }
        return v;
    }
}
