/*
 * Stand-in for net.minecraft.client.render.entity.feature.FeatureRenderer (abstract class).
 */
package net.minecraft;

public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    public class_3887(class_3883<T, M> context) {}
}
