/*
 * Acts as a vertex consumer that records vertices into a growing float array instead of a GPU
 * buffer. Each position call opens a slot in a four-vertex scratch quad with default attributes.
 * The following calls fill that slot, and the normal call, or the next position call, completes
 * it. When four vertices are complete, the quad is written out as two triangles of six vertices.
 * clear() resets the counters but keeps the array, so capacity carries over between frames.
 */
package daldelin.magic.client.morph.post;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * Сток геометрии: складывает вызовы вершинного консьюмера в плоский массив
 * float в фиксированном формате POSITION_UV_COLOR_LIGHT_NORMAL, который затем
 * заливается в вершинный буфер одним вызовом.
 * Смотри {@link MorphCapture}.
 *
 * Сам обрабатывает переход квада в пару треугольников.
 */
@Environment(EnvType.CLIENT)
public final class MorphVertexSink implements class_4588 {
    /** POS:3, UV:2, COLOR:4, LIGHT:2, NORMAL:3. */
    static final int FLOATS_PER_VERTEX = 3 + 2 + 4 + 2 + 3;
    /**
     * Incoming geometry is treated as quads; a group of fewer than four vertices is never written
     * to data.
     */
    private static final int QUAD = 4;

    /**
     * Starts with room for 1536 vertices (21504 floats), which is 256 quads after triangulation.
     */
    private float[] data = new float[FLOATS_PER_VERTEX * 1536];
    private int size;

    private final float[] quad = new float[FLOATS_PER_VERTEX * QUAD];
    private int quadVerts;
    /**
     * -1 means no vertex is open; the attribute setters then ignore their input.
     */
    private int cursor = -1;

    public void clear() {
        size = 0;
        quadVerts = 0;
        cursor = -1;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    float[] data() {
        return data;
    }

    int floatCount() {
        return size;
    }

    int vertexCount() {
        return size / FLOATS_PER_VERTEX;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        flushVertexIfAny();
        // After the flush, quadVerts is 0 to 3, so the slot starts at float 0, 14, 28 or 42.
        cursor = quadVerts * FLOATS_PER_VERTEX;
        if (cursor + FLOATS_PER_VERTEX > quad.length) {
            // Слот за пределами квада: сбрасываем всё накопленное.
            clear();
            return this;
        }
        quad[cursor] = x;
        quad[cursor + 1] = y;
        quad[cursor + 2] = z;
        // Значения по умолчанию на случай, если остальные вызовы не придут.
        quad[cursor + 3] = 0f;
        quad[cursor + 4] = 0f;
        // The defaults are opaque white, light (240, 240) and an up-facing normal (0, 1, 0).
        quad[cursor + 5] = 1f;
        quad[cursor + 6] = 1f;
        quad[cursor + 7] = 1f;
        quad[cursor + 8] = 1f;
        quad[cursor + 9] = 240f;
        quad[cursor + 10] = 240f;
        quad[cursor + 11] = 0f;
        quad[cursor + 12] = 1f;
        quad[cursor + 13] = 0f;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        if (cursor >= 0) {
            quad[cursor + 3] = u;
            quad[cursor + 4] = v;
        }
        return this;
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        if (cursor >= 0) {
            // Colour bytes are normalized, so 255 becomes 1.0 and 128 about 0.502.
            quad[cursor + 5] = r / 255f;
            quad[cursor + 6] = g / 255f;
            quad[cursor + 7] = b / 255f;
            quad[cursor + 8] = a / 255f;
        }
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        if (cursor >= 0) {
            // The two light ints are stored unchanged as floats.
            quad[cursor + 9] = u;
            quad[cursor + 10] = v;
        }
        return this;
    }

    // Оверлей не хранится.
    @Override
    public class_4588 method_60796(int u, int v) {
        return this;
    }

    // Нормаль завершает вершину.
    @Override
    public class_4588 method_22914(float x, float y, float z) {
        if (cursor >= 0) {
            quad[cursor + 11] = x;
            quad[cursor + 12] = y;
            quad[cursor + 13] = z;
        }
        completeVertex();
        return this;
    }

    private void flushVertexIfAny() {
        if (cursor >= 0) {
            // Вершина без нормали завершается при начале следующей.
            completeVertex();
        }
    }

    private void completeVertex() {
        // Каждые четыре вершины раскладываются в два треугольника.
        cursor = -1;
        quadVerts++;
        if (quadVerts == QUAD) {
            emitQuad();
            quadVerts = 0;
        }
    }

    private void emitQuad() {
        // Each quad adds 84 floats, which is six vertices of 14 floats.
        ensure(size + FLOATS_PER_VERTEX * 6);
        // Треугольники 0-1-2 и 0-2-3.
        copyVertex(0);
        copyVertex(1);
        copyVertex(2);
        copyVertex(0);
        copyVertex(2);
        copyVertex(3);
    }

    private void copyVertex(int index) {
        System.arraycopy(quad, index * FLOATS_PER_VERTEX, data, size, FLOATS_PER_VERTEX);
        size += FLOATS_PER_VERTEX;
    }

    private void ensure(int need) {
        if (need <= data.length) {
            return;
        }
        // Doubling from the current length: needing 21588 floats with 21504 held grows the array
        // to 43008, and only the used part is copied.
        int next = data.length;
        while (next < need) {
            next <<= 1;
        }
        float[] grown = new float[next];
        System.arraycopy(data, 0, grown, 0, size);
        data = grown;
    }
}
