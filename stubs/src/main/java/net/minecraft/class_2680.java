/*
 * Stand-in for net.minecraft.block.BlockState (class).
 */
package net.minecraft;

public class class_2680 {
}
