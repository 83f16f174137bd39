/*
 * Stand-in for net.minecraft.block.BlockState (class): the state of a block at a position.
 * Members of AbstractBlock.AbstractBlockState sit here directly.
 */
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) { this.block = block; }

    /** getBlock */
    public class_2248 method_26204() { return block; }

    /** isAir */
    public boolean method_26215() { return block.isAir(); }

    /** getFluidState */
    public class_3610 method_26227() { return block.fluidState(); }

    /** getCollisionShape(world, pos) */
    public class_265 method_26220(class_1922 world, class_2338 pos) { return block.collisionShape(); }

    /** isSideSolidFullSquare(world, pos, direction): the collision shape covers that whole face */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
        // The shape comes from the block alone; world and pos are ignored, unlike vanilla.
        return method_26220(world, pos).coversFace(direction);
    }

    @Override public String toString() { return "BlockState" + block; }
}
