/*
 * Stand-in for net.minecraft.util.math.Direction and its Axis (enum).
 */
package net.minecraft;

public enum class_2350 {
    /** DOWN */
    field_11033(class_2351.field_11052, 0, -1, 0),
    /** UP */
    field_11036(class_2351.field_11052, 0, 1, 0),
    /** NORTH */
    field_11043(class_2351.field_11051, 0, 0, -1),
    /** SOUTH */
    field_11035(class_2351.field_11051, 0, 0, 1),
    /** WEST */
    field_11039(class_2351.field_11048, -1, 0, 0),
    /** EAST */
    field_11034(class_2351.field_11048, 1, 0, 0);

    private final class_2351 axis;
    private final int offsetX, offsetY, offsetZ;

    class_2350(class_2351 axis, int offsetX, int offsetY, int offsetZ) {
        this.axis = axis;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    /** getAxis */
    public class_2351 method_10166() { return axis; }

    /** getOffsetX */
    public int method_10148() { return offsetX; }

    /** getOffsetY */
    public int method_10164() { return offsetY; }

    /** getOffsetZ */
    public int method_10165() { return offsetZ; }

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** Direction.getFacing(x, y, z): the direction closest to a vector (NORTH for a zero vector). */
    static class_2350 facing(double x, double y, double z) {
        float fx = (float) x, fy = (float) y, fz = (float) z;
        class_2350 best = field_11043;
        float max = Float.MIN_VALUE;
        for (class_2350 d : values()) {
            float dot = fx * d.offsetX + fy * d.offsetY + fz * d.offsetZ;
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }

    /** Direction.Axis */
    public enum class_2351 {
        /** X */
        field_11048,
        /** Y */
        field_11052,
        /** Z */
        field_11051;

        /** choose: the one of x, y, z on this axis */
        public double method_10173(double x, double y, double z) {
            return switch (this) {
                case field_11048 -> x;
                case field_11052 -> y;
                case field_11051 -> z;
            };
        }
    }
}
