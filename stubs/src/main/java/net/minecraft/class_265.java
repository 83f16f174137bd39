/*
 * Stand-in for net.minecraft.util.shape.VoxelShape (abstract class): here a union of boxes in
 * block-local coordinates.
 */
package net.minecraft;

import java.util.List;

public abstract class class_265 {
    private final List<class_238> boxes;

    protected class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    /** getBoundingBoxes: the boxes making up the shape, block-local */
    public List<class_238> method_1090() { return boxes; }

    /** isEmpty */
    public boolean method_1110() { return boxes.isEmpty(); }

    /** getMax(axis): NEGATIVE_INFINITY for an empty shape */
    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) max = Math.max(max, axis.method_10173(b.field_1320, b.field_1325, b.field_1324));
        return max;
    }

    /**
     * calculateMaxDistance(axis, box, maxDist): how far the box may move along the axis, up to maxDist, before
     * it meets this (world-space) shape; only boxes overlapping it on the other two axes count (1.0E-7 slack).
     */
    public double method_1108(class_2350.class_2351 axis, class_238 box, double maxDist) {
        if (Math.abs(maxDist) < 1.0E-7) return 0.0;
        double lo = axis.method_10173(box.field_1323, box.field_1322, box.field_1321);
        double hi = axis.method_10173(box.field_1320, box.field_1325, box.field_1324);
        for (class_238 b : boxes) {
            if (!overlapsAcross(axis, b, box)) continue;
            if (maxDist > 0.0) {
                double f = axis.method_10173(b.field_1323, b.field_1322, b.field_1321) - hi;
                if (f >= -1.0E-7) maxDist = Math.min(maxDist, f);
            } else {
                double f = axis.method_10173(b.field_1320, b.field_1325, b.field_1324) - lo;
                if (f <= 1.0E-7) maxDist = Math.max(maxDist, f);
            }
        }
        return maxDist;
    }

    private static boolean overlapsAcross(class_2350.class_2351 axis, class_238 a, class_238 b) {
        boolean x = axis == class_2350.class_2351.field_11048
                || a.field_1323 < b.field_1320 - 1.0E-7 && a.field_1320 > b.field_1323 + 1.0E-7;
        boolean y = axis == class_2350.class_2351.field_11052
                || a.field_1322 < b.field_1325 - 1.0E-7 && a.field_1325 > b.field_1322 + 1.0E-7;
        boolean z = axis == class_2350.class_2351.field_11051
                || a.field_1321 < b.field_1324 - 1.0E-7 && a.field_1324 > b.field_1321 + 1.0E-7;
        return x && y && z;
    }

    /** offset: the same shape moved, e.g. from block-local into world coordinates */
    public class_265 method_1096(double x, double y, double z) {
        if (method_1110()) return this;
        List<class_238> moved = new java.util.ArrayList<>(boxes.size());
        for (class_238 b : boxes) moved.add(b.method_989(x, y, z));
        return class_259.of(moved);
    }

    /** Whether a block-local point lies in the shape (min inclusive, max exclusive). */
    boolean contains(double x, double y, double z) {
        for (class_238 b : boxes) {
            if (x >= b.field_1323 && x < b.field_1320 && y >= b.field_1322 && y < b.field_1325 && z >= b.field_1321 && z < b.field_1324) {
                return true;
            }
        }
        return false;
    }

    /** raycast(start, end, pos): where the segment enters the shape placed at pos, or null */
    public class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
        if (method_1110()) return null;
        class_243 d = end.method_1020(start);
        if (d.method_1027() < 1.0E-7) return null;
        class_243 p = start.method_1019(d.method_1021(0.001));
        if (contains(p.field_1352 - pos.method_10263(), p.field_1351 - pos.method_10264(), p.field_1350 - pos.method_10260())) {
            return new class_3965(p, class_2350.facing(d.field_1352, d.field_1351, d.field_1350).method_10153(), pos, true);
        }
        return class_238.raycast(boxes, start, end, pos);
    }

    /** Whether the shape's face on a side covers the whole 1x1 square of the block face. */
    boolean coversFace(class_2350 side) {
        class_2350.class_2351 axis = side.method_10166();
        boolean positive = side.method_10148() + side.method_10164() + side.method_10165() > 0;
        java.util.List<double[]> rects = new java.util.ArrayList<>();
        java.util.TreeSet<Double> us = new java.util.TreeSet<>(), vs = new java.util.TreeSet<>();
        us.add(0.0); us.add(1.0); vs.add(0.0); vs.add(1.0);
        for (class_238 b : boxes) {
            double lo = axis.method_10173(b.field_1323, b.field_1322, b.field_1321);
            double hi = axis.method_10173(b.field_1320, b.field_1325, b.field_1324);
            if (positive ? hi < 1.0 : lo > 0.0) continue;
            double[] r = switch (axis) {
                case field_11048 -> new double[]{b.field_1322, b.field_1325, b.field_1321, b.field_1324};
                case field_11052 -> new double[]{b.field_1323, b.field_1320, b.field_1321, b.field_1324};
                case field_11051 -> new double[]{b.field_1323, b.field_1320, b.field_1322, b.field_1325};
            };
            rects.add(r);
            us.add(r[0]); us.add(r[1]); vs.add(r[2]); vs.add(r[3]);
        }
        Double[] u = us.toArray(new Double[0]), v = vs.toArray(new Double[0]);
        for (int i = 0; i + 1 < u.length; i++) {
            double cu = (u[i] + u[i + 1]) / 2;
            if (cu <= 0.0 || cu >= 1.0) continue;
            for (int j = 0; j + 1 < v.length; j++) {
                double cv = (v[j] + v[j + 1]) / 2;
                if (cv <= 0.0 || cv >= 1.0) continue;
                boolean covered = false;
                for (double[] r : rects) {
                    if (cu > r[0] && cu < r[1] && cv > r[2] && cv < r[3]) { covered = true; break; }
                }
                if (!covered) return false;
            }
        }
        return true;
    }
}
