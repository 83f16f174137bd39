/*
 * Copies the depth of whatever is drawn so far into an R32F colour texture that later passes can
 * sample. capture() finds the depth texture, either attached to the current draw framebuffer or
 * taken from the game's main framebuffer. It draws one fullscreen quad through a depth-copy shader
 * into a private framebuffer, then restores the framebuffer, viewport and blend state it changed.
 * The texture, framebuffer and shader are created lazily on the first capture, rebuilt when the
 * viewport size changes, and released by destroy().
 */
package daldelin.magic.client.morph.gl;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_286;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Снимок глубины сцены в цветовую текстуру R32F.
 *
 * Глубина берётся из вложения текущего draw-фреймбуфера, а если его найти не
 * удалось - из основного фреймбуфера игры.
 */
@Environment(EnvType.CLIENT)
public final class SceneDepth {
    /**
     * GL names stay 0 until ensureResources creates them, and 0 again after destroy(); the zero
     * checks rely on that.
     */
    private int texture = 0;
    private int framebuffer = 0;
    private int texWidth = 0;
    private int texHeight = 0;
    private RawShader shader;
    /**
     * Reused each call to avoid an allocation; it holds x, y, width and height in that order, and
     * the same values are written back to the viewport at the end of capture.
     */
    private final int[] viewportBuf = new int[4];

    public int texId() {
        return texture;
    }

    public int width() {
        return texWidth;
    }

    public int height() {
        return texHeight;
    }

    /* Снять глубину. Возвращает true, если в texId лежит свежий слепок. */
    public boolean capture() {
        // Both queries must run before anything is rebound, because these are the exact values
        // restored at the end.
        int srcFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewportBuf);
        int viewWidth = viewportBuf[2];
        int viewHeight = viewportBuf[3];
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }

        // An id of 0 means no framebuffer or texture was found, so the fallback below is tried.
        int depthTex = findDepthTexture(srcFbo);
        if (depthTex == 0) {
            depthTex = class_310.method_1551().method_1522().method_30278();
        }
        if (depthTex == 0) {
            return false;
        }

        // The shader loads once; if loading returns null, each later capture retries the load.
        if (shader == null) {
            shader = RawShader.load(
                "assets/votivemagicskills/shaders/fullscreen.vsh",
                "assets/votivemagicskills/shaders/depth_copy.fsh",
                "in_vertex");
            if (shader == null) {
                return false;
            }
        }
        // This runs before the private framebuffer is bound, because ensureResources leaves the
        // draw binding at 0.
        ensureResources(viewWidth, viewHeight);

        // The texture covers only the viewport size, for example 1920x1080, not necessarily the
        // whole window.
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffer);
        RenderSystem.viewport(0, 0, viewWidth, viewHeight);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        RenderSystem.disableBlend();

        shader.use();
        // Texture unit 0 matches the value passed to u_depth below.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(depthTex);
        /* Сравнение глубины выключено, чтобы семплер отдавал сырое значение. */
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE,
            GL11.GL_NONE);
        shader.setInt("u_depth", 0);
        FullscreenQuad.draw();

        // Teardown runs in reverse: texture, program, blend, then the caller's draw framebuffer
        // and viewport.
        GlStateManager._bindTexture(0);
        GlCompat.releaseProgram();
        if (blend) {
            RenderSystem.enableBlend();
        }
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, srcFbo);
        RenderSystem.viewport(viewportBuf[0], viewportBuf[1], viewportBuf[2], viewportBuf[3]);
        class_286.method_43436();

        texWidth = viewWidth;
        texHeight = viewHeight;
        return true;
    }

    /**
     * Returns 0 for the default framebuffer, because its depth is not a texture that can be
     * queried this way.
     */
    private static int findDepthTexture(int srcFbo) {
        if (srcFbo == 0) {
            return 0;
        }
        // The attachments are queried through the read binding, so the draw binding stays
        // unchanged, and the read binding is restored before returning.
        int prevReadFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, srcFbo);
        int found = 0;
        for (int attachment : new int[] { GL30.GL_DEPTH_ATTACHMENT,
                GL30.GL_DEPTH_STENCIL_ATTACHMENT }) {
            try {
                int type = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_READ_FRAMEBUFFER,
                    attachment, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
                // Renderbuffer attachments are skipped because only a texture can be sampled; if
                // no texture is found, 0 is returned.
                if (type == GL11.GL_TEXTURE) {
                    found = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_READ_FRAMEBUFFER,
                        attachment, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
                    if (found != 0) {
                        break;
                    }
                }
            } catch (Throwable ignored) {
                // Ошибку запроса пропускаем и пробуем следующее вложение.
            }
        }
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevReadFbo);
        return found;
    }

    private void ensureResources(int width, int height) {
        // A resize from 1920x1080 to 1280x720 fails this check, so the old texture and framebuffer
        // are deleted and rebuilt.
        if (texture != 0 && texWidth == width && texHeight == height) {
            return;
        }
        if (texture != 0) {
            GL11.glDeleteTextures(texture);
            GL30.glDeleteFramebuffers(framebuffer);
        }
        texture = GL11.glGenTextures();
        GlStateManager._bindTexture(texture);
        // Storage only, with no initial data; every texel is written by the copy pass.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, width, height, 0,
            GL11.GL_RED, GL11.GL_FLOAT, (FloatBuffer) null);
        // Nearest filtering keeps each texel's exact depth instead of blending neighbouring
        // depths.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._bindTexture(0);

        framebuffer = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
            GL11.GL_TEXTURE_2D, texture, 0);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);

        texWidth = width;
        texHeight = height;
    }

    /**
     * After this, the next capture recreates the shader, texture and framebuffer from scratch.
     */
    public void destroy() {
        if (texture != 0) {
            GL11.glDeleteTextures(texture);
            texture = 0;
        }
        if (framebuffer != 0) {
            GL30.glDeleteFramebuffers(framebuffer);
            framebuffer = 0;
        }
        if (shader != null) {
            shader.destroy();
            shader = null;
        }
        texWidth = 0;
        texHeight = 0;
    }
}
