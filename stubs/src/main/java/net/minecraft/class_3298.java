/*
 * Stand-in for net.minecraft.resource.Resource (class).
 */
package net.minecraft;

public class class_3298 {
}
