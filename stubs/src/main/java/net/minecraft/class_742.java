/*
 * Stand-in for net.minecraft.client.network.AbstractClientPlayerEntity (abstract class).
 */
package net.minecraft;

public abstract class class_742 extends class_1657 {
}
