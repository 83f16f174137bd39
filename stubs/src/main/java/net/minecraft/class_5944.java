/*
 * Stand-in for net.minecraft.client.gl.ShaderProgram (class).
 */
package net.minecraft;

public class class_5944 {
}
