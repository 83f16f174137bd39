/*
 * Stand-in for net.minecraft.client.texture.NativeImageBackedTexture (class): a texture of the
 * given size whose pixels a host keeps.
 */
package net.minecraft;

public class class_1043 extends class_1044 {
    public final int width;
    public final int height;

    public class_1043(int width, int height, boolean useMipmaps) {
        this.width = width;
        this.height = height;
    }
}
