package daldelin.magic.client.render;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import daldelin.magic.client.morph.MorphState;

/**
 * Плавная высота «головы» для камеры: экспоненциальное сглаживание
 * измеренной высоты с мёртвой зоной.
 */
@Environment(EnvType.CLIENT)
public final class HeadAnchor {

    private HeadAnchor() {
    }

    private static final Map<UUID, float[]> HEIGHTS = new ConcurrentHashMap<>();
    private static final float SMOOTH_TAU = 2.5f;  // сек
    private static final float DEADZONE = 0.004f;  // мёртвая зона: без тряски в покое
    private static final float WOLF_EYE_FALLBACK = 1.1309572f; // до первого замера

    /** Принимает измеренную высоту головы и сглаживает её. */
    public static void submit(class_1297 e, double headY) {
        if (e == null) return;
        // Stored as height above the entity's feet, so it stays valid while the entity moves
        // vertically.
        float target = (float) (headY - e.method_23318());
        float[] cur = HEIGHTS.get(e.method_5667());
        // The first sample is taken as is, with no smoothing, so the camera starts at the measured
        // height.
        if (cur == null) {
            HEIGHTS.put(e.method_5667(), new float[]{target});
            return;
        }
        // Frame time in ticks times 0.05 gives seconds; clamping to 0.001..0.2 s keeps a long
        // stall from snapping the value.
        float dt = class_310.method_1551().method_60646().method_60636() * 0.05f;
        dt = class_3532.method_15363(dt, 0.001f, 0.2f);
        // Frame-rate-independent exponential step: at dt 0.05 s and tau 2.5 s, alpha is about
        // 0.02, so each frame moves roughly 2% toward the target.
        float alpha = 1f - (float) Math.exp(-dt / SMOOTH_TAU);
        float next = cur[0] + (target - cur[0]) * alpha;
        // Targets within 0.004 blocks of the stored height are dropped entirely, so the stored height
        // only changes on real shifts, not jitter.
        if (Math.abs(target - cur[0]) < DEADZONE) return;
        cur[0] = next;
    }

    /**
     * Гладкая точка камеры: во время морфа интерполирует глаза игрока и
     * сглаженные глаза волка по S-кривой. Вне морфа — сглаженная голова.
     */
    public static class_243 cameraPos(class_1297 e, float partialTick) {
        if (e == null) return null;
        float[] h = HEIGHTS.get(e.method_5667());
        float morph = MorphState.progress(e.method_5667(), partialTick);
        class_243 pos = e.method_30950(partialTick);
        // A negative progress means no morph is running for this entity.
        if (morph >= 0f) {
            float human = (e instanceof class_1309 le) ? le.method_5751() : 1.62f;
            float beast = h != null ? h[0] : WOLF_EYE_FALLBACK;
            float t = MorphState.toWolf(e.method_5667()) ? morph : 1f - morph;
            // Smoothstep: zero slope at both ends, so the camera eases out of and into each eye
            // height.
            t = t * t * (3f - 2f * t);
            return new class_243(pos.field_1352,
                    pos.field_1351 + class_3532.method_16439(t, human, beast), pos.field_1350);
        }
        // Outside a morph and before any sample, null is returned so the caller keeps its own
        // camera position.
        if (h == null) return null;
        return new class_243(pos.field_1352, pos.field_1351 + h[0], pos.field_1350);
    }

    public static void forget(UUID id) {
        if (id != null) HEIGHTS.remove(id);
    }

    public static void clear() {
        HEIGHTS.clear();
    }
}
