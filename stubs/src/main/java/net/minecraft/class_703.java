/*
 * Stand-in for net.minecraft.client.particle.Particle (abstract class).
 */
package net.minecraft;

public abstract class class_703 {
    protected class_703(class_638 world, double x, double y, double z) {}

    protected class_703(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {}
}
