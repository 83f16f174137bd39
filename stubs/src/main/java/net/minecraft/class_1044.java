/*
 * Stand-in for net.minecraft.client.texture.AbstractTexture (abstract class).
 */
package net.minecraft;

public abstract class class_1044 {
}
