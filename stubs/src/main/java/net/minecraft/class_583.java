/*
 * Stand-in for net.minecraft.client.render.entity.model.EntityModel (abstract class; not named by the mod, the bound of FeatureRenderer's model).
 */
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    /** handSwingProgress */ public float field_3447;
    /** riding */ public boolean field_3449;

    protected class_583() {}

    /** setAngles(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch) */
    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);

    /** render(matrices, vertices, light, overlay, color) (declared on Model in Minecraft) */
    public abstract void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color);
}
