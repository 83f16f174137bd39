/*
 * Stand-in for net.minecraft.entity.Entity (abstract class).
 */
package net.minecraft;

public abstract class class_1297 {
}
