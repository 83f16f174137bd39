/*
 * Stand-in for net.minecraft.client.input.KeyboardInput (class).
 */
package net.minecraft;

public class class_743 extends class_744 {
}
