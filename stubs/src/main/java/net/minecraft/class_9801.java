/*
 * Stand-in for net.minecraft.client.render.BuiltBuffer (class): the vertex bytes a builder
 * produced, with their format, draw mode and count, and the quad order once sorted.
 */
package net.minecraft;

import java.nio.ByteBuffer;

import org.joml.Vector3f;

public class class_9801 implements AutoCloseable {
    private final ByteBuffer buffer;
    private final class_293 format;
    private final class_293.class_5596 drawMode;
    private final int vertexCount;
    /** quad draw order after sortQuads, null before */
    private int[] sortedQuads;
    private boolean closed;

    class_9801(ByteBuffer buffer, class_293 format, class_293.class_5596 drawMode, int vertexCount) {
        this.buffer = buffer;
        this.format = format;
        this.drawMode = drawMode;
        this.vertexCount = vertexCount;
    }

    /** getBuffer: the vertices in the format's byte layout */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    public class_293 format() {
        return format;
    }

    public class_293.class_5596 drawMode() {
        return drawMode;
    }

    public int vertexCount() {
        return vertexCount;
    }

    /** the quad order chosen by sortQuads, or null if never sorted */
    public int[] sortedQuads() {
        return sortedQuads;
    }

    public boolean isClosed() {
        return closed;
    }

    /** sortQuads: orders the quads by their centroids (mean of corners 0 and 2) with the sorter */
    public SortState method_60819(class_9799 allocator, class_8251 sorter) {
        if (drawMode != class_293.class_5596.field_27382) return null;
        int stride = format.getVertexSizeByte();
        int pos = format.offsetOf(class_293.POSITION);
        Vector3f[] centroids = new Vector3f[vertexCount / 4];
        for (int q = 0; q < centroids.length; q++) {
            int a = q * 4 * stride + pos;
            int c = a + 2 * stride;
            centroids[q] = new Vector3f(
                    (buffer.getFloat(a) + buffer.getFloat(c)) / 2.0F,
                    (buffer.getFloat(a + 4) + buffer.getFloat(c + 4)) / 2.0F,
                    (buffer.getFloat(a + 8) + buffer.getFloat(c + 8)) / 2.0F);
        }
        SortState state = new SortState(centroids);
        // The allocator goes unused; Minecraft's writes the sorted indices into memory taken from
        // it.
        this.sortedQuads = sorter.sort(centroids);
        return state;
    }

    @Override
    public void close() {
        // Only marks it closed; Minecraft's frees the vertex memory here.
        closed = true;
    }

    /** BuiltBuffer.SortState (intermediary name not in mappings.tsv): the quad centroids sorted on */
    public record SortState(Vector3f[] centroids) {
    }
}
