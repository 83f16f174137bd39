/*
 * Stand-in for net.minecraft.client.texture.AbstractTexture (abstract class). Its GL texture is made on
 * first getGlId while the host's GL context (standin.host.GlContext) is current, and filled by upload().
 */
package net.minecraft;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import standin.host.GlContext;

public abstract class class_1044 {
    /** the GL texture name; -1 while none was made */
    protected int glId = -1;
    protected boolean bilinear;

    /** getGlId */
    public int method_4624() {
        if (this.glId == -1 && GlContext.active()) {
            this.glId = GL11.glGenTextures();
            int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.glId);
            upload();
            applyFilter();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        }
        return this.glId;
    }

    /** setFilter(bilinear, mipmap): linear or nearest sampling */
    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
        if (this.glId != -1 && GlContext.active()) {
            int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.glId);
            applyFilter();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        }
    }

    private void applyFilter() {
        // The mipmap flag is ignored; Minecraft's setFilter picks a mipmapped min filter when it
        // is set.
        int filter = this.bilinear ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
    }

    /** Fills the GL texture, which is bound on the active unit when this is called (host side). */
    protected void upload() {
    }

    /** Uploads ARGB pixels (rows top-down) as RGBA8 into the bound texture. */
    protected static void uploadArgb(int width, int height, int[] argb) {
        ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
        for (int i = 0; i < width * height; i++) {
            int c = argb[i];
            buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        buffer.flip();
        int alignment = GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, buffer);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, alignment);
    }

    /** Deletes the GL texture (host side); a later getGlId makes it again. */
    public void close() {
        if (this.glId != -1 && GlContext.active()) GL11.glDeleteTextures(this.glId);
        this.glId = -1;
    }
}
