/*
 * Stand-in for com.mojang.blaze3d.platform.GlStateManager (class of static GL calls, with its blend factor enums).
 * Records the texture and framebuffer bindings it is given, and makes the GL calls while the host's
 * GL context (standin.host.GlContext) is current.
 */
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

import standin.host.GlContext;

public class GlStateManager {
    /** active texture unit, 0-based (GL_TEXTURE0 + unit) */
    public static int activeTexture;
    /** texture bound on each unit */
    public static final int[] boundTextures = new int[12];
    /** framebuffer bound by _glBindFramebuffer */
    public static int boundFramebuffer;

    /** _activeTexture(GL_TEXTURE0 + unit) */
    public static void _activeTexture(int texture) {
        activeTexture = texture - GL13.GL_TEXTURE0;
        if (GlContext.active()) GL13.glActiveTexture(texture);
    }

    /** _bindTexture: binds a GL texture id on the active unit */
    public static void _bindTexture(int texture) {
        if (activeTexture >= 0 && activeTexture < boundTextures.length) boundTextures[activeTexture] = texture;
        // Vanilla skips the GL bind when the unit already holds this texture; this stub binds
        // every time.
        if (GlContext.active()) GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    /** _glBindFramebuffer */
    public static void _glBindFramebuffer(int target, int framebuffer) {
        boundFramebuffer = framebuffer;
        if (GlContext.active()) GL30.glBindFramebuffer(target, framebuffer);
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
