/*
 * Stand-in for net.minecraft.client.gui.DrawContext (class).
 */
package net.minecraft;

public class class_332 {
    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {}
}
