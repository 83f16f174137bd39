/*
 * Stand-in for net.minecraft.client.render.VertexConsumer (interface).
 */
package net.minecraft;

public interface class_4588 {
}
