/*
 * Stand-in for net.minecraft.client.render.entity.EntityRenderer (abstract class; not named by the mod, the common supertype of
 * LivingEntityRenderer and GeckoLib's GeoReplacedEntityRenderer).
 */
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    /** dispatcher */
    protected final class_898 field_4676;

    protected class_897(class_5617.class_5618 ctx) {
        this.field_4676 = ctx.method_32166();
    }

    /** render(entity, yaw, tickDelta, matrices, vertexConsumers, light); vanilla draws the name label here, the stand-in nothing. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    /** getPositionOffset: how far from its position the entity is drawn; not at all */
    public class_243 getPositionOffset(T entity, float tickDelta) {
        return class_243.field_1353;
    }

    /** getTexture */
    public abstract class_2960 method_3931(T entity);
}
