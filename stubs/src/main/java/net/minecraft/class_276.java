/*
 * Stand-in for net.minecraft.client.gl.Framebuffer (abstract class). GL names are plain ints a host fills in.
 */
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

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

    public class_276(boolean useDepth) {
        this.useDepthAttachment = useDepth;
    }

    /** beginWrite(setViewport): binds the framebuffer for drawing */
    public void method_1235(boolean setViewport) {
        GlStateManager._glBindFramebuffer(36160, this.field_1476);
        if (setViewport) RenderSystem.viewport(0, 0, this.viewportWidth, this.viewportHeight);
    }

    /** getColorAttachment */
    public int getColorAttachment() {
        return this.colorAttachment;
    }

    /** getDepthAttachment */
    public int method_30278() {
        return this.depthAttachment;
    }
}
