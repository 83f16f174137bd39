/*
 * Stand-in for net.minecraft.block.Blocks (class of block constants).
 */
package net.minecraft;

public class class_2246 {
}
