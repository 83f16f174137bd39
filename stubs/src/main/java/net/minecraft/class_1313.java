/*
 * Stand-in for net.minecraft.entity.MovementType (enum).
 */
package net.minecraft;

/**
 * Only SELF here.
 */
public enum class_1313 {
    /** SELF */
    field_6308
}
