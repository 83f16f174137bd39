/*
 * Stand-in for net.minecraft.client.render.entity.feature.FeatureRendererContext (interface).
 */
package net.minecraft;

public interface class_3883<T extends class_1297, M extends class_583<T>> {
    /** getModel */
    M method_4038();
}
