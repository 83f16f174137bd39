/*
 * Stand-in for net.minecraft.client.render.Tessellator (class).
 */
package net.minecraft;

public class class_289 {
    /**
     * The shared instance is made when the class loads. Vanilla makes it in
     * Tessellator.initialize.
     */
    private static final class_289 INSTANCE = new class_289();
    private final class_9799 allocator;

    public class_289(int bufferCapacity) {
        this.allocator = new class_9799(bufferCapacity);
    }

    public class_289() {
        this(786432);
    }

    /** getInstance */
    public static class_289 method_1348() {
        return INSTANCE;
    }

    /** begin: a builder on the shared allocator */
    public class_287 method_60827(class_293.class_5596 drawMode, class_293 format) {
        return new class_287(this.allocator, drawMode, format);
    }
}
