/*
 * Stand-in for net.minecraft.util.math.RotationAxis (functional interface).
 */
package net.minecraft;

// functional interface: its single method comes in the member phase
public interface class_7833 {
}
