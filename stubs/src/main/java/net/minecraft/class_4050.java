/*
 * Stand-in for net.minecraft.entity.EntityPose (enum).
 */
package net.minecraft;

public enum class_4050 {
    /** STANDING */
    field_18076,
    /** FALL_FLYING */
    field_18077,
    /** CROUCHING */
    field_18081
}
