/*
 * Stand-in for net.minecraft.particle.DustParticleEffect (class; a ParticleEffect via AbstractDustParticleEffect).
 */
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    public class_2390(Vector3f color, float scale) {}

    /** getType: required by class_2394; the dust type is filled in later. */
    @Override public class_2396<?> method_10295() { return null; }
}
