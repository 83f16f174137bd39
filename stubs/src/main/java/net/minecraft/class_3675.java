/*
 * Stand-in for net.minecraft.client.util.InputUtil and its Type (class).
 */
package net.minecraft;

public class class_3675 {

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }
}
