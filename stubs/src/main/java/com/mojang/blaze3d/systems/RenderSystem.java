/*
 * Stand-in for com.mojang.blaze3d.systems.RenderSystem (class of static render state calls).
 * Each call records the state it sets in the public fields below and, while the host's GL context
 * (standin.host.GlContext) is current, sets it in GL too.
 */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

import com.mojang.blaze3d.platform.GlStateManager;

import standin.host.GlContext;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import net.minecraft.class_8251;

public class RenderSystem {
    public static boolean blend;
    /** blend function: source/destination factors for colour and alpha (GL values) */
    public static int blendSrcRgb = GL11.GL_SRC_ALPHA, blendDstRgb = GL11.GL_ONE_MINUS_SRC_ALPHA, blendSrcAlpha = GL11.GL_ONE,
            blendDstAlpha = GL11.GL_ZERO;
    /** blend equation (GL value, GL_FUNC_ADD by default) */
    public static int blendEquation = GL14.GL_FUNC_ADD;
    public static boolean depthTest;
    /** depth function (GL value, GL_LESS by default) */
    public static int depthFunc = GL11.GL_LESS;
    public static boolean depthMask = true;
    public static boolean cull = true;
    /** colour write mask r, g, b, a */
    public static final boolean[] colorMask = {true, true, true, true};
    /** viewport x, y, width, height */
    public static final int[] viewport = new int[4];
    private static class_5944 shader;
    private static final class_2960[] shaderTextures = new class_2960[12];
    /** GL ids given to setShaderTexture(unit, int); 0 where an identifier was given instead */
    private static final int[] shaderTextureGlIds = new int[12];
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static class_8251 vertexSorting = class_8251.BY_DISTANCE_TO_ORIGIN;
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;

    /** GL context the recorded state was last pushed to */
    private static long syncedWindow;

    /** True when GL may be called; on a context not seen before, first pushes the recorded state to it. */
    private static boolean gl() {
        if (!GlContext.active()) return false;
        long window = GlContext.window();
        if (window != syncedWindow) {
            syncedWindow = window;
            capability(GL11.GL_BLEND, blend);
            GL14.glBlendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
            GL14.glBlendEquation(blendEquation);
            capability(GL11.GL_DEPTH_TEST, depthTest);
            GL11.glDepthFunc(depthFunc);
            GL11.glDepthMask(depthMask);
            capability(GL11.GL_CULL_FACE, cull);
            GL11.glColorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
            if (viewport[2] > 0 && viewport[3] > 0) GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
        return true;
    }

    /**
     * Vanilla asserts the render thread and skips glEnable or glDisable when its tracked state
     * already matches; this stub checks no thread and calls GL every time, as do the setters
     * below.
     */
    private static void capability(int cap, boolean on) {
        if (!gl()) return;
        if (on) GL11.glEnable(cap);
        else GL11.glDisable(cap);
    }

    public static void enableBlend() {
        blend = true;
        capability(GL11.GL_BLEND, true);
    }

    public static void disableBlend() {
        blend = false;
        capability(GL11.GL_BLEND, false);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ZERO);
    }

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {
        blendSrcRgb = blendSrcAlpha = src.value;
        blendDstRgb = blendDstAlpha = dst.value;
        if (gl()) GL11.glBlendFunc(src.value, dst.value);
    }

    public static void blendFuncSeparate(GlStateManager.class_4535 srcRgb, GlStateManager.class_4534 dstRgb,
                                         GlStateManager.class_4535 srcAlpha, GlStateManager.class_4534 dstAlpha) {
        blendSrcRgb = srcRgb.value;
        blendDstRgb = dstRgb.value;
        blendSrcAlpha = srcAlpha.value;
        blendDstAlpha = dstAlpha.value;
        if (gl()) GL14.glBlendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
    }

    public static void blendEquation(int mode) {
        blendEquation = mode;
        if (gl()) GL14.glBlendEquation(mode);
    }

    public static void enableDepthTest() {
        depthTest = true;
        capability(GL11.GL_DEPTH_TEST, true);
    }

    public static void disableDepthTest() {
        depthTest = false;
        capability(GL11.GL_DEPTH_TEST, false);
    }

    public static void depthFunc(int func) {
        depthFunc = func;
        if (gl()) GL11.glDepthFunc(func);
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
        if (gl()) GL11.glDepthMask(mask);
    }

    public static void enableCull() {
        cull = true;
        capability(GL11.GL_CULL_FACE, true);
    }

    public static void disableCull() {
        cull = false;
        capability(GL11.GL_CULL_FACE, false);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        colorMask[0] = red;
        colorMask[1] = green;
        colorMask[2] = blue;
        colorMask[3] = alpha;
        if (gl()) GL11.glColorMask(red, green, blue, alpha);
    }

    public static void viewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
        if (gl()) GL11.glViewport(x, y, width, height);
    }

    /** setShader: the program the next draws use */
    public static void setShader(Supplier<class_5944> program) {
        shader = program.get();
    }

    public static class_5944 getShader() {
        return shader;
    }

    /** setShaderTexture(unit, id) */
    public static void setShaderTexture(int unit, class_2960 id) {
        if (unit >= 0 && unit < shaderTextures.length) {
            shaderTextures[unit] = id;
            shaderTextureGlIds[unit] = 0;
        }
    }

    /** setShaderTexture(unit, glId): a GL texture name */
    public static void setShaderTexture(int unit, int glId) {
        if (unit >= 0 && unit < shaderTextures.length) {
            shaderTextures[unit] = null;
            shaderTextureGlIds[unit] = glId;
        }
    }

    /** getShaderTexture: the GL id of the unit's texture (an identifier is looked up in the texture manager) */
    public static int getShaderTexture(int unit) {
        if (unit < 0 || unit >= shaderTextures.length) return 0;
        if (shaderTextures[unit] == null) return shaderTextureGlIds[unit];
        class_1044 texture = class_310.method_1551().method_1531().method_4619(shaderTextures[unit]);
        return texture == null ? 0 : texture.method_4624();
    }

    /** the texture id last set on the unit (vanilla keeps the GL id; here the identifier) */
    public static class_2960 getShaderTextureId(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : null;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix, class_8251 sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static class_8251 getVertexSorting() {
        return vertexSorting;
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /** applyModelViewMatrix: the model-view matrix becomes the stack's top */
    public static void applyModelViewMatrix() {
        modelViewMatrix = new Matrix4f(modelViewStack);
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static float[] getShaderFogColor() {
        return shaderFogColor;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }
}
