package daldelin.magic.client.morph.post;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4597;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

import daldelin.magic.client.mixin.RenderLayerInvoker;
import daldelin.magic.client.morph.IrisCompat;
import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.wings.WingsState;

/**
 * Захват геометрии превращения для отдельного пост-прохода при активных
 * шейдерах. Геометрия перехватывается по подставным маркер-слоям и копится в
 * пуле батчей до отрисовки.
 */
@Environment(EnvType.CLIENT)
public final class MorphCapture {
    private MorphCapture() {}

    /** Подставные маркер-слои: по ним обёртка отдаёт нашу шину вместо
     *  настоящего буфера. */
    public static final class_1921 HUMAN_MARKER = marker("votivemagic_capture_human");
    public static final class_1921 WOLF_MARKER = marker("votivemagic_capture_wolf");

    private static class_1921 marker(String name) {
        class_1921.class_4688 params = class_1921.class_4688.method_23598()
            .method_34578(class_4668.field_29407)
            .method_23615(class_4668.field_21370)
            .method_23617(false);
        return RenderLayerInvoker.votivemagic$of(name, class_290.field_1580,
            class_293.class_5596.field_27382, 4, params);
    }

    /* ─────── гейты активации ─────── */

    public static boolean shouldCapture(class_1297 entity, float partialTick) {
        if (entity == null) {
            return false;
        }
        // Capture runs only while shaders are active, and never during the shadow pass, so a morph
        // figure is not collected twice or into the shadow map.
        if (!IrisCompat.shadersActive()) {
            return false;
        }
        if (IrisCompat.renderingShadowPass()) {
            return false;
        }
        return MorphState.active(entity.method_5667());
    }

    /** То же для крыльев: захват, пока они растут. */
    public static boolean shouldCaptureWings(class_1297 entity) {
        if (entity == null) {
            return false;
        }
        if (!IrisCompat.shadersActive() || IrisCompat.renderingShadowPass()) {
            return false;
        }
        return WingsState.growing(entity.method_5667());
    }

    /* ─────── перехват и сборка ─────── */

    /** Обёртка VertexConsumerProvider. Отдаёт нашу шину по маркер-слоям, остальное
     *  пропускает в источник. */
    public static class_4597 wrap(class_4597 parent) {
        return layer -> {
            // A marker is redirected only after its figure has been submitted. Otherwise the
            // request falls through to the real provider.
            if (layer == HUMAN_MARKER && currentHuman != null) {
                return currentHuman.sink;
            }
            if (layer == WOLF_MARKER && currentWolf != null) {
                return currentWolf.sink;
            }
            return parent.getBuffer(layer);
        };
    }

    /** Сабмит human-фигуры (режим 0). Скин игрока. */
    public static void submitHuman(class_2960 skin, float amount) {
        // Each submit opens a new pool batch and replaces the current one, so later geometry for
        // this marker goes into the newest figure.
        currentHuman = open(skin, amount, 0f);
    }

    /** Сабмит wolf-фигуры (режим 1). */
    public static void submitWolf(class_2960 texture, float amount) {
        currentWolf = open(texture, amount, 1f);
    }

    private static Batch open(class_2960 texture, float amount, float mode) {
        // The pool grows only when every existing batch is in use. Batches, and their vertex
        // arrays, are reused from frame to frame.
        if (used == POOL.size()) {
            POOL.add(new Batch());
        }
        Batch batch = POOL.get(used++);
        batch.sink.clear();
        batch.texture = texture;
        batch.amount = amount;
        batch.mode = mode;
        // The first batch opened in a frame snapshots projection and fog; later batches share that
        // snapshot until reset.
        captureFrame();
        return batch;
    }

    /** Текущие содержимые пула батчей. */
    static List<Batch> batches() {
        // This is a live view of the pool, valid only until the next open or reset.
        return POOL.subList(0, used);
    }

    public static boolean hasGeometry() {
        for (int i = 0; i < used; i++) {
            if (!POOL.get(i).sink.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void reset() {
        // Only the used batches are cleared. Their arrays stay allocated for reuse, and clearing
        // projectionCaptured makes the next frame take a fresh snapshot.
        POOL.subList(0, used).forEach(MorphCapture::clearBatch);
        used = 0;
        currentHuman = null;
        currentWolf = null;
        projectionCaptured = false;
    }

    /* Батч остаётся в пуле: clear() не освобождает его буфер. */
    private static void clearBatch(Batch batch) {
        batch.sink.clear();
        batch.texture = null;
    }

    /**
     * Одна фигура превращения: принимающий сток геометрии и параметры отрисовки.
     * Контейнер для отрисовщика, который проходит по ним.
     */
    @Environment(EnvType.CLIENT)
    static final class Batch {
        final MorphVertexSink sink = new MorphVertexSink();
        class_2960 texture;
        float amount;
        float mode;
    }

    /* ─────── снимок состояния кадра ─────── */

    /* Проекция и фог общие для всех собранных фигур: снимаются один раз при
     * первой фигуре кадра. */
    private static final List<Batch> POOL = new ArrayList<>();
    private static int used;
    private static Batch currentHuman;
    private static Batch currentWolf;
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static boolean projectionCaptured;
    private static final float[] FOG_COLOR = { 0f, 0f, 0f, 0f };
    /**
     * Fog start and end sit at MAX_VALUE until the first snapshot of a frame is taken.
     */
    private static float fogStart = Float.MAX_VALUE;
    private static float fogEnd = Float.MAX_VALUE;

    private static void captureFrame() {
        if (projectionCaptured) {
            return;
        }
        // Проекция сразу домножается на модельвью.
        PROJECTION.set(RenderSystem.getProjectionMatrix());
        // Because the model-view matrix is multiplied in here, the post shader's u_proj maps
        // captured positions straight to clip space.
        PROJECTION.mul(RenderSystem.getModelViewMatrix());
        float[] fog = RenderSystem.getShaderFogColor();
        // At most four components are copied. If the game's array is shorter, the remaining slots
        // keep their earlier values.
        System.arraycopy(fog, 0, FOG_COLOR, 0, Math.min(fog.length, 4));
        fogStart = RenderSystem.getShaderFogStart();
        fogEnd = RenderSystem.getShaderFogEnd();
        projectionCaptured = true;
    }

    static Matrix4f projection() {
        return PROJECTION;
    }

    static float fogRed() {
        return FOG_COLOR[0];
    }

    static float fogGreen() {
        return FOG_COLOR[1];
    }

    static float fogBlue() {
        return FOG_COLOR[2];
    }

    static float fogAlpha() {
        return FOG_COLOR[3];
    }

    static float fogStart() {
        return fogStart;
    }

    static float fogEnd() {
        return fogEnd;
    }
}
