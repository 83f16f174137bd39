/*
 * Stand-in for net.minecraft.client.gl.ShaderProgram (class): a named program with its vertex
 * format and uniforms by name; a host creates it from the shader json and binds it. load reads a
 * core shader's json and GLSL, compiles and links them on the GL context, as vanilla's constructor does.
 */
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.lwjgl.opengl.GL20;

import standin.host.GlContext;

public class class_5944 {
    /** the program currently in use, null after unbind */
    public static class_5944 activeProgram;
    private final String name;
    private final class_293 format;
    private final Map<String, class_284> loadedUniforms = new LinkedHashMap<>();
    /** the linked GL program, 0 without one */
    private int glRef;

    /** uniforms: name to float count, as the program's json lists them */
    public class_5944(String name, class_293 format, Map<String, Integer> uniforms) {
        this.name = name;
        this.format = format;
        uniforms.forEach((n, count) -> loadedUniforms.put(n, new class_284(n, Math.max(1, count))));
    }

    private class_5944(String name, class_293 format) {
        this.name = name;
        this.format = format;
    }

    /**
     * The core shader shaders/core/{path}.json of the id's namespace: its vertex and fragment GLSL compiled and linked
     * on the GL context (the format's elements bound to attribute locations 0..n, samplers to units 0..n), each uniform it
     * declares set to its json values. Throws, with the reason, when a file is missing or the GLSL does not build.
     */
    public static class_5944 load(class_2960 id, class_293 format) throws IOException {
        JsonObject json;
        try (InputStream in = open(class_2960.method_60655(id.method_12836(), "shaders/core/" + id.method_12832() + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("bad json: " + e.getMessage(), e);
        }
        String vertex = glsl(json, "vertex", ".vsh");
        String fragment = glsl(json, "fragment", ".fsh");
        class_5944 program = new class_5944(id.toString(), format);
        boolean gl = GlContext.active();
        if (gl) program.glRef = link(vertex, fragment, format.elements());
        if (json.has("samplers")) {
            int unit = 0;
            for (JsonElement s : json.getAsJsonArray("samplers")) {
                String sampler = s.getAsJsonObject().get("name").getAsString();
                int location = gl ? GL20.glGetUniformLocation(program.glRef, sampler) : -1;
                if (location >= 0) {
                    GL20.glUseProgram(program.glRef);
                    GL20.glUniform1i(location, unit);
                    GL20.glUseProgram(0);
                }
                unit++;
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement u : json.getAsJsonArray("uniforms")) {
                JsonObject o = u.getAsJsonObject();
                String uniform = o.get("name").getAsString();
                int count = o.has("count") ? o.get("count").getAsInt() : 1;
                int location = gl ? GL20.glGetUniformLocation(program.glRef, uniform) : -1;
                class_284 glUniform = new class_284(uniform, o.has("type") ? o.get("type").getAsString() : "float", count,
                        program.glRef, location);
                if (o.has("values")) {
                    var values = o.getAsJsonArray("values");
                    for (int i = 0; i < count && i < values.size(); i++) glUniform.values()[i] = values.get(i).getAsFloat();
                }
                glUniform.upload();
                program.loadedUniforms.put(uniform, glUniform);
            }
        }
        return program;
    }

    private static InputStream open(class_2960 id) throws IOException {
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(id);
        if (resource.isEmpty()) throw new FileNotFoundException(id.toString());
        return resource.get().method_14482();
    }

    /** the GLSL source the json names under key ("namespace:name", the namespace's shaders/core/name + extension) */
    private static String glsl(JsonObject json, String key, String extension) throws IOException {
        if (!json.has(key)) throw new IOException("no " + key + " shader named");
        class_2960 name = class_2960.method_60654(json.get(key).getAsString());
        try (InputStream in = open(class_2960.method_60655(name.method_12836(), "shaders/core/" + name.method_12832() + extension))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int link(String vertex, String fragment, List<class_293.Element> attributes) throws IOException {
        int vs = compile(GL20.GL_VERTEX_SHADER, vertex);
        int fs;
        try {
            fs = compile(GL20.GL_FRAGMENT_SHADER, fragment);
        } catch (IOException e) {
            GL20.glDeleteShader(vs);
            throw e;
        }
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vs);
        GL20.glAttachShader(program, fs);
        for (int i = 0; i < attributes.size(); i++) GL20.glBindAttribLocation(program, i, attributes.get(i).name());
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
            String log = GL20.glGetProgramInfoLog(program).strip();
            GL20.glDeleteProgram(program);
            throw new IOException("link: " + log);
        }
        return program;
    }

    private static int compile(int type, String source) throws IOException {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader).strip();
            GL20.glDeleteShader(shader);
            throw new IOException((type == GL20.GL_VERTEX_SHADER ? "vertex: " : "fragment: ") + log);
        }
        return shader;
    }

    /** the linked GL program, 0 without one (host side) */
    public int glRef() {
        return glRef;
    }

    /** Deletes the GL program, as closing a program on reload does (host side). */
    public void delete() {
        if (glRef != 0 && GlContext.active()) GL20.glDeleteProgram(glRef);
        glRef = 0;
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
