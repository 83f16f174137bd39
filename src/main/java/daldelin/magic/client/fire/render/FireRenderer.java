/*
 * Draws fire effects in the world each frame. render() builds one Ctx from the render context
 * (camera position, camera right and up axes, tick delta, current matrix entry) and passes it to
 * every effect in FireClient's fx map, then to its transients. Effects call the static helpers
 * wall, explosion and ring, which pick an animation frame and size from a progress value k and
 * hand quads to FireMeshes. Those quads go into cut-out or translucent buffers obtained through
 * Ctx. A static flag limits error logging to the first effect failure.
 */
package daldelin.magic.client.fire.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.fire.FireClient;
import daldelin.magic.client.fire.fx.ClientFireFx;

/**
 * Ateş efektlerinin dünya içi çizimi: CUTOUT billboard ve alev dilleri,
 * TRANSLUCENT zemin halkası.
 */
@Environment(EnvType.CLIENT)
public final class FireRenderer {
    private FireRenderer() {}

    /**
     * Shared across all frames and never reset, so after one failure later render errors are
     * swallowed silently.
     */
    private static boolean warned = false;

    /** Efekt dokuları. */
    @Environment(EnvType.CLIENT)
    public static final class Tex {
        private static class_2960 fx(String name) {
            // Textures resolve to textures/fx/<name>.png under the votivemagicskills namespace.
            return class_2960.method_60655("votivemagicskills",
                    "textures/fx/" + name + ".png");
        }
        public static final class_2960 CELL = fx("fire_cell");     // alev dili, 8 kare
        public static final class_2960 ORB_M = fx("fire_orb_m");
        public static final class_2960 ORB_N = fx("fire_orb_n");
        public static final class_2960 ORB_O = fx("fire_orb_o");
        public static final class_2960 RUNE = fx("fire_rune");
        public static final class_2960 ASH = fx("fire_ash32");
        public static final class_2960 EXPL = fx("fire_expl");   // patlama, 6 kare
        public static final class_2960 WAVE = fx("fire_wave");   // zemin halkası, 4 kare
    }

    /** Tek karelik çizim bağlamı. */
    @Environment(EnvType.CLIENT)
    public static final class Ctx {
        public final class_4597 cons;
        public final class_4587.class_4665 e;
        public final class_243 cam;
        public final class_243 camRight; // dünya-uzayı kamera-sağ/üst eksenleri
        public final class_243 camUp;
        public final float td;
        /**
         * A new random source is created per Ctx, i.e. once per rendered frame.
         */
        public final class_5819 rnd = class_5819.method_43047();

        Ctx(class_4597 cons, class_4587.class_4665 matrices, class_243 cam,
            class_243 camRight, class_243 camUp, float tickDelta) {
            this.cons = cons;
            this.e = matrices;
            this.cam = cam;
            this.camRight = camRight;
            this.camUp = camUp;
            this.td = tickDelta;
        }

        /**
         * Cut-out buffer for the given texture; trans() below returns the translucent buffer used
         * by the ground ring.
         */
        public class_4588 cut(class_2960 tex) { return cons.getBuffer(class_1921.method_23578(tex)); }
        public class_4588 trans(class_2960 tex) { return cons.getBuffer(class_1921.method_23689(tex)); }
    }

