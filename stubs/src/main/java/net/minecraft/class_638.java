/*
 * Stand-in for net.minecraft.client.world.ClientWorld (class).
 */
package net.minecraft;

public class class_638 extends class_1937 {
}
