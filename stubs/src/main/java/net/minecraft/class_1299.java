/*
 * Stand-in for net.minecraft.entity.EntityType (class).
 */
package net.minecraft;

public class class_1299<T extends class_1297> {
}
