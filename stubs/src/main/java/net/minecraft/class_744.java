/*
 * Stand-in for net.minecraft.client.input.Input (class).
 */
package net.minecraft;

public class class_744 {
}
