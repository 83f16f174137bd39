/*
 * Stand-in for net.minecraft.fluid.FluidState (class): empty for blocks without fluid.
 */
package net.minecraft;

public class class_3610 {
    private final boolean empty;

    public class_3610(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean method_15769() { return empty; }
}
