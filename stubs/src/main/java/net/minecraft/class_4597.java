/*
 * Stand-in for net.minecraft.client.render.VertexConsumerProvider and its Immediate (interface).
 */
package net.minecraft;

public interface class_4597 {

    /** VertexConsumerProvider.Immediate */
    class class_4598 implements class_4597 {
    }
}
