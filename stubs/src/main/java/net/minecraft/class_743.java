/*
 * Stand-in for net.minecraft.client.input.KeyboardInput (class).
 */
package net.minecraft;

public class class_743 extends class_744 {
    /*
     * The pressed flags (pressingForward/Back/Left/Right, jumping, sneaking) stand for the key
     * states; the host loop sets them before each tick, as vanilla reads them from the key bindings.
     */

    private static float getMovementMultiplier(boolean positive, boolean negative) {
        if (positive == negative) return 0.0F;
        return positive ? 1.0F : -1.0F;
    }

    /** tick(slowDown, slowDownFactor): movement axes from the pressed flags */
    @Override
    public void method_3129(boolean slowDown, float slowDownFactor) {
        field_3905 = getMovementMultiplier(field_3910, field_3909);
        field_3907 = getMovementMultiplier(field_3908, field_3906);
        if (slowDown) {
            field_3907 *= slowDownFactor;
            field_3905 *= slowDownFactor;
        }
    }
}
