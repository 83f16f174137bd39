package daldelin.magic.client.wings.light;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

/**
 * Отложенная отрисовка геометрии света.
 *
 * <p>Вершины слоёв света копятся за кадр и выводятся разом: обычно в AFTER_ENTITIES
 * через общие буферы кадра, а для видов с {@link LightLook#late} — в AFTER_TRANSLUCENT
 * собственными буферами.
 */
@Environment(EnvType.CLIENT)
public final class Deferred {

    /**
     * LinkedHashMap keeps insertion order, so every flush emits layers in the order listed below;
     * a HashMap would make draw order vary.
     */
    private static final Map<class_1921, Buf> BUFS = new LinkedHashMap<>();

    static {
        // Only these eight layers are deferred; buffer() returns null for any other layer, even
        // while the deferral is open.
        BUFS.put(LightWingsRenderer.BODY_LIT, new Buf());
        BUFS.put(LightWingsRenderer.BODY_BEAM, new Buf());
        BUFS.put(LightWingsRenderer.BODY, new Buf());
        BUFS.put(LightWingsRenderer.GLOW, new Buf());
        BUFS.put(LightWingsRenderer.HALO_BODY_LIT, new Buf());
        BUFS.put(LightWingsRenderer.HALO_BODY_BEAM, new Buf());
        BUFS.put(LightWingsRenderer.HALO_BODY, new Buf());
        BUFS.put(LightWingsRenderer.HALO_GLOW, new Buf());
    }

    /** Свои аллокаторы для поздней отрисовки, по одному на слой. */
    private static final Map<class_1921, class_9799> ALLOCATORS = new HashMap<>();
    /** Принимает ли отложка вершины в этом кадре. */
    private static boolean open;
    /** Идёт ли сейчас отрисовка мира (между START и END). */
    private static boolean inWorld;
    /** Вид света, выбранный в начале кадра. */
    private static LightLook look = LightLook.EYES;
    /** Выводить ли отложенное в AFTER_TRANSLUCENT, а не в AFTER_ENTITIES. */
    private static boolean late;

    private Deferred() {
    }

    public static void register() {
        WorldRenderEvents.START.register(ctx -> {
            // Clearing at START as well as END drops vertices left over if a frame ended without
            // reaching either flush.
            clear();
            open = true;
            inWorld = true;
            look = LightLook.current();
            // late is copied here so use() can override it for this frame without changing look.
            late = look.late;
        });
        WorldRenderEvents.AFTER_ENTITIES.register(Deferred::flush);
        WorldRenderEvents.AFTER_TRANSLUCENT.register(Deferred::flushLate);
        // Closing at END means adds outside world rendering get a null buffer from buffer().
        WorldRenderEvents.END.register(ctx -> { open = false; inWorld = false; clear(); });
    }

    /** Буфер слоя, если отложка сейчас открыта, иначе null. */
    static Buf buffer(class_1921 layer) {
        // A null result tells the caller to draw directly, since nothing will flush this frame.
        return open ? BUFS.get(layer) : null;
    }

    static boolean inWorld() {
        return inWorld;
    }

    /** Вид света текущего кадра; вне мира — EYES. */
    static LightLook look() {
        // Outside START..END the stored look may be stale, so the default is returned instead.
        return inWorld ? look : LightLook.EYES;
    }

    /** Меняет момент вывода, пока отложка ещё открыта. */
    static void use(LightLook l) {
        // Once a flush has closed the deferral, changing late would do nothing, so it is ignored.
        if (open) late = l.late;
    }

    private static boolean any() {
        for (Buf b : BUFS.values()) if (b.size > 0) return true;
        return false;
    }

