/*
 * Stand-in for net.minecraft.util.Formatting (enum).
 */
package net.minecraft;

public enum class_124 {
    /** DARK_PURPLE */
    field_1064,
    /** GOLD */
    field_1065,
    /** GRAY */
    field_1080,
    /** ITALIC */
    field_1056
}
