/*
 * Stand-in for net.minecraft.text.Text (interface).
 */
package net.minecraft;

public interface class_2561 {
}
