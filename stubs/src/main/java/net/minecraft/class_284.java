/*
 * Stand-in for net.minecraft.client.gl.GlUniform (class): a named uniform keeping the values set on it;
 * one of a linked program is uploaded to it on the GL context as it is set.
 */
package net.minecraft;

import org.lwjgl.opengl.GL20;

import standin.host.GlContext;

public class class_284 {
    private final String name;
    private final float[] values;
    /** the json's type ("float", "int", "matrix4x4"...), the GL program and the uniform's location in it (-1: none) */
    private final String type;
    private final int program;
    private final int location;
    /** whether the mod has set it since the program loaded */
    private boolean set;

    public class_284(String name, int count) {
        this(name, "float", count, 0, -1);
    }

    public class_284(String name, String type, int count, int program, int location) {
        this.name = name;
        this.values = new float[count];
        this.type = type;
        this.program = program;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    /** the values last set */
    public float[] values() {
        return values;
    }

    /** whether the mod set a value on it (host side) */
    public boolean wasSet() {
        return set;
    }

    /** the GL location, -1 where the linked program has none (host side) */
    public int location() {
        return location;
    }

    /** set(F) (declared on Uniform) */
    public void method_1251(float value) {
        values[0] = value;
        set = true;
        upload();
    }

    /** set(FFF) (declared on Uniform) */
    public void method_1249(float value1, float value2, float value3) {
        values[0] = value1;
        values[1] = value2;
        values[2] = value3;
        set = true;
        upload();
    }

    /** Uploads the values to the program on the GL context (vanilla marks the uniform dirty and uploads on bind). */
    public void upload() {
        if (location < 0 || !GlContext.active()) return;
        int previous = GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        GL20.glUseProgram(program);
        if (type.startsWith("int")) {
            int[] v = new int[values.length];
            // Values are kept as floats and cast, so ints above 2^24 lose precision; vanilla keeps
            // int uniforms in an int buffer.
            for (int i = 0; i < v.length; i++) v[i] = (int) values[i];
            switch (v.length) {
                case 1 -> GL20.glUniform1iv(location, v);
                case 2 -> GL20.glUniform2iv(location, v);
                case 3 -> GL20.glUniform3iv(location, v);
                default -> GL20.glUniform4iv(location, v);
            }
        } else if (type.startsWith("matrix")) {
            if (values.length == 16) GL20.glUniformMatrix4fv(location, false, values);
            else if (values.length == 9) GL20.glUniformMatrix3fv(location, false, values);
            else GL20.glUniformMatrix2fv(location, false, values);
        } else {
            switch (values.length) {
                case 1 -> GL20.glUniform1fv(location, values);
                case 2 -> GL20.glUniform2fv(location, values);
                case 3 -> GL20.glUniform3fv(location, values);
                default -> GL20.glUniform4fv(location, values);
            }
        }
        GL20.glUseProgram(previous);
    }
}
