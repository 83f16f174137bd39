/*
 * Wraps one GL texture and the framebuffer it is attached to, created lazily by ensure() at a
 * given size and rebuilt only when that size changes. bindClear() and bind() make it the draw
 * target with a matching viewport; destroy() frees both objects and resets the fields so the next
 * ensure() builds afresh.
 */
package daldelin.magic.client.delirium;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * A single GL color target: a {@code GL_TEXTURE_2D} attached to its own
 * framebuffer object.
 */
@Environment(EnvType.CLIENT)
final class GlTarget {
    int tex, fbo, w, h;
    private final int internal, format, type;
    private final boolean linear;

    GlTarget(int internal, int format, int type, boolean linear) {
        this.internal = internal;
        this.format = format;
        this.type = type;
        this.linear = linear;
    }

    static GlTarget rgba8(boolean linear) {
        return new GlTarget(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, linear);
    }

    static GlTarget rgba16f() {
        return new GlTarget(GL30.GL_RGBA16F, GL11.GL_RGBA, GL11.GL_FLOAT, false);
    }

    /**
     * Sizes below 2 are raised to 2, so 0×1 becomes 2×2.
     */
    void ensure(int width, int height) {
        width = Math.max(2, width);
        height = Math.max(2, height);

        if (tex != 0 && this.w == width && this.h == height)
            return;
        // A size change rebuilds both objects instead of resizing the texture in place.
        destroy();

        this.tex = GL11.glGenTextures();
        GlStateManager._bindTexture(this.tex);

        // A null buffer allocates storage without uploading any pixels, so contents start
        // undefined until cleared.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, this.internal, width, height, 0, this.format, this.type,
                (ByteBuffer) null
        );
        int f = this.linear ? GL11.GL_LINEAR : GL11.GL_NEAREST;

        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, f);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, f);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Texture 0 and framebuffer 0 are bound afterwards, so whatever was bound before ensure()
        // is not restored.
        GlStateManager._bindTexture(0);

        this.fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.fbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, this.tex, 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);

        this.w = width;
        this.h = height;
    }

    void bindClear(
            float r,
            float g,
            float b,
            float a
    ) {
        // Leaves this framebuffer bound and the viewport at its size; the caller must rebind its
        // own target and viewport afterwards.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.fbo);
        GL11.glViewport(0, 0, this.w, this.h);
        GL11.glClearColor(r, g, b, a);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    void bind() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.fbo);
        GL11.glViewport(0, 0, this.w, this.h);
    }

    void destroy() {
        if (this.tex != 0)
            GL11.glDeleteTextures(this.tex);
        if (this.fbo != 0)
            GL30.glDeleteFramebuffers(this.fbo);

        // Zeroing w and h as well makes the next ensure() skip its early return and rebuild.
        this.tex = this.fbo = 0;
        this.w = this.h = 0;
    }
}
