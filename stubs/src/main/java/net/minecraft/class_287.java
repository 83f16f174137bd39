/*
 * Stand-in for net.minecraft.client.render.BufferBuilder (class; a VertexConsumer).
 */
package net.minecraft;

public class class_287 implements class_4588 {
    public class_287(class_9799 allocator, class_293.class_5596 drawMode, class_293 format) {}
}
