/*
 * Stand-in for net.minecraft.client.render.entity.EntityRendererFactory and its Context (functional interface).
 */
package net.minecraft;

// functional interface: its single method comes in the member phase
public interface class_5617<T extends class_1297> {

    /** EntityRendererFactory.Context */
    class class_5618 {
    }
}
