/*
 * Stand-in for net.minecraft.world.GameMode (enum).
 */
package net.minecraft;

public enum class_1934 {
    /** CREATIVE */
    field_9220,
    /** SPECTATOR */
    field_9219
}
