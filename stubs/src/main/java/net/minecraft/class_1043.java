/*
 * Stand-in for net.minecraft.client.texture.NativeImageBackedTexture (class): a texture of the
 * given size whose pixels (ARGB, rows top-down) are kept here and sent to GL by upload.
 */
package net.minecraft;

import org.lwjgl.opengl.GL11;

import standin.host.GlContext;

public class class_1043 extends class_1044 {
    public final int width;
    public final int height;
    /** the image's pixels, ARGB, row-major from the top (NativeImage stand-in) */
    public final int[] pixels;

    public class_1043(int width, int height, boolean useMipmaps) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** upload: sends the pixels to the GL texture (made first if there is none yet) */
    public void method_4524() {
        if (!GlContext.active()) return;
        if (this.glId == -1) {
            method_4624();
            return;
        }
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.glId);
        upload();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
    }

    @Override
    protected void upload() {
        uploadArgb(this.width, this.height, this.pixels);
    }
}
