/*
 * Stand-in for net.minecraft.client.particle.SpriteProvider (interface).
 */
package net.minecraft;

public interface class_4002 {
}
