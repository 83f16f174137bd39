/*
 * Stand-in for net.minecraft.block.Block (class): a block with its collision shape, whether it
 * is air, and the fluid it holds; one state per block.
 */
package net.minecraft;

public class class_2248 {
    private final class_265 collisionShape;
    private final boolean air;
    private final class_3610 fluidState;
    private final class_2680 defaultState;

    public class_2248(class_265 collisionShape, boolean air, class_3610 fluidState) {
        this.collisionShape = collisionShape;
        this.air = air;
        this.fluidState = fluidState;
        this.defaultState = new class_2680(this);
    }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    class_265 collisionShape() { return collisionShape; }

    boolean isAir() { return air; }

    class_3610 fluidState() { return fluidState; }

    @Override public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
