/*
 * Stand-in for net.minecraft.world.RaycastContext and its ShapeType, FluidHandling (class).
 */
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    /** getStart */
    public class_243 method_17750() { return start; }

    /** getEnd */
    public class_243 method_17747() { return end; }

    /** getBlockShape(state, world, pos): the shape of the kind this ray tests */
    public class_265 method_17748(class_2680 state, class_1922 world, class_2338 pos) {
        return shapeType.shape(state, world, pos);
    }

    /** The fluid handling asked for (only NONE exists here, so fluids are never hit). */
    public class_242 fluidHandling() { return fluidHandling; }

    /** The entity the ray is cast for, or null. */
    public class_1297 entity() { return entity; }

    /** RaycastContext.ShapeType */
    public enum class_3960 {
        /** COLLIDER */
        field_17558,
        /** VISUAL: the camera-collision shape, which for these blocks is the collision shape */
        field_23142;

        class_265 shape(class_2680 state, class_1922 world, class_2338 pos) {
            // Both kinds give the collision shape here, with no shape context; in the game,
            // COLLIDER and VISUAL ask for the collision and camera-collision shapes for the ray's
            // entity.
            return state.method_26220(world, pos);
        }
    }

    /** RaycastContext.FluidHandling */
    public enum class_242 {
        /** NONE */
        field_1348
    }
}
