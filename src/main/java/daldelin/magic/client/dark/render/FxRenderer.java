/*
 * Draws every active client effect and then the transient effects into the frame's vertex
 * consumers during world rendering. render returns early when there is nothing to draw or when the
 * context has no consumers or matrix stack. Otherwise it builds one Ctx from the consumers, the
 * current matrix entry, the camera position, the camera's world-space right and up axes and the
 * partial tick, and passes that same Ctx to each effect and then to Transients. Tex holds the
 * texture locations the effects draw with. A failing effect is caught so the others still draw.
 */
package daldelin.magic.client.dark.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.dark.DarkClient;
import daldelin.magic.client.dark.fx.ClientFx;
import daldelin.magic.client.dark.fx.Transients;

/**
 * Dispatcher that renders every {@link ClientFx} followed by the transients.
 */
@Environment(EnvType.CLIENT)
public final class FxRenderer {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private FxRenderer() {}

    /**
     * Set by the first caught effect failure and never cleared, so later failures from any effect
     * are not logged while the class stays loaded.
     */
    private static boolean warned = false;

    @Environment(EnvType.CLIENT)
    public static final class Tex {
        /**
         * Builds a votivemagicskills location under textures/fx; for example "ink_orb" becomes
         * textures/fx/ink_orb.png.
         */
        private static class_2960 fx(String n) {
            return class_2960.method_60655("votivemagicskills", "textures/fx/" + n + ".png");
        }
        public static final class_2960 ORB           = fx("ink_orb");
        public static final class_2960 ORB_GHOST     = fx("ink_orb_ghost");
        public static final class_2960 WHIRL         = fx("ink_whirl");
        public static final class_2960 SHADE         = fx("ink_shade");
        public static final class_2960 RIBBON        = fx("ink_ribbon");
        public static final class_2960 RIBBON_FLY    = fx("ink_ribbon_fly");
        public static final class_2960 RIBBON_GHOST  = fx("ink_ribbon_ghost");
        public static final class_2960 THREAD        = fx("ink_thread");
        public static final class_2960 ARC           = fx("ink_arc");
        public static final class_2960 STAIN         = fx("ink_stain");
        public static final class_2960 STAIN_VEINS   = fx("ink_stain_veins");
        public static final class_2960 STAIN_BOIL    = fx("ink_stain_boil");
        public static final class_2960 STAIN_PACK    = fx("ink_stain_pack");
        public static final class_2960 HOLE          = fx("ink_hole");
        public static final class_2960 IRIS          = fx("ink_iris");
        public static final class_2960 PUPIL         = fx("ink_pupil");
        public static final class_2960 LID           = fx("ink_lid");
        public static final class_2960 WAVE          = fx("ink_wave");
        public static final class_2960 CRACKS        = fx("ink_cracks");
        public static final class_2960 RUNES         = fx("ink_runes");
        public static final class_2960 HALO          = fx("ink_halo");
        public static final class_2960 BEAM          = fx("ink_beam");
        public static final class_2960 HAND          = fx("ink_hand");
        /**
         * The only texture taken from textures/particle rather than textures/fx.
         */
        public static final class_2960 EYE =
                class_2960.method_60655("votivemagicskills", "textures/particle/dark_glow.png");
    }

    /** Shared state handed to every effect's render call. */
    @Environment(EnvType.CLIENT)
    public static final class Ctx {
        public final class_4597 cons;
        /**
         * The matrix entry that is on top right after the push in render; effects hand it to the
         * Meshes helpers to transform vertices.
         */
        public final class_4587.class_4665 e;
        public final class_243 cam;
        public final class_243 camRight;
        public final class_243 camUp;
        /**
         * Partial tick for this frame, used to interpolate between ticks, as GroundGrid.heightAt
         * does.
         */
        public final float td;
        /**
         * Package-private, so effects receive a Ctx only from render.
         */
        Ctx(class_4597 cons, class_4587.class_4665 e, class_243 cam,
            class_243 camRight, class_243 camUp, float td) {
            this.cons = cons; this.e = e; this.cam = cam;
            this.camRight = camRight; this.camUp = camUp; this.td = td;
        }

        /** Cutout buffer for the given texture. */
        public class_4588 cut(class_2960 tex) {
            return cons.getBuffer(class_1921.method_23578(tex));
        }
        /** Translucent buffer for the given texture. */
        public class_4588 trans(class_2960 tex) {
            return cons.getBuffer(class_1921.method_23689(tex));
        }
    }

    public static void render(WorldRenderContext ctx) {
        DarkClient m = DarkClient.get();
        // Returning here skips the push and pop below, so the stack is left untouched when there
        // is nothing to draw.
        if (m.fx.isEmpty() && Transients.isEmpty()) return;
        class_4597 consumers = ctx.consumers();
        if (consumers == null) return;
        class_4587 ms = ctx.matrixStack();
        if (ms == null) return;

        // World-space camera position; geometry is made camera-relative by subtracting it, as
        // GroundGrid.decal does.
        class_243 cam = ctx.camera().method_19326();
        // camera right/up axes in world space, used for billboards
        Quaternionf rot = ctx.camera().method_23767();
        // Rotating the unit X and Y axes by the camera rotation gives the right and up vectors
        // that Meshes.billboard spans; with no rotation they stay (1,0,0) and (0,1,0).
        Vector3f r = new Vector3f(1f, 0f, 0f).rotate(rot);
        Vector3f u = new Vector3f(0f, 1f, 0f).rotate(rot);
        float td = ctx.tickCounter().method_60637(false);

        // Paired with method_22909 at the end. Each effect's failure is caught inside the loop, so
        // one broken effect does not skip the pop.
        ms.method_22903();
        Ctx c = new Ctx(consumers, ms.method_23760(), cam,
                new class_243(r.x, r.y, r.z), new class_243(u.x, u.y, u.z), td);
        // Every effect gets the same Ctx instance and draws in the map's iteration order.
        for (ClientFx f : m.fx.values()) {
            try {
                f.render(c);
            } catch (Throwable t) {
                if (!warned) {
                    warned = true;
                    // Logs only the effect type and the throwable's text, with no stack trace.
                    DaldelinMagicSkills.LOGGER.warn("[votivemagic] fx render {}: {}", f.type(), t.toString());
                }
            }
        }
        // Transients are drawn after all effects, inside the same push/pop and with the same Ctx.
        Transients.render(c);
        ms.method_22909();
    }
}
