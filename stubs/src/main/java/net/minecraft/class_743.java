/*
 * Stand-in for net.minecraft.client.input.KeyboardInput (class).
 */
package net.minecraft;

public class class_743 extends class_744 {
    /** settings; null: the client's options, looked up at the first tick */
    private class_315 settings;

    public class_743(class_315 settings) {
        this.settings = settings;
    }

    /** The client's options (MinecraftClient.getInstance().options). */
    public class_743() {
        this(null);
    }

    private static float getMovementMultiplier(boolean positive, boolean negative) {
        if (positive == negative) return 0.0F;
        return positive ? 1.0F : -1.0F;
    }

    /** tick(slowDown, slowDownFactor): the pressed flags from the key bindings, then the movement axes */
    @Override
    public void method_3129(boolean slowDown, float slowDownFactor) {
        // Vanilla takes the options at construction; here a null is looked up at the first tick
        // instead.
        if (settings == null) settings = class_310.method_1551().field_1690;
        field_3910 = settings.field_1894.method_1434();
        field_3909 = settings.field_1881.method_1434();
        field_3908 = settings.field_1913.method_1434();
        field_3906 = settings.field_1849.method_1434();
        field_3905 = getMovementMultiplier(field_3910, field_3909);
        field_3907 = getMovementMultiplier(field_3908, field_3906);
        field_3904 = settings.field_1903.method_1434();
        field_3903 = settings.field_1832.method_1434();
        if (slowDown) {
            field_3907 *= slowDownFactor;
            field_3905 *= slowDownFactor;
        }
    }
}
