/*
 * Stand-in for com.mojang.blaze3d.platform.GlStateManager (class of static GL calls, with its blend factor enums).
 * Records the texture and framebuffer bindings it is given; a host wires them to GL.
 */
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /** active texture unit, 0-based (GL_TEXTURE0 + unit) */
    public static int activeTexture;
    /** texture bound on each unit */
    public static final int[] boundTextures = new int[12];
    /** framebuffer bound by _glBindFramebuffer */
    public static int boundFramebuffer;

    /** _activeTexture(GL_TEXTURE0 + unit) */
    public static void _activeTexture(int texture) {
        activeTexture = texture - 33984;
    }

    /** _bindTexture: binds a GL texture id on the active unit */
    public static void _bindTexture(int texture) {
        boundTextures[activeTexture] = texture;
    }

    /** _glBindFramebuffer */
    public static void _glBindFramebuffer(int target, int framebuffer) {
        boundFramebuffer = framebuffer;
    }

    /** GlStateManager.DstFactor */
    public enum class_4534 {
        ONE(1),
        ONE_MINUS_SRC_ALPHA(771),
        ZERO(0);

        public final int value;

        class_4534(int value) {
            this.value = value;
        }
    }

    /** GlStateManager.SrcFactor */
    public enum class_4535 {
        ONE(1),
        SRC_ALPHA(770);

        public final int value;

        class_4535(int value) {
            this.value = value;
        }
    }
}
