/*
 * Draws the geometry batches collected by MorphCapture in one extra pass, using its own shader,
 * vertex array and streaming vertex buffer. captureDepth() should run first in the frame, so that
 * the scene depth texture passed on unit 2 is fresh. render() sets shared uniforms from
 * MorphCapture's frame snapshot and MorphShaders' colours, then uploads and draws each batch in
 * turn. It always ends by resetting MorphCapture, whether it drew, returned early or threw. GL
 * resources are created on the first render that has geometry.
 */
package daldelin.magic.client.morph.post;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_286;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_765;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.mixin.LightmapAccessor;
import daldelin.magic.client.morph.MorphShaders;
import daldelin.magic.client.morph.gl.RawShader;
import daldelin.magic.client.morph.gl.SceneDepth;

/**
 * Рисует захваченную геометрию превращения поверх кадра отдельным проходом
 * со своим шейдером.
 */
@Environment(EnvType.CLIENT)
public final class MorphPostRenderer {
    private MorphPostRenderer() {}
    /**
     * The sink's 14 floats per vertex, 4 bytes each: 56 bytes. The attrib layout must match
     * it.
     */
    private static final int STRIDE = MorphVertexSink.FLOATS_PER_VERTEX * 4;

    /**
     * Created together by ensureResources; a non-null shader means the VAO and VBO exist too.
     */
    private static RawShader shader;
    private static int vao;
    private static int vbo;
    /**
     * Allocated size of the VBO, counted in floats rather than bytes.
     */
    private static int vboCapacity;
    private static FloatBuffer staging;
    /**
     * Sticky: once set by a load or render failure, nothing in this class clears it, so every
     * later render returns at once.
     */
    private static boolean failed;

    private static final SceneDepth SCENE_DEPTH = new SceneDepth();

    /* Снимает глубину сцены, если в кадре есть что рисовать. */
    public static void captureDepth() {
        // Skipped when no batch holds vertices, which saves a fullscreen copy on frames with no
        // figure.
        if (!MorphCapture.hasGeometry()) {
            return;
        }
        SCENE_DEPTH.capture();
    }

    /**
     * Texture units are fixed for the whole pass: 0 holds each batch's texture, 1 the lightmap and
     * 2 the scene depth snapshot.
     */
    public static void render() {
        try {
            // Returning here still reaches the finally block, so the collected batches are cleared
            // either way.
            if (!MorphCapture.hasGeometry() || failed) {
                return;
            }
            if (!ensureResources()) {
                return;
            }

            class_310 mc = class_310.method_1551();
            mc.method_1522().method_1235(false);

            RenderSystem.enableBlend();
            // Colour is alpha-blended; for alpha, ONE and ZERO write the fragment's alpha straight
            // into the target.
            RenderSystem.blendFuncSeparate(
                GlStateManager.class_4535.SRC_ALPHA,
                GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ZERO);
            // LEQUAL against the existing depth, with depth writes on, lets figures be hidden by
            // scene geometry in front of them; culling is off so both faces draw.
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);
            RenderSystem.disableCull();

            shader.use();
            shader.setMatrix4("u_proj", MorphCapture.projection());
            shader.setVec2("u_screen", mc.method_22683().method_4489(),
                mc.method_22683().method_4506());
            shader.setVec3("u_mist", MorphShaders.mistR(), MorphShaders.mistG(), MorphShaders.mistB());
            shader.setVec3("u_edge", MorphShaders.edgeR(), MorphShaders.edgeG(), MorphShaders.edgeB());
            shader.setVec4("u_fogColor", MorphCapture.fogRed(), MorphCapture.fogGreen(),
                MorphCapture.fogBlue(), MorphCapture.fogAlpha());
            shader.setFloat("u_fogStart", MorphCapture.fogStart());
            shader.setFloat("u_fogEnd", MorphCapture.fogEnd());
            bindTexture(1, lightmapGlId());
            // If capture never succeeded this id is 0; after a failed capture it still points to
            // the last good snapshot.
            bindTexture(2, SCENE_DEPTH.texId());
            shader.setInt("u_tex", 0);
            shader.setInt("u_lightmap", 1);
            shader.setInt("u_depth", 2);

            GL30.glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            // Each batch reuses the same VBO: its data is uploaded and drawn before the next batch
            // overwrites it.
            for (MorphCapture.Batch batch : MorphCapture.batches()) {
                draw(batch);
            }
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL30.glBindVertexArray(0);
            // State is put back to bound nothing, with depth test and cull on and blend off,
            // instead of restoring earlier values.
            GL20.glUseProgram(0);
            bindTexture(2, 0);
            bindTexture(1, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            class_286.method_43436();
        } catch (Throwable t) {
            /* Ошибка не валит кадр: проход просто отключается. */
            failed = true;
            DaldelinMagicSkills.LOGGER.error(
                "[DaldelinMagicSkills] пост-проход превращения отключён", t);
        } finally {
            // The batches are cleared in every case, so geometry never carries over to the next
            // frame.
            MorphCapture.reset();
        }
    }

