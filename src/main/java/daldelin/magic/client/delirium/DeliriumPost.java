/*
 * Runs a multi-pass OpenGL post effect over the world each frame, driven by a frame description
 * from DeliriumClient and the vertex batches collected by DeliriumCapture. render decides whether
 * to draw, free or skip; draw then copies the scene, draws the holder silhouette and shade meshes
 * into a mask, and, as the frame requires, blurs the mask at half and quarter size, runs jump
 * flooding at quarter size, blurs the scene at one sixth size and draws projected words into their
 * own target. One composite program then reads all seven textures and draws over the main target.
 * Programs and the index buffer are built once by ensure, shade mesh buffers are cached per vertex
 * array, and render targets are released after thirty seconds without a frame. Any exception sets
 * failed, which nothing clears, so the effect stays off afterwards.
 */
package daldelin.magic.client.delirium;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4597;
import net.minecraft.class_8251;
import net.minecraft.class_9799;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryUtil;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.morph.gl.FullscreenQuad;
import daldelin.magic.client.morph.gl.GlCompat;
import daldelin.magic.client.morph.gl.RawShader;
import daldelin.magic.client.morph.gl.SceneDepth;

/**
 * Конвейер пост-эффекта Делириума: рисует силуэт держателя и тени в маску, размывает её,
 * строит поле ближайших затравок (JFA), сильно размывает сцену, рисует слова на отдельном холсте
 * и в финале одним проходом композитит всё поверх мира.
 */
@Environment(EnvType.CLIENT)
public final class DeliriumPost {
    private DeliriumPost() {
    }

    /**
     * Scene depth copy filled by captureDepth and bound on unit 1 by meshUniforms, next to
     * u_projAB and u_tol.
     */
    private static final SceneDepth DEPTH = new SceneDepth();
    // полноэкранные цели
    private static final GlTarget SCENE = GlTarget.rgba8(true);   // копия мира
    private static final GlTarget MASK = GlTarget.rgba8(true);    // маска: R — силуэт держателя, A — тени, G/B — кромка теней
    // полуразрешение: узкое размытие маски
    private static final GlTarget T1 = GlTarget.rgba8(true);
    /**
     * T1 and T2 are half-size ping-pong targets; T2 ends holding the half-size blurred mask, bound
     * as u_tight.
     */
    private static final GlTarget T2 = GlTarget.rgba8(true);
    // четверть: широкое размытие маски
    private static final GlTarget W1 = GlTarget.rgba8(true);
    /**
     * After three horizontal and vertical pairs at quarter size, W2 holds the wide mask bound as
     * u_wide.
     */
    private static final GlTarget W2 = GlTarget.rgba8(true);
    // шестая часть: сильное размытие сцены для u_deny
    private static final GlTarget D1 = GlTarget.rgba8(true);
    /**
     * D2 ends holding the scene after five blur pairs and is bound as u_denyTex.
     */
    private static final GlTarget D2 = GlTarget.rgba8(true);
    // поле JFA (16-bit): координаты ближайшей затравки
    private static GlTarget JA = GlTarget.rgba16f();
    /**
     * JA and JB are swapped by every jfaStep, so these fields are not final; TARGETS holds both
     * objects, so both are destroyed whichever field points where.
     */
    private static GlTarget JB = GlTarget.rgba16f();
    // слова и надписи
    private static final GlTarget WORDS = GlTarget.rgba8(false);
    // все цели — для освобождения
    private static final GlTarget[] TARGETS = {SCENE, MASK, T1, T2, W1, W2, D1, D2, JA, JB, WORDS};

    /**
     * Built once by ensure; comp is loaded last and nulled on failure, so a non-null comp means
     * all five exist.
     */
    private static RawShader mesh;
    private static RawShader seed;
    private static RawShader jfa;
    private static RawShader blur;
    private static RawShader comp;

