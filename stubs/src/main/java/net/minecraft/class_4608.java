/*
 * Stand-in for net.minecraft.client.render.OverlayTexture (class).
 */
package net.minecraft;

public class class_4608 {
}
