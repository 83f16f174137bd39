/*
 * Stand-in for net.minecraft.client.render.VertexFormat and its DrawMode (class).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_293 {
    /** element names as vanilla's formats name them */
    public static final String POSITION = "Position", COLOR = "Color", UV0 = "UV0", UV1 = "UV1", UV2 = "UV2", NORMAL = "Normal";

    private final List<Element> elements;
    private final int vertexSizeByte;

    /** built from (name, byte size) pairs in order; a null name is padding */
    class_293(Object... nameSizePairs) {
        List<Element> list = new ArrayList<>();
        int offset = 0;
        for (int i = 0; i < nameSizePairs.length; i += 2) {
            String name = (String) nameSizePairs[i];
            int size = (Integer) nameSizePairs[i + 1];
            if (name != null) list.add(new Element(name, offset, size));
            offset += size;
        }
        this.elements = Collections.unmodifiableList(list);
        this.vertexSizeByte = offset;
    }

    /** the named elements, in order, with their byte offsets */
    public List<Element> elements() {
        return elements;
    }

    /** getVertexSizeByte */
    public int getVertexSizeByte() {
        return vertexSizeByte;
    }

    /** byte offset of the element in a vertex, or -1 if the format lacks it */
    public int offsetOf(String name) {
        for (Element e : elements) if (e.name().equals(name)) return e.offset();
        return -1;
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements.stream().map(Element::name).toList();
    }

    /** one attribute of a vertex: Position 3 floats, Color 4 bytes, UV0 2 floats, UV1/UV2 2 shorts, Normal 3 bytes */
    public record Element(String name, int offset, int byteSize) {
    }

    /** VertexFormat.DrawMode */
    public enum class_5596 {
        /** QUADS: drawn as two triangles per 4 vertices */
        field_27382;

        /** getIndexCount */
        public int getIndexCount(int vertexCount) {
            // Only QUADS exists in this stub; vanilla's DrawMode also has lines, triangles and
            // strips.
            return vertexCount / 4 * 6;
        }
    }
}
