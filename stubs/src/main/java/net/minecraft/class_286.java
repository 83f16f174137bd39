/*
 * Stand-in for net.minecraft.client.render.BufferRenderer (class).
 */
package net.minecraft;

public class class_286 {
}
