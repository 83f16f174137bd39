/*
 * Stand-in for net.minecraft.sound.SoundCategory (enum).
 */
package net.minecraft;

public enum class_3419 {
    /** PLAYERS */
    field_15248,
    /** AMBIENT */
    field_15256
}
