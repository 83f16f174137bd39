/*
 * Stand-in for net.minecraft.util.math.random.Random (interface).
 */
package net.minecraft;

public interface class_5819 {
}
