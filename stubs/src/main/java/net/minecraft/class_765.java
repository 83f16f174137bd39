/*
 * Stand-in for net.minecraft.client.render.LightmapTextureManager (class).
 */
package net.minecraft;

public class class_765 {
}
