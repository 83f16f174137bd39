/*
 * Stand-in for net.minecraft.client.gl.GlUniform (class): a named uniform keeping the values set on it.
 */
package net.minecraft;

public class class_284 {
    private final String name;
    private final float[] values;

    public class_284(String name, int count) {
        this.name = name;
        this.values = new float[count];
    }

    public String getName() {
        return name;
    }

    /** the values last set */
    public float[] values() {
        return values;
    }

    /** set(F) (declared on Uniform) */
    public void method_1251(float value) {
        values[0] = value;
    }

    /** set(FFF) (declared on Uniform) */
    public void method_1249(float value1, float value2, float value3) {
        values[0] = value1;
        values[1] = value2;
        values[2] = value3;
    }
}
