/*
 * Stand-in for net.minecraft.client.gl.Framebuffer (abstract class).
 */
package net.minecraft;

public abstract class class_276 {
}
