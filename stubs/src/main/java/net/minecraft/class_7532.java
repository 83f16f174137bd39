/*
 * Stand-in for net.minecraft.client.gui.PlayerSkinDrawer (class): a skin's face and its hat layer, each an
 * 8x8 region of the 64x64 skin drawn at size x size, as vanilla does.
 */
package net.minecraft;

public class class_7532 {
    /** draw(context, skinTextures, x, y, size) */
    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
        class_2960 texture = textures.comp_1626();
        // drawTexture(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight)
        context.record("drawTexture", texture, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        context.record("drawTexture", texture, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }
}
