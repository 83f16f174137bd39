/*
 * Stand-in for net.minecraft.client.particle.ParticleFactory (interface).
 */
package net.minecraft;

@FunctionalInterface
public interface class_707<T extends class_2394> {
    /** createParticle: null when no particle is made */
    class_703 method_3090(T parameters, class_638 world, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ);
}
