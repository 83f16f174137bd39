/*
 * Stand-in for net.minecraft.util.math.BlockPos and its Mutable (class).
 */
package net.minecraft;

public class class_2338 {

    /** BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339() {}
    }
}