    /** Alev duvarı parçası: dirYaw doğrultusunda üç sabit alev dili; uçlara doğru kısalır,
     * patlama sırasında uzar. */
    public static void wall(Ctx ctx, class_243 at, float dirYaw, float height, float k,
                            float pos01, float seed, int detonating) {
        class_4588 c = ctx.cut(Tex.CELL);
        // Wall-clock seconds wrapped every 100 s (10^11 ns), so the flicker and frame animation
        // jump once at each wrap.
        float t = (System.nanoTime() % 100_000_000_000L) / 1e9f;
        // Duvarın uçlarına yaklaştıkça boy azalır.
        float ends = Math.min(1f, Math.max(0f, Math.min(pos01, 1f - pos01) / 0.16f));
        float base = height * k * (0.35f + 0.65f * ends);
        int jets = 3;
        for (int i = 0; i < jets; i++) {
            // The three jets sit at −0.22, 0 and +0.22 along the same yaw axis tongueFixed uses
            // for width, so they lie in one plane.
            float off = (i - 1) * 0.22f;
            float n = (float) (0.5 + 0.5 * Math.sin(seed * 3.1 + i * 2.1 + t * 2.4));
            // The middle jet keeps the full base height; the side jets sway between 62% and 82% of
            // it with a per-jet sine phase.
            float h = base * (i == 1 ? 1f : 0.62f + 0.2f * n);
            if (detonating != 0) h *= 1.7f;
            // Boy 0.25'lik adımlara yuvarlanır.
            h = Math.max(0.25f, Math.round(h / 0.25f) * 0.25f);
            // Masking with 7 cycles through the 8 frames of CELL at about 5.5 frames per second,
            // with seed and jet index offsetting the phase.
            int frame = ((int) (t * 5.5f + seed * 3 + i)) & 7;
            class_243 p = at.method_1031(Math.cos(dirYaw) * off, 0.02, -Math.sin(dirYaw) * off);
            FireMeshes.tongueFixed(c, ctx, p, dirYaw, h, 0.75f, frame, 8, 1.0f);
        }
    }

    /** Patlama billboardı (fire_expl, 6 kare); k ilerledikçe büyür. */
    public static void explosion(Ctx ctx, class_243 at, float size, float k) {
        // k = 0.5 gives frame 3; k of 1 or more is clamped to the last frame, 5.
        int frame = Math.min(5, (int) (k * 6f));           // 0..5
        // Size starts at half and reaches full at k ≈ 0.45.
        float grow = 0.5f + 0.5f * Math.min(1f, k * 2.2f); // hızlı büyüme
        class_4588 c = ctx.cut(Tex.EXPL);
        FireMeshes.billboardFrame(c, ctx, at, size * grow, frame, 6);
    }

    /** Zemin halkası (fire_wave, 4 kare); k ilerledikçe genişler. */
    public static void ring(Ctx ctx, class_243 at, float radius, float k) {
        // The frame is k·4 clamped to 3, so k = 0.6 gives frame 2.
        int frame = Math.min(3, (int) (k * 4f));
        class_4588 c = ctx.trans(Tex.WAVE);
        // Lifted 0.06 above at; the diameter is 2·radius·(0.25 + 0.75·√k), e.g. k = 0.25 gives
        // 1.25·radius, so it opens fast early and slows later.
        FireMeshes.groundDecalFrame(c, ctx, at.method_1031(0, 0.06, 0),
                radius * 2f * (0.25f + 0.75f * (float) Math.sqrt(k)), frame, 4);
    }

    public static void render(WorldRenderContext ctx) {
        FireClient client = FireClient.get();
        // Returns before any buffer or matrix work when there is nothing to draw.
        if (client.fx.isEmpty() && client.transients.isEmpty()) return;
        class_4597 consumers = ctx.consumers();
        if (consumers == null) return;
        class_4587 matrices = ctx.matrixStack();
        if (matrices == null) return;

        class_243 cam = ctx.camera().method_19326();
        Quaternionf rot = ctx.camera().method_23767();
        // Rotating unit X and Y by the camera quaternion yields the world-space right and up axes
        // that billboardFrame uses.
        Vector3f r0 = new Vector3f(1, 0, 0).rotate(rot);
        Vector3f u0 = new Vector3f(0, 1, 0).rotate(rot);
        float td = ctx.tickCounter().method_60637(false);

        // The stack entry pushed here is popped at the end; the two calls must stay paired.
        matrices.method_22903();
        Ctx fctx = new Ctx(consumers, matrices.method_23760(), cam,
                new class_243(r0.x, r0.y, r0.z), new class_243(u0.x, u0.y, u0.z), td);
        // Each effect gets its own try/catch so one failing effect does not stop the rest from
        // drawing.
        for (ClientFireFx fx : client.fx.values()) {
            try { fx.render(fctx); }
            catch (Throwable t) {
                if (!warned) { // yalnızca ilk hata loglanır
                    warned = true;
                    DaldelinMagicSkills.LOGGER.warn("[votivefire] fx render: {}", t.toString());
                }
            }
        }
        // Transients are drawn after all fx with the same context and outside the per-effect
        // guard.
        client.renderTransients(fctx);
        matrices.method_22909();
    }
}
