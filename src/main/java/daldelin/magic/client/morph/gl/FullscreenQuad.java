package daldelin.magic.client.morph.gl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Полноэкранный прямоугольник для проходов с shaders/fullscreen.vsh.
 *
 * Рисует в текущий фреймбуфер текущей программой; трогает только свой VAO и
 * буфер вершин и возвращает прежние привязки.
 */
@Environment(EnvType.CLIENT)
public final class FullscreenQuad {
    private FullscreenQuad() {}

    /**
     * Four corners in clip space as a triangle strip, two floats each for in_vertex at location
     * 0. Both triangles wind counter-clockwise, so back-face culling left on by a caller does not
     * drop them.
     */
    private static final float[] CORNERS = {
        -1f, -1f,
         1f, -1f,
        -1f,  1f,
         1f,  1f,
    };

    /** The VBO needs no field of its own: the VAO keeps it referenced for the session. */
    private static int vao;

    /* Рисует прямоугольник на весь viewport. */
    public static void draw() {
        // The caller's VAO and array buffer are read back so both are rebound exactly as found.
        int prevVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        // A vao of 0 means the quad has not been made yet. create() leaves the new VAO bound, so
        // it needs no second bind.
        if (vao == 0) {
            create();
        } else {
            GL30.glBindVertexArray(vao);
        }
        // The vertex count is 8 floats / 2 = 4, which makes the two triangles of the strip.
        GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, CORNERS.length / 2);
        GL30.glBindVertexArray(prevVao);
        // The array-buffer binding is not part of VAO state, so it is restored on its own.
        // create() changed it on the first call.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, prevBuffer);
    }

    /* Создаёт VAO и VBO при первом вызове; VAO остаётся привязанным. */
    private static void create() {
        int newVao = GL30.glGenVertexArrays();
        int newVbo = GL15.glGenBuffers();
        // The attribute layout is recorded in our own VAO, so it is bound before the pointer call.
        GL30.glBindVertexArray(newVao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, newVbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, CORNERS, GL15.GL_STATIC_DRAW);
        // A vec2 attribute: a shader declaring in_vertex as vec3 or vec4 gets z 0 and w 1.
        GL20.glEnableVertexAttribArray(0);
        // The stride is 2 floats × 4 bytes = 8, and offset 0 points into the VBO bound just above.
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 2 * 4, 0L);
        // vao becomes non-zero only once the layout is recorded.
        vao = newVao;
    }
}
