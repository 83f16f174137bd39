/*
 * Stand-in for net.minecraft.registry.RegistryKey (class).
 */
package net.minecraft;

public class class_5321<T> {
}