    private static void draw(MorphCapture.Batch batch) {
        // Batches with no vertices or no texture are skipped without touching GL state.
        if (batch.sink.isEmpty() || batch.texture == null) {
            return;
        }
        upload(batch.sink);
        shader.setFloat("u_amount", batch.amount);
        shader.setFloat("u_mode", batch.mode);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        // An unregistered texture id gives 0, so the figure draws with no texture bound.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureGlId(batch.texture));
        /* Число вершин - только этой фигуры; буфер может быть длиннее. */
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, batch.sink.vertexCount());
    }

    /**
     * Writes into whichever buffer is bound to GL_ARRAY_BUFFER, which render has set to vbo.
     */
    private static void upload(MorphVertexSink sink) {
        int floats = sink.floatCount();
        if (staging == null || staging.capacity() < floats) {
            if (staging != null) {
                MemoryUtil.memFree(staging);
            }
            // The staging buffer lives in native memory and only grows, with a minimum of 4096
            // floats; the old buffer is freed explicitly when replaced.
            staging = MemoryUtil.memAllocFloat(Math.max(floats, 4096));
        }
        staging.clear();
        staging.put(sink.data(), 0, floats);
        staging.flip();
        // The VBO is reallocated only when it must grow. For example, 8400 floats after a
        // 4000-float capacity gives a 33600-byte buffer; smaller later uploads reuse it.
        if (floats > vboCapacity) {
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, floats * 4L, GL15.GL_STREAM_DRAW);
            vboCapacity = floats;
        }
        // flip() set the limit to floats, so only this batch's data is sent, starting at offset 0.
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0L, staging);
    }

    /**
     * Runs the setup once per session; returns false only when the shader fails to load, which
     * also sets failed.
     */
    private static boolean ensureResources() {
        if (shader != null) {
            return true;
        }
        shader = RawShader.load(
            "assets/votivemagicskills/shaders/morph_post.vsh",
            "assets/votivemagicskills/shaders/morph_post.fsh",
            "in_pos", "in_uv", "in_color", "in_light", "in_normal");
        if (shader == null) {
            failed = true;
            return false;
        }
        vao = GL30.glGenVertexArrays();
        vbo = GL15.glGenBuffers();
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        // Float offsets come out as position 0, UV 3, colour 5, light 9 and normal 11, matching
        // the sink's layout; the total reaches 14.
        int offset = 0;
        offset = attrib(0, 3, offset);
        offset = attrib(1, 2, offset);
        offset = attrib(2, 4, offset);
        offset = attrib(3, 2, offset);
        attrib(4, 3, offset);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
        return true;
    }

    /**
     * Returns the next attribute's offset in floats; the pointer offset is converted to bytes.
     */
    private static int attrib(int index, int size, int offsetFloats) {
        GL20.glEnableVertexAttribArray(index);
        GL20.glVertexAttribPointer(index, size, GL11.GL_FLOAT, false, STRIDE, offsetFloats * 4L);
        return offsetFloats + size;
    }

    private static void bindTexture(int unit, int glId) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId);
    }

    private static int textureGlId(class_2960 id) {
        class_1044 texture = class_310.method_1551().method_1531().method_4619(id);
        return texture == null ? 0 : texture.method_4624();
    }

    private static int lightmapGlId() {
        class_765 manager = class_310.method_1551().field_1773.method_22974();
        // The lightmap's texture object is reached through the accessor mixin on the lightmap
        // manager.
        return ((LightmapAccessor) manager).votivemagic$texture().method_4624();
    }
}
