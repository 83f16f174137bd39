/*
 * Stand-in for net.minecraft.client.input.Input (class).
 */
package net.minecraft;

public class class_744 {
    /** movementSideways */ public float field_3907;
    /** movementForward */ public float field_3905;
    /** pressingForward */ public boolean field_3910;
    /** pressingBack */ public boolean field_3909;
    /** pressingLeft */ public boolean field_3908;
    /** pressingRight */ public boolean field_3906;
    /** jumping */ public boolean field_3904;
    /** sneaking */ public boolean field_3903;

    /** hasForwardMovement */
    public boolean method_20622() {
        return field_3905 > 1.0E-5F;
    }

    /** tick(slowDown, slowDownFactor) */
    public void method_3129(boolean slowDown, float slowDownFactor) {
    }
}
