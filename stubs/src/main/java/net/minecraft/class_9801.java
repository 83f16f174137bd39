/*
 * Stand-in for net.minecraft.client.render.BuiltBuffer (class).
 */
package net.minecraft;

public class class_9801 {
}
