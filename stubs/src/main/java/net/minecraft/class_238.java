/*
 * Stand-in for net.minecraft.util.math.Box (class).
 */
package net.minecraft;

public class class_238 {
}
