/*
 * Stand-in for net.minecraft.client.render.entity.LivingEntityRenderer (abstract class; not named by the mod, the type of the renderer
 * Fabric's LivingEntityFeatureRendererRegistrationCallback hands over). render poses the model like vanilla (body yaw, flip,
 * scale, setAngles), draws it into its layer, then each feature renderer in the order added.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T>
        implements class_3883<T, M> {
    /** model */ protected M field_4737;
    /** features */ protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 ctx, M model, float shadowRadius) {
        super(ctx);
        this.field_4737 = model;
    }

    /** getModel */
    @Override
    public M method_4038() {
        return field_4737;
    }

    /** addFeature */
    public final boolean method_4046(class_3887<T, M> feature) {
        return field_4738.add(feature);
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        field_4737.field_3447 = entity.field_6251;
        field_4737.field_3449 = entity.method_5765();
        float bodyYaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        float headYaw = class_3532.method_17821(tickDelta, entity.field_6259, entity.field_6241);
        float netHeadYaw = headYaw - bodyYaw;
        float pitch = entity.method_36455();
        float age = entity.field_6012 + tickDelta;
        // setupTransforms, then the model flip and scale
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        method_4042(entity, matrices, tickDelta);
        matrices.method_46416(0.0F, -1.501F, 0.0F);
        // limb swing from the horizontal distance moved this tick (vanilla's LimbAnimator target speed)
        double dx = entity.method_23317() - entity.field_6014;
        double dz = entity.method_23321() - entity.field_5969;
        float limbDistance = entity.method_5765() ? 0.0F : Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F);
        // Vanilla reads both limb values from the entity's LimbAnimator; here the swing angle
        // follows age alone.
        float limbAngle = age * 0.9F;
        field_4737.method_2819(entity, limbAngle, limbDistance, age, netHeadYaw, pitch);
        if (!entity.method_5767()) {
            class_1921 layer = class_1921.method_23578(method_3931(entity));
            field_4737.method_2828(matrices, vertexConsumers.getBuffer(layer), light, class_4608.field_21444, -1);
        }
        if (!entity.method_7325()) {
            for (class_3887<T, M> feature : field_4738) {
                feature.method_4199(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, age, netHeadYaw, pitch);
            }
        }
        matrices.method_22909();
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /** scale (hook for subclasses; none by default) */
    protected void method_4042(T entity, class_4587 matrices, float amount) {
    }
}
