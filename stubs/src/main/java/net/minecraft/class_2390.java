/*
 * Stand-in for net.minecraft.particle.DustParticleEffect (class; a ParticleEffect via AbstractDustParticleEffect).
 */
package net.minecraft;

import org.joml.Vector3f;

/**
 * A dust particle of the DUST type that holds a copy of the colour and a scale clamped to
 * 0.01..4.0.
 */
public class class_2390 implements class_2394 {
    private final Vector3f color;
    private final float scale;

    public class_2390(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    /** getType: DUST */
    @Override public class_2396<?> method_10295() { return class_2398.field_11212; }

    @Override
    public String toString() {
        return "DustParticleEffect[color=" + color.x + "," + color.y + "," + color.z + ", scale=" + scale + "]";
    }
}
