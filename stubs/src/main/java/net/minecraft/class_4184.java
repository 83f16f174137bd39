/*
 * Stand-in for net.minecraft.client.render.Camera (class).
 */
package net.minecraft;

public class class_4184 {
}
