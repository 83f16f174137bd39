/*
 * Stand-in for net.minecraft.util.math.Box (class).
 */
package net.minecraft;

/**
 * An axis-aligned box whose constructor sorts each pair of corner coordinates. Offset, stretch and
 * contract return new boxes, and the overlap test is strict, so boxes that only touch do not
 * intersect. raycast moves the block-local boxes to pos and traces the segment from start to end
 * against them. The nearest hit fraction, which starts at 1.0 so hits beyond end are ignored, sits
 * in a one-element array shared by the per-axis helpers. On each axis only the face the segment
 * approaches is tested, and it is kept when it is closer and the crossing point lies within the
 * face, with 1.0E-7 slack.
 */
public class class_238 {
    private static final double EPSILON = 1.0E-7;

    /** minX */
    public final double field_1323;
    /** minY */
    public final double field_1322;
    /** minZ */
    public final double field_1321;
    /** maxX */
    public final double field_1320;
    /** maxY */
    public final double field_1325;
    /** maxZ */
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** offset */
    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    /** offset(Vec3d) */
    public class_238 method_997(class_243 v) { return method_989(v.field_1352, v.field_1351, v.field_1350); }

    /** stretch: grown towards the side the vector points to */
    public class_238 method_1012(double x, double y, double z) {
        return new class_238(x < 0 ? field_1323 + x : field_1323, y < 0 ? field_1322 + y : field_1322, z < 0 ? field_1321 + z : field_1321,
                x > 0 ? field_1320 + x : field_1320, y > 0 ? field_1325 + y : field_1325, z > 0 ? field_1324 + z : field_1324);
    }

    /** contract(value): shrunk by the value on every side */
    public class_238 method_1011(double value) {
        return new class_238(field_1323 + value, field_1322 + value, field_1321 + value,
                field_1320 - value, field_1325 - value, field_1324 - value);
    }

    /** intersects: overlap of positive volume */
    public boolean method_994(class_238 box) {
        return field_1323 < box.field_1320 && field_1320 > box.field_1323
                && field_1322 < box.field_1325 && field_1325 > box.field_1322
                && field_1321 < box.field_1324 && field_1324 > box.field_1321;
    }

    /** Box.raycast(boxes, from, to, pos): the nearest face of the boxes (offset by pos) the segment enters, or null. */
    static class_3965 raycast(Iterable<class_238> boxes, class_243 from, class_243 to, class_2338 pos) {
        double[] t = {1.0};
        class_2350 side = null;
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        for (class_238 box : boxes) {
            side = traceCollisionSide(box.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260()),
                    from, t, side, dx, dy, dz);
        }
        if (side == null) return null;
        double g = t[0];
        return new class_3965(from.method_1031(g * dx, g * dy, g * dz), side, pos, false);
    }

    private static class_2350 traceCollisionSide(class_238 box, class_243 from, double[] t, class_2350 side,
                                                 double dx, double dy, double dz) {
        if (dx > EPSILON) {
            side = traceCollisionSide(t, side, dx, dy, dz, box.field_1323, box.field_1322, box.field_1325, box.field_1321, box.field_1324,
                    class_2350.field_11039, from.field_1352, from.field_1351, from.field_1350);
        } else if (dx < -EPSILON) {
            side = traceCollisionSide(t, side, dx, dy, dz, box.field_1320, box.field_1322, box.field_1325, box.field_1321, box.field_1324,
                    class_2350.field_11034, from.field_1352, from.field_1351, from.field_1350);
        }
        if (dy > EPSILON) {
            side = traceCollisionSide(t, side, dy, dz, dx, box.field_1322, box.field_1321, box.field_1324, box.field_1323, box.field_1320,
                    class_2350.field_11033, from.field_1351, from.field_1350, from.field_1352);
        } else if (dy < -EPSILON) {
            side = traceCollisionSide(t, side, dy, dz, dx, box.field_1325, box.field_1321, box.field_1324, box.field_1323, box.field_1320,
                    class_2350.field_11036, from.field_1351, from.field_1350, from.field_1352);
        }
        if (dz > EPSILON) {
            side = traceCollisionSide(t, side, dz, dx, dy, box.field_1321, box.field_1323, box.field_1320, box.field_1322, box.field_1325,
                    class_2350.field_11043, from.field_1350, from.field_1352, from.field_1351);
        } else if (dz < -EPSILON) {
            side = traceCollisionSide(t, side, dz, dx, dy, box.field_1324, box.field_1323, box.field_1320, box.field_1322, box.field_1325,
                    class_2350.field_11035, from.field_1350, from.field_1352, from.field_1351);
        }
        return side;
    }

    private static class_2350 traceCollisionSide(double[] t, class_2350 side, double da, double db, double dc,
                                                 double plane, double minB, double maxB, double minC, double maxC,
                                                 class_2350 result, double startA, double startB, double startC) {
        double d = (plane - startA) / da;
        double b = startB + d * db;
        double c = startC + d * dc;
        if (0.0 < d && d < t[0] && minB - EPSILON < b && b < maxB + EPSILON && minC - EPSILON < c && c < maxC + EPSILON) {
            t[0] = d;
            return result;
        }
        return side;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof class_238 b && Double.compare(b.field_1323, field_1323) == 0
                && Double.compare(b.field_1322, field_1322) == 0 && Double.compare(b.field_1321, field_1321) == 0
                && Double.compare(b.field_1320, field_1320) == 0 && Double.compare(b.field_1325, field_1325) == 0
                && Double.compare(b.field_1324, field_1324) == 0;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new double[]{field_1323, field_1322, field_1321, field_1320, field_1325, field_1324});
    }

    @Override public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
