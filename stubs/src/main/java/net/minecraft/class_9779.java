/*
 * Stand-in for net.minecraft.client.render.RenderTickCounter (interface).
 */
package net.minecraft;

public interface class_9779 {
}
