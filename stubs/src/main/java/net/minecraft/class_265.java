/*
 * Stand-in for net.minecraft.util.shape.VoxelShape (abstract class).
 */
package net.minecraft;

public abstract class class_265 {
}
