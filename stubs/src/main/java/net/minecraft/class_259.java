/*
 * Stand-in for net.minecraft.util.shape.VoxelShapes (class of shape factories).
 */
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new Boxes(List.of());
    private static final class_265 FULL_CUBE = new Boxes(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {}

    /** empty */
    public static class_265 method_1073() { return EMPTY; }

    /** fullCube */
    public static class_265 method_1077() { return FULL_CUBE; }

    /** cuboid: a box in block-local coordinates (0..1); empty where it has no volume */
    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Reversed bounds give EMPTY in this stub, unlike Minecraft, which throws
        // IllegalArgumentException when a min exceeds its max.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) return EMPTY;
        return new Boxes(List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /** calculateMaxOffset(axis, box, shapes, maxDist): the movement along the axis the shapes leave to the box */
    public static double method_1085(class_2350.class_2351 axis, class_238 box, Iterable<class_265> shapes, double maxDist) {
        for (class_265 shape : shapes) {
            if (Math.abs(maxDist) < 1.0E-7) return 0.0;
            maxDist = shape.method_1108(axis, box, maxDist);
        }
        return maxDist;
    }

    static class_265 of(List<class_238> boxes) { return boxes.isEmpty() ? EMPTY : new Boxes(boxes); }

    private static final class Boxes extends class_265 {
        Boxes(List<class_238> boxes) { super(boxes); }
    }
}
