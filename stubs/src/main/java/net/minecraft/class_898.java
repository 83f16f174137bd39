/*
 * Stand-in for net.minecraft.client.render.entity.EntityRenderDispatcher (class).
 */
package net.minecraft;

public class class_898 {
}
