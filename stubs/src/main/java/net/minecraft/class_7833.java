/*
 * Stand-in for net.minecraft.util.math.RotationAxis (functional interface).
 */
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    /** POSITIVE_X */
    class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    /** POSITIVE_Y */
    class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);

    /** rotation: the quaternion turning by this many radians about the axis */
    Quaternionf rotation(float rad);

    /** rotationDegrees */
    default Quaternionf rotationDegrees(float deg) {
        return this.rotation(deg * (float) (Math.PI / 180.0));
    }
}
