/*
 * Stand-in for net.minecraft.client.particle.ParticleTextureSheet (interface).
 */
package net.minecraft;

public interface class_3999 {
}
