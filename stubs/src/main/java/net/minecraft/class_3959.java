/*
 * Stand-in for net.minecraft.world.RaycastContext and its ShapeType, FluidHandling (class).
 */
package net.minecraft;

public class class_3959 {
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {}

    /** RaycastContext.ShapeType */
    public enum class_3960 {
        /** COLLIDER */
        field_17558,
        /** VISUAL */
        field_23142
    }

    /** RaycastContext.FluidHandling */
    public enum class_242 {
        /** NONE */
        field_1348
    }
}
