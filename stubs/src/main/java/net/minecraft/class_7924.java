/*
 * Stand-in for net.minecraft.registry.RegistryKeys (class of registry key constants).
 */
package net.minecraft;

public class class_7924 {
}
