/*
 * Stand-in for net.minecraft.client.util.SkinTextures (record; components left to the member phase).
 */
package net.minecraft;

public record class_8685() {
}
