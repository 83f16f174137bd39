/*
 * Stand-in for net.minecraft.client.render.VertexFormats (class of vertex format constants).
 */
package net.minecraft;

public class class_290 {
}
