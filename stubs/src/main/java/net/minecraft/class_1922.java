/*
 * Stand-in for net.minecraft.world.BlockView (interface).
 */
package net.minecraft;

public interface class_1922 {
}
