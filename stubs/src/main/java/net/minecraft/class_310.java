/*
 * Stand-in for net.minecraft.client.MinecraftClient (class).
 */
package net.minecraft;

public class class_310 {
}
