/*
 * Stand-in for net.minecraft.client.util.math.MatrixStack and its Entry (class).
 */
package net.minecraft;

public class class_4587 {
    public class_4587() {}

    /** MatrixStack.Entry */
    public static final class class_4665 {
    }
}
