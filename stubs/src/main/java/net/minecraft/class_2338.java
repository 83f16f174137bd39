/*
 * Stand-in for net.minecraft.util.math.BlockPos and its Mutable (class).
 */
package net.minecraft;

public class class_2338 {
    // Vec3i's coordinates; only Mutable changes them.
    private int x;
    private int y;
    private int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** ofFloored: the block containing a point */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    /** getX */
    public int method_10263() { return x; }

    /** getY */
    public int method_10264() { return y; }

    /** getZ */
    public int method_10260() { return z; }

    /** toImmutable: this position as a fixed BlockPos (a Mutable is copied) */
    public class_2338 method_10062() { return this; }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    /** BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339() { this(0, 0, 0); }

        public class_2339(int x, int y, int z) { super(x, y, z); }

        /** set */
        public class_2339 method_10103(int x, int y, int z) {
            ((class_2338) this).x = x;
            ((class_2338) this).y = y;
            ((class_2338) this).z = z;
            return this;
        }

        /** toImmutable */
        @Override public class_2338 method_10062() { return new class_2338(method_10263(), method_10264(), method_10260()); }
    }
}
