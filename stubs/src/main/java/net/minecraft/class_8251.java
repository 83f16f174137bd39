/*
 * Stand-in for com.mojang.blaze3d.systems.VertexSorter (intermediary-named) (interface).
 */
package net.minecraft;

import java.util.Arrays;

import org.joml.Vector3f;

@FunctionalInterface
public interface class_8251 {
    /** BY_DISTANCE_TO_ORIGIN (RenderSystem's default sorting; intermediary name not in mappings.tsv) */
    class_8251 BY_DISTANCE_TO_ORIGIN = byDistance(0.0F, 0.0F, 0.0F);
    /** BY_Z */
    class_8251 field_43361 = of(vec -> -vec.z());

    /** byDistance */
    static class_8251 byDistance(float originX, float originY, float originZ) {
        Vector3f origin = new Vector3f(originX, originY, originZ);
        return of(origin::distanceSquared);
    }

    /** of: orders the centroids by descending key (farthest first, as vanilla) */
    static class_8251 of(SortKeyMapper mapper) {
        return vectors -> {
            float[] keys = new float[vectors.length];
            Integer[] order = new Integer[vectors.length];
            for (int i = 0; i < vectors.length; i++) {
                keys[i] = mapper.apply(vectors[i]);
                order[i] = i;
            }
            // stable merge sort, as IntArrays.mergeSort
            Arrays.sort(order, (a, b) -> Float.compare(keys[b], keys[a]));
            int[] out = new int[order.length];
            for (int i = 0; i < out.length; i++) out[i] = order[i];
            return out;
        };
    }

    /** sort: the order in which the primitives with these centroids are drawn */
    int[] sort(Vector3f[] centroids);

    /** VertexSorter.SortKeyMapper */
    @FunctionalInterface
    interface SortKeyMapper {
        float apply(Vector3f vec);
    }
}
