/*
 * Stand-in for net.minecraft.client.render.GameRenderer (class).
 */
package net.minecraft;

public class class_757 {
}
