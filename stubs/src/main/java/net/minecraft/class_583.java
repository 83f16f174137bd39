/*
 * Stand-in for net.minecraft.client.render.entity.model.EntityModel (abstract class; not named by the mod, the bound of FeatureRenderer's model).
 */
package net.minecraft;

public abstract class class_583<T extends class_1297> {
}
