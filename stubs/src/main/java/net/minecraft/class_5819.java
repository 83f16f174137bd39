/*
 * Stand-in for net.minecraft.util.math.random.Random (interface), backed by java.util.Random
 * (the same linear congruential sequence as Minecraft's CheckedRandom for a given seed).
 */
package net.minecraft;

public interface class_5819 {
    /** create: seeded from the clock and a counter */
    static class_5819 method_43047() { return of(new java.util.Random()); }

    /** create(seed) */
    static class_5819 method_43049(long seed) { return of(new java.util.Random(seed)); }

    private static class_5819 of(java.util.Random r) {
        return new class_5819() {
            @Override public int method_43048(int bound) { return r.nextInt(bound); }
            @Override public float method_43057() { return r.nextFloat(); }
            @Override public double method_43058() { return r.nextDouble(); }
        };
    }

    /** nextInt(bound): in [0, bound) */
    int method_43048(int bound);

    /** nextFloat: in [0, 1) */
    float method_43057();

    /** nextDouble: in [0, 1) */
    double method_43058();
}
