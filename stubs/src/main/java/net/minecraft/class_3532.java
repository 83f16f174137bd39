/*
 * Stand-in for net.minecraft.util.math.MathHelper (class of static helpers).
 */
package net.minecraft;

public class class_3532 {
}
