/*
 * Stand-in for net.minecraft.entity.LivingEntity (abstract class).
 */
package net.minecraft;

public abstract class class_1309 extends class_1297 {
}
