/*
 * Stand-in for net.minecraft.util.hit.HitResult and its Type (abstract class).
 */
package net.minecraft;

public abstract class class_239 {

    /** HitResult.Type */
    public enum class_240 {
        /** MISS */
        field_1333,
        /** BLOCK */
        field_1332
    }
}
