/*
 * Stand-in for net.minecraft.util.math.Vec3d (class).
 */
package net.minecraft;

public class class_243 {
    public class_243(double x, double y, double z) {}
}
