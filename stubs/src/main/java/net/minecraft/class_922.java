/*
 * Stand-in for net.minecraft.client.render.entity.LivingEntityRenderer (abstract class; not named by the mod, the type of the renderer
 * Fabric's LivingEntityFeatureRendererRegistrationCallback hands over).
 */
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T>
        implements class_3883<T, M> {
    protected class_922(class_5617.class_5618 ctx, M model, float shadowRadius) { super(ctx); }
}
