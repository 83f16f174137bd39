/*
 * Stand-in for net.minecraft.client.particle.ParticleFactory (interface).
 */
package net.minecraft;

public interface class_707<T extends class_2394> {
}
