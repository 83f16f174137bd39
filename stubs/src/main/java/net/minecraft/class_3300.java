/*
 * Stand-in for net.minecraft.resource.ResourceManager (interface).
 */
package net.minecraft;

public interface class_3300 {
}
