/*
 * Stand-in for net.minecraft.client.gl.Framebuffer (abstract class). While the host's GL context
 * (standin.host.GlContext) is current it is a real framebuffer object: an RGBA8 colour texture and,
 * with useDepthAttachment, a 32-bit float depth texture. Without a context it only keeps its sizes
 * (fbo -1, attachments 0) and records its bindings in GlStateManager.
 */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import standin.host.GlContext;

public abstract class class_276 {
    /** textureWidth */
    public int field_1482;
    /** textureHeight */
    public int field_1481;
    public int viewportWidth;
    public int viewportHeight;
    public final boolean useDepthAttachment;
    /** fbo */
    public int field_1476 = -1;
    protected int colorAttachment;
    protected int depthAttachment;
    /** clear colour r, g, b, a */
    private final float[] clearColor = {1.0F, 1.0F, 1.0F, 0.0F};

    public class_276(boolean useDepth) {
        this.useDepthAttachment = useDepth;
    }

    /** Host side: the game's main framebuffer, with depth, of the given size. */
    public static class_276 main(int width, int height) {
        class_276 framebuffer = new class_276(true) {
        };
        framebuffer.method_1234(width, height, false);
        return framebuffer;
    }

    /** resize(width, height, getError): (re)makes the attachments at the new size */
    public void method_1234(int width, int height, boolean getError) {
        method_1238();
        // A size below 1 becomes 1 here, where vanilla throws for a size out of bounds.
        this.viewportWidth = this.field_1482 = Math.max(1, width);
        this.viewportHeight = this.field_1481 = Math.max(1, height);
        if (!GlContext.active()) return;
        int w = this.field_1482, h = this.field_1481;
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        this.field_1476 = GL30.glGenFramebuffers();
        this.colorAttachment = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.colorAttachment);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                (ByteBuffer) null);
        parameters();
        if (this.useDepthAttachment) {
            this.depthAttachment = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.depthAttachment);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT32F, w, h, 0, GL11.GL_DEPTH_COMPONENT,
                    GL11.GL_FLOAT, (ByteBuffer) null);
            parameters();
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.field_1476);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                this.colorAttachment, 0);
        if (this.useDepthAttachment) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D,
                    this.depthAttachment, 0);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
        method_1230(getError);
    }

    private static void parameters() {
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
    }

    /** delete: frees the GL objects */
    public void method_1238() {
        if (GlContext.active()) {
            if (this.field_1476 > 0) {
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
                GL30.glDeleteFramebuffers(this.field_1476);
            }
            if (this.colorAttachment > 0) GL11.glDeleteTextures(this.colorAttachment);
            if (this.depthAttachment > 0) GL11.glDeleteTextures(this.depthAttachment);
            this.field_1476 = -1;
            this.colorAttachment = 0;
            this.depthAttachment = 0;
        }
    }

    /** beginWrite(setViewport): binds the framebuffer for drawing */
    public void method_1235(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.field_1476);
        if (setViewport) RenderSystem.viewport(0, 0, this.viewportWidth, this.viewportHeight);
    }

    /** endWrite: binds the default framebuffer */
    public void method_1240() {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** setClearColor */
    public void method_1236(float r, float g, float b, float a) {
        this.clearColor[0] = r;
        this.clearColor[1] = g;
        this.clearColor[2] = b;
        this.clearColor[3] = a;
    }

    /** clear(getError): clears colour (and depth to 1) whatever the write masks are, then ends writing */
    public void method_1230(boolean getError) {
        // getError is ignored here; vanilla hands it to its clear call to check for GL errors.
        clear();
        method_1240();
    }

    /** Host side: binds the framebuffer (with its viewport) and clears it as method_1230 does; it stays bound. */
    public void clear() {
        method_1235(true);
        if (GlContext.active()) {
            GL11.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
            GL11.glColorMask(true, true, true, true);
            int mask = GL11.GL_COLOR_BUFFER_BIT;
            if (this.useDepthAttachment) {
                GL11.glClearDepth(1.0);
                GL11.glDepthMask(true);
                mask |= GL11.GL_DEPTH_BUFFER_BIT;
            }
            GL11.glClear(mask);
            boolean[] m = RenderSystem.colorMask;
            GL11.glColorMask(m[0], m[1], m[2], m[3]);
            GL11.glDepthMask(RenderSystem.depthMask);
        }
    }

    /** getColorAttachment */
    public int method_30277() {
        return this.colorAttachment;
    }

    /** getDepthAttachment */
    public int method_30278() {
        return this.depthAttachment;
    }

    /**
     * Host side: the colour attachment as an opaque image, rows top-down (alpha dropped, as vanilla
     * screenshots do). Without a GL context the image is black.
     */
    public BufferedImage readPixels() {
        int w = Math.max(1, this.field_1482), h = Math.max(1, this.field_1481);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        if (!GlContext.active() || this.field_1476 <= 0) return image;
        ByteBuffer buffer = BufferUtils.createByteBuffer(w * h * 4);
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int alignment = GL11.glGetInteger(GL11.GL_PACK_ALIGNMENT);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, this.field_1476);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
        GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, alignment);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            int base = (h - 1 - y) * w * 4;
            for (int x = 0; x < w; x++) {
                int i = base + x * 4;
                row[x] = (buffer.get(i) & 0xFF) << 16 | (buffer.get(i + 1) & 0xFF) << 8 | (buffer.get(i + 2) & 0xFF);
            }
            image.setRGB(0, y, w, 1, row, 0, w);
        }
        return image;
    }
}
