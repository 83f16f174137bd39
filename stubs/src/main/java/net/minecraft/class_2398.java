/*
 * Stand-in for net.minecraft.particle.ParticleTypes (class of particle type constants).
 */
package net.minecraft;

public class class_2398 {
}
