package daldelin.magic.client.morph.gl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Сырая GLSL-программа из двух ресурсов classpath, в обход менеджера ресурсов игры.
 *
 * Имена атрибутов привязываются к позициям 0..n-1 в порядке передачи. Сеттеры
 * униформ работают с текущей программой: сначала {@link #use()}, потом set*.
 */
@Environment(EnvType.CLIENT)
public final class RawShader {
    private int program;
    /** Uniform locations by name, including -1 for names the program does not have. */
    private final Map<String, Integer> locations = new HashMap<>();

    private RawShader(int program) {
        this.program = program;
    }

    /**
     * Loads, compiles and links the program; returns null (after logging) on any failure, with
     * every GL object made on the way deleted again.
     *
     * @param vsh     classpath path of the vertex shader, e.g.
     *                {@code "assets/votivemagicskills/shaders/fullscreen.vsh"}
     * @param fsh     classpath path of the fragment shader
     * @param attribs attribute names, bound to locations 0, 1, 2... in this order
     */
    public static RawShader load(String vsh, String fsh, String... attribs) {
        // Each handle stays 0 until its object exists, which is what tells the finally block what
        // to delete.
        int vs = 0;
        int fs = 0;
        int prog = 0;
        try {
            // Both sources are read before any GL object exists, so a missing file leaves nothing
            // to clean up.
            String vshSource = read(vsh);
            String fshSource = read(fsh);
            if (vshSource == null || fshSource == null) {
                return null;
            }
            // compile deletes its own object on failure and returns 0, so nothing of it is left
            // for the finally block.
            vs = compile(GL20.GL_VERTEX_SHADER, vshSource, vsh);
            if (vs == 0) {
                return null;
            }
            // If this fails, the vertex shader made above is still deleted by the finally block.
            fs = compile(GL20.GL_FRAGMENT_SHADER, fshSource, fsh);
            if (fs == 0) {
                return null;
            }
            prog = GL20.glCreateProgram();
            GL20.glAttachShader(prog, vs);
            GL20.glAttachShader(prog, fs);
            // Locations only take effect at link time, so they are bound before glLinkProgram.
            for (int i = 0; i < attribs.length; i++) {
                // Index order is location order. FullscreenQuad feeds location 0, so a program
                // drawn with it must name its in_vertex attribute first.
                GL20.glBindAttribLocation(prog, i, attribs[i]);
            }
            GL20.glLinkProgram(prog);
            // prog is still non-zero here, so on a failed link the finally block deletes it
            // together with both shaders.
            if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] шейдер {} + {} не слинкован:\n{}",
                    vsh, fsh, GL20.glGetProgramInfoLog(prog));
                return null;
            }
            // The linked program keeps its own copy of the code, so the shader objects can go.
            GL20.glDetachShader(prog, vs);
            GL20.glDetachShader(prog, fs);
            RawShader shader = new RawShader(prog);
            prog = 0;
            return shader;
        } catch (Throwable t) {
            DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] шейдер {} + {} не собран", vsh, fsh, t);
            return null;
        } finally {
            // On success prog was handed over and zeroed above; on failure it is deleted here
            // together with the shaders. The shaders are deleted in both cases.
            if (prog != 0) {
                GL20.glDeleteProgram(prog);
            }
            if (vs != 0) {
                GL20.glDeleteShader(vs);
            }
            if (fs != 0) {
                GL20.glDeleteShader(fs);
            }
        }
    }

    /* Текст ресурса classpath или null, если его нет. */
    private static String read(String path) throws IOException {
        // The paths are plain classpath names without a leading slash, so the class loader (not
        // Class.getResourceAsStream, which would resolve them against this package) looks them up.
        try (InputStream in = RawShader.class.getClassLoader().getResourceAsStream(path)) {
            // A missing resource returns null rather than throwing, so load stops with a log line
            // that names the path.
            if (in == null) {
                DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] шейдер не найден: {}", path);
                return null;
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /* Компилирует один шейдер; 0 при ошибке (объект уже удалён). */
    private static int compile(int type, String source, String path) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] шейдер {} не скомпилирован:\n{}",
                path, GL20.glGetShaderInfoLog(id));
            GL20.glDeleteShader(id);
            return 0;
        }
        return id;
    }

    /** Makes this program current; the setters below act on the current program. */
    public void use() {
        // After destroy this does nothing, rather than unbinding whatever program is current.
        if (program != 0) {
            GL20.glUseProgram(program);
        }
    }

    /**
     * Deletes the program. Safe to call twice; afterwards use and the setters do nothing.
     */
    public void destroy() {
        if (program != 0) {
            GL20.glDeleteProgram(program);
            program = 0;
        }
        // The cached locations belonged to the deleted program, so none may be reused.
        locations.clear();
    }

    /**
     * glUniform writes into whichever program is current, so use() must come first or another
     * program receives the value.
     */
    public void setInt(String name, int value) {
        int loc = location(name);
        if (loc >= 0) {
            GL20.glUniform1i(loc, value);
        }
    }

    public void setFloat(String name, float value) {
        int loc = location(name);
        if (loc >= 0) {
            GL20.glUniform1f(loc, value);
        }
    }

    public void setVec2(String name, float x, float y) {
        int loc = location(name);
        if (loc >= 0) {
            GL20.glUniform2f(loc, x, y);
        }
    }

    public void setVec3(String name, float x, float y, float z) {
        int loc = location(name);
        if (loc >= 0) {
            GL20.glUniform3f(loc, x, y, z);
        }
    }

    public void setVec4(String name, float x, float y, float z, float w) {
        int loc = location(name);
        if (loc >= 0) {
            GL20.glUniform4f(loc, x, y, z, w);
        }
    }

    public void setMatrix4(String name, Matrix4f matrix) {
        int loc = location(name);
        if (loc < 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The 16 floats come from the thread's MemoryStack and are freed when the try block
            // ends, with no heap allocation per call.
            FloatBuffer buf = stack.mallocFloat(16);
            // JOML writes column-major, which is what GL expects with transpose false.
            matrix.get(buf);
            GL20.glUniformMatrix4fv(loc, false, buf);
        }
    }

    /*
     * Позиция униформы по имени, из кэша. -1 - такой униформы нет (или её выкинул
     * компилятор), и сеттер её пропускает.
     */
    private int location(String name) {
        // After destroy every name reports -1, and nothing is cached.
        if (program == 0) {
            return -1;
        }
        // A -1 is cached as well, so an absent uniform costs one GL query in total rather than one
        // per set call.
        Integer cached = locations.get(name);
        if (cached != null) {
            return cached;
        }
        int loc = GL20.glGetUniformLocation(program, name);
        locations.put(name, loc);
        return loc;
    }
}
