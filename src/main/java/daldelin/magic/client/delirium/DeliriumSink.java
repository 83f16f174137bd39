package daldelin.magic.client.delirium;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * A vertex consumer that stores what it receives instead of drawing it.
 * Only positions and texture coordinates are kept; color, overlay and
 * light are ignored.
 *
 * <p>Data per vertex is {@code x,y,z,u,v} (5 floats), and four vertices
 * make a quad.  Vertices given call by call and vertices given in one
 * call end up in the same shape.
 */
@Environment(EnvType.CLIENT)
public final class DeliriumSink implements class_4588 {

    /**
     * Stride of one vertex in data(); quad i starts at i * QUAD_FLOATS.
     */
    public static final int FLOATS_PER_VERTEX = 5;
    public static final int QUAD = 4;
    private static final int QUAD_FLOATS = 20; // 4 verts × (x y z u v)

    /**
     * Starts at 256 quads (5120 / 20) and doubles when a quad would not fit, so 20 floats always
     * fit after growing.
     */
    private float[] data = new float[5120];
    private int size;

    // conversion state for the call-by-call vertex style
    private final float[] quad = new float[QUAD_FLOATS];
    private int quadVerts;
    /**
     * -1 means no vertex is open; otherwise it is the offset in quad of the vertex that later uv
     * calls write into.
     */
    private int cursor = -1;

    /**
     * Drops a partly built quad as well, so vertices from before the clear never mix with later
     * ones.
     */
    public void clear() {
        size = 0;
        quadVerts = 0;
        cursor = -1;
    }

    public boolean isEmpty() {
        closeOpenVertex();
        return size == 0;
    }

    /**
     * Backing array, valid for the first {@link #floatCount()} floats.
     */
    public float[] data() {
        closeOpenVertex();
        return data;
    }

    public int floatCount() {
        closeOpenVertex();
        return size;
    }

    public int quadCount() {
        closeOpenVertex();
        // Always exact, since size only grows by whole quads.
        return size / QUAD_FLOATS;
    }

    /**
     * Copy of the valid part of the backing array.
     */
    public float[] copyData() {
        closeOpenVertex();
        float[] out = new float[size];
        System.arraycopy(data, 0, out, 0, size);
        return out;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        // A new position closes the vertex before it, so callers need not send an explicit end.
        if (cursor >= 0) {
            completeVertex();
        }
        cursor = quadVerts * FLOATS_PER_VERTEX;
        quad[cursor] = x;
        quad[cursor + 1] = y;
        quad[cursor + 2] = z;
        // UV defaults to 0 when the vertex never gets a uv call.
        quad[cursor + 3] = 0f;
        quad[cursor + 4] = 0f;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        // A uv call with no open vertex is dropped.
        if (cursor >= 0) {
            quad[cursor + 3] = u;
            quad[cursor + 4] = v;
        }
        return this;
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        // Only closes the open vertex; the normal itself is not stored.
        if (cursor >= 0) {
            completeVertex();
        }
        return this;
    }

    @Override
    public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx,
            float ny, float nz) {
        // Closes an open call-by-call vertex first so the two styles share one quad count.
        if (cursor >= 0) {
            completeVertex();
        }

        int c = quadVerts * FLOATS_PER_VERTEX;
        quad[c] = x;
        quad[c + 1] = y;
        quad[c + 2] = z;
        quad[c + 3] = u;
        quad[c + 4] = v;
        cursor = c;
        completeVertex();
    }

    /**
     * A reader closes the vertex still open, so a quad whose 4th vertex got no normal call is
     * stored too.
     */
    private void closeOpenVertex() {
        if (cursor >= 0) {
            completeVertex();
        }
    }

    /**
     * Close the current vertex and, on the 4th, emit the whole quad.
     */
    private void completeVertex() {
        cursor = -1;

        // Vertices 1 to 3 only fill quad; data is written on the 4th, so fewer than four trailing
        // vertices never show up in data().
        if (++quadVerts < QUAD)
            return;
        quadVerts = 0;

        if (size + QUAD_FLOATS > data.length) {
            float[] grown = new float[data.length * 2];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }

        System.arraycopy(quad, 0, data, size, QUAD_FLOATS);
        size += QUAD_FLOATS;
    }
}
