/*
 * Stand-in for net.minecraft.client.render.entity.model.BipedEntityModel (class; the owner of the head/body/arm/leg parts
 * that PlayerEntityModel inherits). setAngles follows vanilla's walk swing, riding, arm swing, sneak and idle sway.
 * For the host, render records the parts changed after setAngles posed them (POSED).
 */
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    private static final float RAD = (float) (Math.PI / 180.0);

    /** head */ public final class_630 field_3398;
    /** hat */ public final class_630 field_3394;
    /** body */ public final class_630 field_3391;
    /** rightArm */ public final class_630 field_3401;
    /** leftArm */ public final class_630 field_27433;
    /** rightLeg */ public final class_630 field_3392;
    /** leftLeg */ public final class_630 field_3397;
    /** sneaking */ public boolean field_3400;

    /** The models drawn with parts changed after setAngles (host side): their entity and, by part name, the change. */
    public static final java.util.List<Posed> POSED = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    private static final String[] PART_NAMES = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    /** the entity setAngles last posed the parts for, until render; and the parts' pose then */
    private class_1297 posedFor;
    private final float[][] posedParts = new float[7][];

    /** change: pitch, yaw, roll (degrees), then pivot x, y, z (pixels), each from what setAngles gave */
    public record Posed(class_1297 entity, java.util.Map<String, float[]> changes) {}

    /** The root's children are named as in vanilla: head, hat, body, right_arm, left_arm, right_leg, left_leg. */
    public class_572(class_630 root) {
        field_3398 = root.method_32086("head");
        field_3394 = root.method_32086("hat");
        field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg");
        field_3397 = root.method_32086("left_leg");
    }

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
    }

    /** setAngles (BipedEntityModel's own descriptor) */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        field_3398.field_3675 = headYaw * RAD;
        field_3398.field_3654 = headPitch * RAD;
        field_3391.field_3675 = 0.0F;
        field_3401.field_3655 = 0.0F;
        field_3401.field_3657 = -5.0F;
        field_27433.field_3655 = 0.0F;
        field_27433.field_3657 = 5.0F;
        float swing = limbAngle * 0.6662F;
        field_3401.field_3654 = (float) Math.cos(swing + Math.PI) * limbDistance;
        field_27433.field_3654 = (float) Math.cos(swing) * limbDistance;
        field_3401.field_3674 = 0.0F;
        field_27433.field_3674 = 0.0F;
        field_3392.field_3654 = (float) Math.cos(swing) * 1.4F * limbDistance;
        field_3397.field_3654 = (float) Math.cos(swing + Math.PI) * 1.4F * limbDistance;
        field_3392.field_3675 = 0.005F;
        field_3397.field_3675 = -0.005F;
        field_3392.field_3674 = 0.005F;
        field_3397.field_3674 = -0.005F;
        if (field_3449) {
            field_3401.field_3654 += (float) (-Math.PI / 5);
            field_27433.field_3654 += (float) (-Math.PI / 5);
            field_3392.field_3654 = -1.4137167F;
            field_3392.field_3675 = (float) (Math.PI / 10);
            field_3392.field_3674 = 0.07853982F;
            field_3397.field_3654 = -1.4137167F;
            field_3397.field_3675 = (float) (-Math.PI / 10);
            field_3397.field_3674 = -0.07853982F;
        }
        field_3401.field_3675 = 0.0F;
        field_27433.field_3675 = 0.0F;
        animateArms();
        if (field_3400) {
            field_3391.field_3654 = 0.5F;
            field_3401.field_3654 += 0.4F;
            field_27433.field_3654 += 0.4F;
            field_3392.field_3655 = 4.0F;
            field_3397.field_3655 = 4.0F;
            field_3392.field_3656 = 12.2F;
            field_3397.field_3656 = 12.2F;
            field_3398.field_3656 = 4.2F;
            field_3391.field_3656 = 3.2F;
            field_27433.field_3656 = 5.2F;
            field_3401.field_3656 = 5.2F;
        } else {
            field_3391.field_3654 = 0.0F;
            field_3392.field_3655 = 0.0F;
            field_3397.field_3655 = 0.0F;
            field_3392.field_3656 = 12.0F;
            field_3397.field_3656 = 12.0F;
            field_3398.field_3656 = 0.0F;
            field_3391.field_3656 = 0.0F;
            field_27433.field_3656 = 2.0F;
            field_3401.field_3656 = 2.0F;
        }
        // idle sway (CrossbowPosing.swingArm)
        field_3401.field_3674 += (float) Math.cos(animationProgress * 0.09F) * 0.05F + 0.05F;
        field_3401.field_3654 += (float) Math.sin(animationProgress * 0.067F) * 0.05F;
        field_27433.field_3674 -= (float) Math.cos(animationProgress * 0.09F) * 0.05F + 0.05F;
        field_27433.field_3654 -= (float) Math.sin(animationProgress * 0.067F) * 0.05F;
        field_3394.method_17138(field_3398);
        posedFor = entity;
        class_630[] parts = parts();
        for (int i = 0; i < parts.length; i++) posedParts[i] = transform(parts[i]);
    }

    private class_630[] parts() {
        return new class_630[]{field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397};
    }

    private static float[] transform(class_630 part) {
        return new float[]{part.field_3654, part.field_3675, part.field_3674, part.field_3657, part.field_3656, part.field_3655};
    }

    /** Records the parts changed since setAngles posed them for the entity (host side). */
    private void recordPose() {
        if (posedFor == null) return;
        java.util.Map<String, float[]> changes = new java.util.LinkedHashMap<>();
        class_630[] parts = parts();
        for (int i = 0; i < parts.length; i++) {
            float[] now = transform(parts[i]);
            float[] change = new float[6];
            boolean changed = false;
            for (int k = 0; k < 6; k++) {
                change[k] = (now[k] - posedParts[i][k]) * (k < 3 ? 1 / RAD : 1);
                changed |= Math.abs(change[k]) >= 0.05f;
            }
            if (changed) changes.put(PART_NAMES[i], change);
        }
        if (!changes.isEmpty() && POSED.size() < 4096) POSED.add(new Posed(posedFor, changes));
        posedFor = null;
    }

    /** animateArms: the attack swing of the main (right) arm from handSwingProgress. */
    private void animateArms() {
        float p = field_3447;
        if (p <= 0.0F) return;
        field_3391.field_3675 = (float) Math.sin(Math.sqrt(p) * (Math.PI * 2)) * 0.2F;
        float bodyYaw = field_3391.field_3675;
        field_3401.field_3655 = (float) Math.sin(bodyYaw) * 5.0F;
        field_3401.field_3657 = (float) -Math.cos(bodyYaw) * 5.0F;
        field_27433.field_3655 = (float) -Math.sin(bodyYaw) * 5.0F;
        field_27433.field_3657 = (float) Math.cos(bodyYaw) * 5.0F;
        field_3401.field_3675 += bodyYaw;
        field_27433.field_3675 += bodyYaw;
        field_27433.field_3654 += bodyYaw;
        float f = 1.0F - p;
        f *= f;
        f *= f;
        f = 1.0F - f;
        float g = (float) Math.sin(f * Math.PI);
        float h = (float) Math.sin(p * Math.PI) * -(field_3398.field_3654 - 0.7F) * 0.75F;
        field_3401.field_3654 -= g * 1.2F + h;
        field_3401.field_3675 += bodyYaw * 2.0F;
        field_3401.field_3674 += (float) Math.sin(p * Math.PI) * -0.4F;
    }

    /** render: head parts (head, hat) then body parts (body, arms, legs), as AnimalModel does. */
    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        recordPose();
        for (class_630 part : new class_630[]{field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397}) {
            part.method_22699(matrices, vertices, light, overlay, color);
        }
    }
}
