/*
 * Stand-in for net.minecraft.client.util.DefaultSkinHelper (class).
 */
package net.minecraft;

public class class_1068 {
}
