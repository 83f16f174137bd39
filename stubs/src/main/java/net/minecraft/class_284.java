/*
 * Stand-in for net.minecraft.client.gl.GlUniform (class).
 */
package net.minecraft;

public class class_284 {
}
