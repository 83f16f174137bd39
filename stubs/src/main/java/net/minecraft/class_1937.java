/*
 * Stand-in for net.minecraft.world.World (abstract class (BlockView through WorldAccess)).
 */
package net.minecraft;

public abstract class class_1937 implements class_1922 {
}