    /**
     * Shared VAO and streaming VBO for holder batches; vboCap is the VBO size in floats and only
     * grows until freeTargets resets it.
     */
    private static int vao;
    private static int vbo;
    private static int vboCap;
    /**
     * ebo holds the quad index pattern for eboQuads quads; every VAO here records this one buffer
     * name, so regrowing it in ensureIndices serves all of them.
     */
    private static int ebo;
    private static int eboQuads;
    /** VAO/VBO мешей теней по массиву вершин */
    private static final Map<float[], int[]> SHADE_BUFFERS = new IdentityHashMap<>();
    /**
     * Native float buffer for uploading holder batches, grown with headroom in drawHolder and
     * freed in freeTargets.
     */
    private static FloatBuffer staging;
    /**
     * Start quad of each holder batch inside the uploaded VBO; only the first 64 matching batches
     * are drawn.
     */
    private static final int[] BATCH_AT = new int[64];
    /**
     * Created once in drawWords with a 1 << 18 byte buffer and reused every frame.
     */
    private static class_4597.class_4598 wordsBuf;

    /**
     * Set on any build or draw exception and never cleared, so every later frame skips the effect.
     */
    private static boolean failed;
    /**
     * allocated tells render there are targets to free; lastDrawNs stamps the last drawn frame for
     * the idle timer.
     */
    private static boolean allocated;
    private static long lastDrawNs;
    /**
     * Thirty seconds, in nanoseconds, without a frame before the targets are released.
     */
    private static final long IDLE_FREE_NS = 30_000_000_000L;
    /**
     * Model matrix for holder batches, in place of the per-shade model matrix used for meshes.
     */
    private static final Matrix4f IDENTITY = new Matrix4f();

    /** захват глубины сцены, если нужен пост-эффект */
    public static void captureDepth() {
        // Depth is captured only while the effect has not failed and DeliriumClient reports the
        // post pass is wanted.
        if (failed || !DeliriumClient.postWanted()) {
            return;
        }
        DEPTH.capture();
    }

