/*
 * Stand-in for net.minecraft.resource.ResourceType (enum).
 */
package net.minecraft;

public enum class_3264 {
    /** CLIENT_RESOURCES */
    field_14188,
    /** SERVER_DATA */
    field_14190
}
