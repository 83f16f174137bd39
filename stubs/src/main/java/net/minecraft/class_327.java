/*
 * Stand-in for net.minecraft.client.font.TextRenderer (class).
 */
package net.minecraft;

public class class_327 {
}
