/*
 * Stand-in for net.minecraft.client.texture.NativeImageBackedTexture (class).
 */
package net.minecraft;

public class class_1043 extends class_1044 {
}