    /** прогреть шейдеры заранее */
    public static void warm() {
        // A non-null comp means ensure already succeeded, so repeated calls return at once.
        if (failed || comp != null) {
            return;
        }
        try {
            ensure();
        } catch (Throwable t) {
            failed = true;
            DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] шейдеры Делириума не собраны", t);
        }
    }

    /** пост-проход: рисует кадр Делириума либо освобождает ресурсы после простоя */
    public static void render() {
        // Nested passes return before the try, so DeliriumCapture.reset does not run for them.
        if (DeliriumClient.nestedPass()) {
            return;
        }
        try {
            // Once failed is set, f is null, so only the measuring and cleanup branches below
            // still run.
            DeliriumClient.Frame f = failed ? null : DeliriumClient.frame();
            if (DeliriumClient.measuring()) {
                DeliriumClient.measure(DeliriumCapture.batches());
            }
            if (f == null) {
                // Without a frame, every cached shade buffer is deleted at once, but render
                // targets stay until IDLE_FREE_NS has passed: if the last frame drew at time t,
                // they are freed on the first empty frame after t plus 30 s.
                if (!SHADE_BUFFERS.isEmpty()) {
                    dropShadeBuffers(null);
                }
                if (allocated && System.nanoTime() - lastDrawNs > IDLE_FREE_NS) {
                    freeTargets();
                }
                return;
            }
            // If the projection was not captured or the programs cannot be built, the frame is
            // skipped without touching lastDrawNs.
            if (!DeliriumCapture.projectionReady() || !ensure()) {
                return;
            }
            lastDrawNs = System.nanoTime();
            allocated = true;
            DeliriumClient.takeSnapshot(DeliriumCapture.batches());
            draw(class_310.method_1551(), f);
        } catch (Throwable t) {
            failed = true;
            DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] пост-проход Делириума отключён", t);
        } finally {
            // Runs after every non-nested call, including failures and early returns, so captured
            // batches never carry into the next frame.
            DeliriumCapture.reset();
        }
    }

    /**
     * Works in a fixed order: the mask must be complete before the blur and seed passes read it,
     * and every intermediate target before the composite samples it. The three pass flags skip
     * work, and for each skipped pass the composite gets zero in the matching uniform.
     */
    private static void draw(class_310 mc, DeliriumClient.Frame f) {
        class_276 main = mc.method_1522();
        int W = main.field_1482;
        int H = main.field_1481;
        boolean rimPass = f.aura > 0.001F || !f.shades.isEmpty() || f.blink > 0;
        boolean seedPass = f.ringsLive || f.red > 0.001F || (f.ink > 0.001F && f.inkFront > 0.001F);
        boolean denyPass = f.deny > 0.002F;
        boolean words = !f.words.isEmpty();

        // Sizes use integer division; for 1920x1080 the half targets are 960x540, the quarter ones
        // 480x270 and the sixth ones 320x180.
        SCENE.ensure(W, H);
        MASK.ensure(W, H);
        WORDS.ensure(W, H);
        T1.ensure(W / 2, H / 2);
        T2.ensure(W / 2, H / 2);
        W1.ensure(W / 4, H / 4);
        W2.ensure(W / 4, H / 4);
        JA.ensure(W / 4, H / 4);
        JB.ensure(W / 4, H / 4);
        D1.ensure(W / 6, H / 6);
        D2.ensure(W / 6, H / 6);

        Matrix4f proj = DeliriumCapture.projection();
        Matrix4f projOnly = DeliriumCapture.projectionOnly();

        // Shared state for all passes; the finally block restores the defaults even when a pass
        // throws.
        RenderSystem.disableBlend();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        try {
        // ---- копия сцены и маска ----
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
        // Nearest blit copies the main colour buffer 1:1 into SCENE, so the composite can read the
        // world unchanged while drawing into the main target.
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, SCENE.fbo);
        GL30.glBlitFramebuffer(0, 0, W, H, 0, 0, W, H, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

        MASK.bindClear(0, 0, 0, 0);
        // Only R is writable, so the holder colour (1,0,0,1) lands in R alone.
        RenderSystem.colorMask(true, false, false, false);
        drawHolder(f, proj, projOnly);

        // тени: альфа по максимуму в A, затем кромка в G/B
        if (!f.shades.isEmpty()) {
            // Only A is writable and GL_MAX blending keeps the largest alpha where shades overlap,
            // so 0.4 drawn over 0.7 leaves 0.7.
            RenderSystem.colorMask(false, false, false, true);
            RenderSystem.enableBlend();
            RenderSystem.blendEquation(GL14.GL_MAX);
            for (DeliriumClient.Shade s : f.shades) {
                drawMesh(s.mesh, s.model, proj, projOnly, 0, 0, 0, s.alpha, s.dissolve, W, H, 0.25f);
            }
            // Rims are drawn without blending into G and B only: G becomes 1 and B the rim
            // strength, and where two shades cover a pixel the later draw replaces the earlier.
            RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
            RenderSystem.disableBlend();
            RenderSystem.colorMask(false, true, true, false);
            for (DeliriumClient.Shade s : f.shades) {
                if (s.rim > 0.01f) {
                    drawMesh(s.mesh, s.model, proj, projOnly, 0, 1, s.rim, 1, s.dissolve, W, H, 0.25f);
                }
            }
        }
        // Restored before the blur passes, which write all four channels.
        RenderSystem.colorMask(true, true, true, true);

        // ---- размытие маски: полуразрешение и четверть ----
        if (rimPass) {
            // Each pair is horizontal then vertical while downsampling: MASK to half size ending
            // in T2, then to quarter size ending in W2, then two more quarter-size pairs widen it,
            // again ending in W2.
            blurPass(MASK, T1, 1.5f, 0);
            blurPass(T1, T2, 0, 1.5f);
            blurPass(T2, W1, 1.5f, 0);
            blurPass(W1, W2, 0, 1.5f);
            for (int i = 0; i < 2; i++) {
                blurPass(W2, W1, 1.5f, 0);
                blurPass(W1, W2, 0, 1.5f);
            }
        }
        // ---- поле ближайших затравок (JFA) ----
        if (seedPass) {
            // seed.fsh reads MASK and writes the starting field into JA at quarter size.
            seed.use();
            bindTex(0, MASK.tex);
            seed.setInt("u_mask", 0);
            JA.bind();
            FullscreenQuad.draw();

            // Steps halve from the highest power of two not above the larger side; for 480x270
            // that is 256, 128 down to 1, nine passes, plus one more at step 1, ten in all.
            int k = Integer.highestOneBit(Math.max(JA.w, JA.h));
            jfa.use();
            // u_asp and u_prev are set once here because the jfa program stays bound across
            // jfaStep calls, which change only u_step and the input texture.
            jfa.setFloat("u_asp", (float) W / H);
            jfa.setInt("u_prev", 0);
            for (; k >= 1; k >>= 1) {
                jfaStep(k);
            }
            jfaStep(1);
        }

        // ---- шестая часть: сильно размытая сцена для u_deny ----
        if (denyPass) {
            // Scene blurred down to one sixth: one pair at 2.5, then four pairs at 3.0, ending in
            // D2.
            blurPass(SCENE, D1, 2.5f, 0);
            blurPass(D1, D2, 0, 2.5f);
            for (int i = 0; i < 4; i++) {
                blurPass(D2, D1, 3.0f, 0);
                blurPass(D1, D2, 0, 3.0f);
            }
        }

        // ---- слова на собственном холсте (в координатах пикселей) ----
        if (words) {
            // WORDS is cleared only when there are words; otherwise u_hasWords is 0.
            WORDS.bindClear(0, 0, 0, 0);
            drawWords(mc, f, proj, projOnly, W, H);
        }

        // ---- композит поверх мира ----
        main.method_1235(true);
        // Texture units 0 to 6 match the sampler uniforms set below; JA is the newest JFA output
        // because every step swaps it in.
        comp.use();
        bindTex(0, SCENE.tex);
        bindTex(1, MASK.tex);
        bindTex(2, JA.tex);
        bindTex(3, T2.tex);
        bindTex(4, W2.tex);
        bindTex(5, WORDS.tex);
        bindTex(6, D2.tex);
        comp.setInt("u_scene", 0);
        comp.setInt("u_mask", 1);
        comp.setInt("u_seed", 2);
        comp.setInt("u_tight", 3);
        comp.setInt("u_wide", 4);
        comp.setInt("u_words", 5);
        comp.setInt("u_denyTex", 6);
        comp.setFloat("u_asp", (float) W / H);
        comp.setFloat("u_time", f.time);
        comp.setVec2("u_center", f.cx, f.cy);
        comp.setFloat("u_centerR", f.cr);
        // Texel sizes; for a 1920-wide screen the seed field step is 1/480.
        comp.setVec2("u_seedPx", 1f / JA.w, 1f / JA.h);
        comp.setVec2("u_px", 1f / W, 1f / H);
        comp.setFloat("u_useSeed", seedPass ? 1 : 0);
        comp.setFloat("u_hasWords", words ? 1 : 0);
        comp.setFloat("u_aura", rimPass ? f.aura : 0);
        comp.setFloat("u_ink", f.ink);
        comp.setFloat("u_inkFront", f.inkFront);
        comp.setFloat("u_red", f.red);
        comp.setFloat("u_redFront", f.redFront);
        comp.setFloat("u_blink", f.blink);
        comp.setFloat("u_shadeRim", f.shades.isEmpty() ? 0 : 1);
        comp.setFloat("u_beat", f.beat);
        comp.setFloat("u_deny", denyPass ? f.deny : 0);
        comp.setVec4("u_rings", f.rings[0], f.rings[1], f.rings[2], f.rings[3]);
        comp.setVec4("u_ringsA", f.ringsA[0], f.ringsA[1], f.ringsA[2], f.ringsA[3]);
        GL11.glViewport(0, 0, W, H);
        FullscreenQuad.draw();

        // Buffers of shade meshes not in this frame are deleted once drawing is done.
        dropShadeBuffers(f);
        } finally {
            // Units are unbound from 6 down to 0 so unit 0 is the active one afterwards, as
            // bindTex leaves it.
            for (int unit = 6; unit >= 0; unit--) {
                bindTex(unit, 0);
            }
            GlCompat.releaseProgram();
            GL30.glBindVertexArray(0);
            class_286.method_43436();
            RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
            RenderSystem.disableBlend();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            main.method_1235(true);
        }
    }

    /** проход Jump Flooding (шаг {@code k} в пикселях) */
    private static void jfaStep(int k) {
        // Reads JA and writes JB, then swaps the fields, so after any number of steps the newest
        // field is in JA. u_step is k texels in UV units: k 64 on a 480-wide field gives 0.1333.
        bindTex(0, JA.tex);
        jfa.setVec2("u_step", k / (float) JA.w, k / (float) JA.h);
        JB.bind();
        FullscreenQuad.draw();
        GlTarget t = JA;
        JA = JB;
        JB = t;
    }

    /**
     * Draws src into dst with the blur program; the step is in dst texels, so 1.5 on a 480-wide
     * target is 1.5/480 in UV. One of kx, ky is zero at every call site.
     */
    private static void blurPass(GlTarget src, GlTarget dst, float kx, float ky) {
        blur.use();
        bindTex(0, src.tex);
        blur.setInt("u_src", 0);
        blur.setVec2("u_step", kx / dst.w, ky / dst.h);
        dst.bind();
        FullscreenQuad.draw();
    }

    /** силуэт держателя из захваченных батчей кадра */
    private static void drawHolder(DeliriumClient.Frame f, Matrix4f proj, Matrix4f projOnly) {
        // Three loops share the same filter and 64-batch cap, so the float count, the BATCH_AT
        // offsets and the draws line up; changing the filter in one loop alone would misplace
        // vertices.
        List<DeliriumCapture.Batch> batches = DeliriumCapture.batches();
        int floats = 0;
        int n = 0;
        for (DeliriumCapture.Batch b : batches) {
            if (b.holder.equals(f.holder) && n < BATCH_AT.length) {
                floats += b.sink.floatCount();
                n++;
            }
        }
        if (floats == 0) {
            return;
        }
        // Grows with 50 percent headroom and at least 8192 floats; 10000 needed floats allocate
        // 15000.
        if (staging == null || staging.capacity() < floats) {
            if (staging != null) {
                MemoryUtil.memFree(staging);
            }
            staging = MemoryUtil.memAllocFloat(Math.max(floats + floats / 2, 8192));
        }
        staging.clear();
        int quads = 0;
        n = 0;
        for (DeliriumCapture.Batch b : batches) {
            if (b.holder.equals(f.holder) && n < BATCH_AT.length) {
                BATCH_AT[n++] = quads;
                staging.put(b.sink.data(), 0, b.sink.floatCount());
                quads += b.sink.quadCount();
            }
        }
        staging.flip();
        // The index pattern must cover at least the total quad count uploaded this frame.
        ensureIndices(quads);
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        // Reallocates the VBO at its largest size seen so far, then writes only the used range
        // from staging.
        vboCap = Math.max(vboCap, floats);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, (long) vboCap * 4, GL15.GL_STREAM_DRAW);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0, staging);
        n = 0;
        for (DeliriumCapture.Batch b : batches) {
            if (!b.holder.equals(f.holder) || n >= BATCH_AT.length) {
                continue;
            }
            int base = BATCH_AT[n++];
            int q = b.sink.quadCount();
            if (q == 0) {
                continue;
            }
            meshUniforms(b.texture, IDENTITY, proj, projOnly, 1, 0, 0, 1, 0, MASK.w, MASK.h, 0.6f);
            GL30.glBindVertexArray(vao);
            // Indices start at offset 0 for every batch; base vertex base*4 shifts them to this
            // batch's first vertex, so base 100 starts at vertex 400.
            GL32.glDrawElementsBaseVertex(GL11.GL_TRIANGLES, q * 6, GL11.GL_UNSIGNED_INT, 0, base * 4);
        }
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
    }

    /**
     * Draws shade pieces whose buffers are cached by array identity: each float[] gets its own VAO
     * and VBO on first use and keeps them while the same array object appears, so equal data in a
     * new array is uploaded again. Each quad is 20 floats, four vertices of position and UV.
     */
    private static void drawMesh(List<DeliriumClient.Piece> pieces, Matrix4f model, Matrix4f proj, Matrix4f projOnly,
                                 float r, float g, float b, float a, float dis, int W, int H, float tol) {
        for (DeliriumClient.Piece pc : pieces) {
            int quads = pc.data.length / 20;
            if (quads == 0) {
                continue;
            }
            int[] buf = SHADE_BUFFERS.get(pc.data);
            if (buf == null) {
                // The index buffer is grown before the new VAO records ebo; ensureIndices binds
                // only the copy-write target, so no VAO's element binding changes.
                ensureIndices(quads);
                buf = new int[]{GL30.glGenVertexArrays(), GL15.glGenBuffers()};
                GL30.glBindVertexArray(buf[0]);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buf[1]);
                // Uploaded once; later changes to the same array are not sent again while it stays
                // cached.
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, pc.data, GL15.GL_STATIC_DRAW);
                attribs();
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ebo);
                GL30.glBindVertexArray(0);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
                SHADE_BUFFERS.put(pc.data, buf);
            }
            meshUniforms(pc.texture, model, proj, projOnly, r, g, b, a, dis, W, H, tol);
            GL30.glBindVertexArray(buf[0]);
            GL11.glDrawElements(GL11.GL_TRIANGLES, quads * 6, GL11.GL_UNSIGNED_INT, 0);
            GL30.glBindVertexArray(0);
        }
    }

    /**
     * Capacity is double the highest power of two at or below the request, and at least 4096: 100
     * quads give 4096, 5000 give 8192. Quad q uses vertices 4q to 4q+3 as triangles (0,1,2) and
     * (0,2,3), six indices each.
     */
    private static void ensureIndices(int quads) {
        if (quads <= eboQuads) {
            return;
        }
        int cap = Math.max(4096, Integer.highestOneBit(quads) << 1);
        IntBuffer ib = MemoryUtil.memAllocInt(cap * 6);
        try {
            for (int q = 0; q < cap; q++) {
                int v = q * 4;
                ib.put(v).put(v + 1).put(v + 2).put(v).put(v + 2).put(v + 3);
            }
            ib.flip();
            // загрузка через copy-write, чтобы не трогать привязку индексов у текущего VAO
            GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, ebo);
            // Replaces the data under the same buffer name, so every VAO recording ebo sees the
            // larger pattern.
            GL15.glBufferData(GL31.GL_COPY_WRITE_BUFFER, ib, GL15.GL_STATIC_DRAW);
            GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, 0);
        } finally {
            MemoryUtil.memFree(ib);
        }
        eboQuads = cap;
    }

    /** освободить VAO/VBO мешей, не используемых в кадре {@code f} (null — все) */
    private static void dropShadeBuffers(DeliriumClient.Frame f) {
        // Live arrays are collected by identity, matching SHADE_BUFFERS, then every other entry
        // has its VAO and VBO deleted as it is removed.
        Set<float[]> live = Collections.newSetFromMap(new IdentityHashMap<>());
        if (f != null) {
            for (DeliriumClient.Shade s : f.shades) {
                for (DeliriumClient.Piece pc : s.mesh) {
                    live.add(pc.data);
                }
            }
        }
        SHADE_BUFFERS.entrySet().removeIf(e -> {
            if (live.contains(e.getKey())) {
                return false;
            }
            GL30.glDeleteVertexArrays(e.getValue()[0]);
            GL15.glDeleteBuffers(e.getValue()[1]);
            return true;
        });
    }

    /**
     * Binds the mesh program and sets its uniforms for one draw; u_projAB takes m22 and m32 of the
     * projection-only matrix, and unit 0 gets texture 0 when the texture is not found.
     */
    private static void meshUniforms(class_2960 texture, Matrix4f model, Matrix4f proj, Matrix4f projOnly,
                                     float r, float g, float b, float a, float dis, int W, int H, float tol) {
        mesh.use();
        mesh.setMatrix4("u_proj", proj);
        mesh.setMatrix4("u_model", model);
        mesh.setVec2("u_screen", W, H);
        mesh.setVec2("u_projAB", projOnly.m22(), projOnly.m32());
        mesh.setFloat("u_tol", tol);
        mesh.setFloat("u_dis", dis);
        mesh.setVec4("u_col", r, g, b, a);
        mesh.setInt("u_tex", 0);
        mesh.setInt("u_depth", 1);
        bindTex(0, texId(texture));
        bindTex(1, DEPTH.texId());
    }

    /** слова: холст в координатах пикселей, мировое положение → экран по проекции мира */
    private static void drawWords(class_310 mc, DeliriumClient.Frame f, Matrix4f proj, Matrix4f projOnly, int W, int H) {
        // Swaps in a pixel-space orthographic projection and model view, draws each word at its
        // projected screen point, and in finally restores the saved projection, sorting, model
        // view, fog start and blend.
        Matrix4f oldProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        class_8251 oldSort = RenderSystem.getVertexSorting();
        // Top 0 and bottom H make y grow downwards in pixels; the model view shift of -11000 keeps
        // text depth inside the 1000 to 21000 range.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, W, H, 0, 1000, 21000), class_8251.field_43361);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        mv.translate(0, 0, -11000);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        float fogStart = RenderSystem.getShaderFogStart();
        // Fog start is moved to Float.MAX_VALUE while text draws and restored in finally.
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        // отвязать текущую программу и текстуру перед отрисовкой текста
        GlCompat.releaseProgram();
        bindTex(0, 0);
        try {
            if (wordsBuf == null) {
                wordsBuf = class_4597.method_22991(new class_9799(1 << 18));
            }
            class_327 tr = mc.field_1772;
            class_332 ctx = new class_332(mc, wordsBuf);
            Vector4f v = new Vector4f();
            // With H 1080 and m11 of 1.0, focal is 540 pixels per unit of size at clip w 1.
            float focal = H * 0.5f * projOnly.m11();    // фокус в пикселях
            for (DeliriumClient.Word w : f.words) {
                v.set(w.x, w.y, w.z, 1f);
                proj.transform(v);
                // Words whose clip w is 0.3 or less, behind or very near the camera, are skipped
                // before the divide.
                if (v.w <= 0.3f) {
                    continue;
                }
                // Perspective divide, then NDC to pixels with y flipped, so NDC (0,0) maps to
                // (W/2, H/2).
                float sx = (v.x / v.w * 0.5f + 0.5f) * W;
                float sy = (1f - (v.y / v.w * 0.5f + 0.5f)) * H;
                // Size 0.5 at w 10 with focal 540 gives 27 px, so sc is 27/8 = 3.375.
                float px = w.size * focal / v.w;                // размер слова в пикселях на его расстоянии
                // масштаб текста: 8 px глифа на размер слова, в пределах 1.05..4.9
                float sc = Math.max(1.05f, Math.min(4.9f, px / 8f));
                // Alpha is clamped to 0 to 255; words below 4 are skipped, and the rest put it in
                // the top byte of the ARGB colour.
                int a = Math.max(0, Math.min(255, (int) (w.alpha * 255f)));
                if (a < 4) {
                    continue;
                }
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(sx, sy, 0);
                ctx.method_51448().method_22905(sc, sc, 1);
                // Centred by half the text width and moved up 4, half the 8 px glyph height used
                // for sc.
                ctx.method_51433(tr, w.text, -tr.method_1727(w.text) / 2, -4, (a << 24) | (w.rgb & 0xFFFFFF), true);
                ctx.method_51448().method_22909();
            }
            ctx.method_51452();
        } finally {
            RenderSystem.setShaderFogStart(fogStart);
            mv.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(oldProj, oldSort);
            RenderSystem.disableBlend();
        }
    }

    /**
     * If any of the five programs loads as null, failed is set and comp cleared, so later calls
     * return false. On success it creates the index buffer, starting at 8192 quads because
     * ensureIndices(4096) doubles the power of two, then the holder VAO with its attributes and
     * element binding.
     */
    private static boolean ensure() {
        if (comp != null) {
            return true;
        }
        if (failed) {
            return false;
        }
        String dir = "assets/votivemagicskills/shaders/delirium/";
        String fullscreenVsh = "assets/votivemagicskills/shaders/fullscreen.vsh";
        mesh = RawShader.load(dir + "mesh.vsh", dir + "mesh.fsh", "in_pos", "in_uv");
        seed = RawShader.load(fullscreenVsh, dir + "seed.fsh", "in_vertex");
        jfa = RawShader.load(fullscreenVsh, dir + "jfa.fsh", "in_vertex");
        blur = RawShader.load(fullscreenVsh, dir + "blur.fsh", "in_vertex");
        comp = RawShader.load(fullscreenVsh, dir + "comp.fsh", "in_vertex");
        if (mesh == null || seed == null || jfa == null || blur == null || comp == null) {
            failed = true;
            comp = null;
            return false;
        }
        ebo = GL15.glGenBuffers();
        ensureIndices(4096);
        vao = GL30.glGenVertexArrays();
        vbo = GL15.glGenBuffers();
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        attribs();
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ebo);
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        class_286.method_43436();
        return true;
    }

    /** {@code pos(3),uv(2)}, 20 байт на вершину */
    private static void attribs() {
        // Locations 0 and 1 hold position and UV for the VAO currently bound; the 20-byte stride
        // is five floats per vertex, matching the 20 floats per quad that drawMesh counts.
        int stride = 20;
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, stride, 0);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, stride, 12);
    }

    /** привязать текстуру к блоку; активным после вызова остаётся блок 0 */
    private static void bindTex(int unit, int id) {
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
        // Id 0 unbinds whatever the unit held.
        GlStateManager._bindTexture(id);
        if (unit != 0) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        }
    }

    private static int texId(class_2960 id) {
        // Returns 0 when no texture is registered for id, so the unit ends up unbound.
        class_1044 t = class_310.method_1551().method_1531().method_4619(id);
        return t == null ? 0 : t.method_4624();
    }

    /**
     * Releases targets, the depth copy and staging, and zeroes vboCap so the next upload sizes
     * from scratch; programs, vao, vbo and ebo are kept, so ensure does not rebuild them.
     */
    private static void freeTargets() {
        for (GlTarget t : TARGETS) {
            t.destroy();
        }
        DEPTH.destroy();
        if (staging != null) {
            MemoryUtil.memFree(staging);
            staging = null;
        }
        vboCap = 0;
        allocated = false;
    }

    /**
     * Also deletes every cached shade buffer.
     */
    public static void destroy() {
        freeTargets();
        dropShadeBuffers(null);
    }
}