    private static void flush(WorldRenderContext ctx) {
        // open stays true here so flushLate still accepts and later draws this frame's vertices.
        if (late) return; // выводится позже, в flushLate
        // Closed before writing so any add during or after this flush goes to a null buffer
        // instead of a list being cleared.
        open = false;
        if (!any()) return;
        class_4597 consumers = ctx.consumers();
        if (consumers == null) {
            // With no consumers in the context, the client's shared buffer source is used instead.
            consumers = class_310.method_1551().method_22940().method_23000();
        }
        for (Map.Entry<class_1921, Buf> e : BUFS.entrySet()) {
            if (e.getValue().size > 0) write(consumers.getBuffer(e.getKey()), e.getValue());
        }
        // Only an immediate source can be ended per layer; other sources draw on their own
        // schedule.
        if (consumers instanceof class_4597.class_4598 imm) {
            // Every layer is ended, including empty ones, in map order.
            for (class_1921 layer : BUFS.keySet()) imm.method_22994(layer);
        }
        clear();
    }

    private static void flushLate(WorldRenderContext ctx) {
        // !open skips the frame if flush already ran, or if START never ran.
        if (!late || !open) return;
        open = false;
        try {
            for (Map.Entry<class_1921, Buf> e : BUFS.entrySet()) {
                if (e.getValue().size > 0) drawOwn(e.getKey(), e.getValue());
            }
        } finally {
            // Buffers are cleared even if drawing throws, so a failed frame's vertices are not
            // drawn again.
            clear();
        }
    }

    /** Собирает слой в собственный буфер и сразу рисует его. */
    private static void drawOwn(class_1921 layer, Buf b) {
        // Allocators are kept per layer across frames, with at least 64 KiB each.
        class_9799 allocator = ALLOCATORS.computeIfAbsent(layer,
                l -> new class_9799(Math.max(65536, l.method_22722())));
        class_287 builder = new class_287(allocator, layer.method_23033(), layer.method_23031());
        write(builder, b);
        class_9801 built = builder.method_60794();
        // A null result is treated as nothing to draw.
        if (built == null) return;
        boolean drawn = false;
        try {
            // Layers that need sorting get their quads ordered with the current vertex sorting
            // before drawing.
            if (layer.method_60894()) built.method_60819(allocator, RenderSystem.getVertexSorting());
            layer.method_60895(built);
            drawn = true;
        } finally {
            // The built buffer is closed here only on failure; once handed to the layer it is not
            // closed again.
            if (!drawn) {
                try { built.close(); } catch (Throwable ignored) { /* не перекрываем исходную ошибку */ }
            }
        }
    }

    /** Переписывает вершины буфера в цель рисования с полной яркостью. */
    private static void write(class_4588 vc, Buf b) {
        // LIGHT is packed light with block and sky both at 15, so glow ignores world lighting.
        final int light = LightWingsRenderer.LIGHT, overlay = class_4608.field_21444;
        float[] d = b.data;
        // Steps one vertex (12 floats) at a time; size is always a multiple of STRIDE.
        for (int i = 0; i < b.size; i += Buf.STRIDE) {
            vc.method_22912(d[i], d[i + 1], d[i + 2])
              .method_22915(d[i + 3], d[i + 4], d[i + 5], d[i + 6])
              .method_22913(d[i + 7], d[i + 8])
              .method_22922(overlay)
              .method_60803(light)
              .method_22914(d[i + 9], d[i + 10], d[i + 11]);
        }
    }

    private static void clear() {
        for (Buf b : BUFS.values()) b.size = 0;
    }

    /**
     * Накопленные вершины одного слоя, 12 float-ов на вершину:
     * {@code x y z r g b a u v nx ny nz}.
     */
    @Environment(EnvType.CLIENT)
    static final class Buf {
        static final int STRIDE = 12;
        float[] data = new float[STRIDE * 4096];
        int size;

        void add(float x, float y, float z, float r, float g, float b, float a,
                 float u, float v, float nx, float ny, float nz) {
            // Doubling from 4096 vertices means one add never needs more than a single grow.
            if (size + STRIDE > data.length) data = Arrays.copyOf(data, data.length * 2);
            float[] d = data;
            int i = size;
            d[i] = x; d[i + 1] = y; d[i + 2] = z;
            d[i + 3] = r; d[i + 4] = g; d[i + 5] = b; d[i + 6] = a;
            d[i + 7] = u; d[i + 8] = v;
            d[i + 9] = nx; d[i + 10] = ny; d[i + 11] = nz;
            size += STRIDE;
        }
    }
}
