/*
 * Stand-in for net.minecraft.client.render.BufferBuilder (class; a VertexConsumer).
 * Writes each vertex in its format's byte layout (native order, as vanilla); elements the
 * format lacks, or set twice, are skipped; a vertex missing an element the format has fails.
 */
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class class_287 implements class_4588 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private final int vertexSize;
    private final int posOffset, colorOffset, uv0Offset, uv1Offset, uv2Offset, normalOffset;
    /** element bits: 1 color, 2 uv0, 4 uv1, 8 uv2, 16 normal */
    private final int requiredMask;
    private int currentMask;
    private ByteBuffer data;
    private int vertexCount;
    /** byte offset of the vertex being written, -1 before the first */
    private int vertexStart = -1;
    private boolean building = true;

    public class_287(class_9799 allocator, class_293.class_5596 drawMode, class_293 format) {
        this.posOffset = format.offsetOf(class_293.POSITION);
        if (posOffset < 0) throw new IllegalArgumentException("Cannot build mesh with no position element");
        this.drawMode = drawMode;
        this.format = format;
        this.vertexSize = format.getVertexSizeByte();
        this.colorOffset = format.offsetOf(class_293.COLOR);
        this.uv0Offset = format.offsetOf(class_293.UV0);
        this.uv1Offset = format.offsetOf(class_293.UV1);
        this.uv2Offset = format.offsetOf(class_293.UV2);
        this.normalOffset = format.offsetOf(class_293.NORMAL);
        this.requiredMask = (colorOffset >= 0 ? 1 : 0) | (uv0Offset >= 0 ? 2 : 0) | (uv1Offset >= 0 ? 4 : 0)
                | (uv2Offset >= 0 ? 8 : 0) | (normalOffset >= 0 ? 16 : 0);
        // Vertices go into a heap buffer owned by this builder, sized from the allocator's size
        // but capped at 64 KiB, and doubled when full. Vanilla's BufferBuilder instead takes each
        // vertex from the allocator's own memory, and only reads the size here.
        this.data = ByteBuffer.allocate(Math.max(vertexSize * 4, Math.min(allocator.size, 1 << 16)))
                .order(ByteOrder.nativeOrder());
    }

    /** endNullable: the built buffer, or null when no vertex was written */
    public class_9801 method_60794() {
        ensureBuilding();
        endVertex();
        building = false;
        if (vertexCount == 0) return null;
        // The built buffer gets its own copy of the written bytes, so it does not share this
        // builder's storage. Vanilla's built buffer holds a region of the allocator's memory.
        ByteBuffer out = ByteBuffer.allocate(vertexCount * vertexSize).order(ByteOrder.nativeOrder());
        out.put(data.array(), 0, vertexCount * vertexSize).flip();
        return new class_9801(out, format, drawMode, vertexCount);
    }

    /** end: as endNullable, but an empty builder is an error */
    public class_9801 method_60800() {
        class_9801 built = method_60794();
        if (built == null) throw new IllegalStateException("BufferBuilder was empty");
        return built;
    }

    private void ensureBuilding() {
        if (!building) throw new IllegalStateException("Not building!");
    }

    private void endVertex() {
        if (vertexCount != 0 && currentMask != 0) {
            List<String> missing = new ArrayList<>();
            String[] names = {class_293.COLOR, class_293.UV0, class_293.UV1, class_293.UV2, class_293.NORMAL};
            for (int i = 0; i < names.length; i++) if ((currentMask & 1 << i) != 0) missing.add(names[i]);
            throw new IllegalStateException("Missing elements in vertex: " + String.join(", ", missing));
        }
    }

    /** absolute byte offset to write the element at, or -1 to skip it */
    private int beginElement(int bit, int offset) {
        int mask = currentMask & ~bit;
        if (mask == currentMask) return -1;
        currentMask = mask;
        if (vertexStart < 0) throw new IllegalArgumentException("Not currently building vertex");
        return vertexStart + offset;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        ensureBuilding();
        endVertex();
        int start = vertexCount * vertexSize;
        if (start + vertexSize > data.capacity()) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(data.capacity() * 2, start + vertexSize)).order(ByteOrder.nativeOrder());
            grown.put(data.array(), 0, start);
            data = grown;
        }
        vertexCount++;
        vertexStart = start;
        currentMask = requiredMask;
        data.putFloat(start + posOffset, x);
        data.putFloat(start + posOffset + 4, y);
        data.putFloat(start + posOffset + 8, z);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        int at = beginElement(1, colorOffset);
        if (at != -1) {
            data.put(at, (byte) red);
            data.put(at + 1, (byte) green);
            data.put(at + 2, (byte) blue);
            data.put(at + 3, (byte) alpha);
        }
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        int at = beginElement(2, uv0Offset);
        if (at != -1) {
            data.putFloat(at, u);
            data.putFloat(at + 4, v);
        }
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        return putShorts(4, uv1Offset, u, v);
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return putShorts(8, uv2Offset, u, v);
    }

    private class_4588 putShorts(int bit, int offset, int u, int v) {
        int at = beginElement(bit, offset);
        if (at != -1) {
            data.putShort(at, (short) u);
            data.putShort(at + 2, (short) v);
        }
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        int at = beginElement(16, normalOffset);
        if (at != -1) {
            data.put(at, floatToByte(x));
            data.put(at + 1, floatToByte(y));
            data.put(at + 2, floatToByte(z));
        }
        return this;
    }

    private static byte floatToByte(float f) {
        return (byte) ((int) (Math.max(-1.0F, Math.min(1.0F, f)) * 127.0F) & 0xFF);
    }
}
