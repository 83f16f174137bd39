/*
 * Stand-in for net.minecraft.util.math.Direction and its Axis (enum).
 */
package net.minecraft;

public enum class_2350 {
    /** UP */
    field_11036;

    /** Direction.Axis */
    public enum class_2351 {
        /** Y */
        field_11052
    }
}
