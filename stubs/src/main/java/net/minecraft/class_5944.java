/*
 * Stand-in for net.minecraft.client.gl.ShaderProgram (class): a named program with its vertex
 * format and uniforms by name; a host creates it from the shader json and binds it.
 */
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5944 {
    /** the program currently in use, null after unbind */
    public static class_5944 activeProgram;
    private final String name;
    private final class_293 format;
    private final Map<String, class_284> loadedUniforms = new LinkedHashMap<>();

    /** uniforms: name to float count, as the program's json lists them */
    public class_5944(String name, class_293 format, Map<String, Integer> uniforms) {
        this.name = name;
        this.format = format;
        uniforms.forEach((n, count) -> loadedUniforms.put(n, new class_284(n, Math.max(1, count))));
    }

    public String getName() {
        return name;
    }

    public class_293 getFormat() {
        return format;
    }

    public Map<String, class_284> uniforms() {
        return Collections.unmodifiableMap(loadedUniforms);
    }

    /** getUniform: null if the program has no such uniform */
    public class_284 method_34582(String name) {
        return loadedUniforms.get(name);
    }

    /** unbind */
    public void method_34585() {
        activeProgram = null;
    }
}
