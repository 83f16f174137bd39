/*
 * Stand-in for net.minecraft.client.render.Tessellator (class).
 */
package net.minecraft;

public class class_289 {
}
