/*
 * Stand-in for net.minecraft.client.network.ClientPlayerEntity (class).
 */
package net.minecraft;

public class class_746 extends class_742 {
}
