package daldelin.magic.client.wings.light;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.DaldelinParticles;
import daldelin.magic.client.mixin.RenderLayerTranslucentInvoker;
import daldelin.magic.client.morph.IrisCompat;
import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.WingsEditor;
import daldelin.magic.client.wings.WingsState;

/**
 * Light wings: a skinned mesh posed from the rig every frame, seated on the player's back,
 * pushed out of the body parts, plus a crown halo behind the head and spark particles.
 */
@Environment(EnvType.CLIENT)
public final class LightWingsRenderer {

    private static final float ATTACH_Y = 24.0F;
    private static final float ATTACH_Z = 3.0F;

    private static final float SHIMMER = 0.3F;
    private static final float SHIMMER_HZ = 0.45F;
    private static final float GLOW_BASE = 0.5F;

    /** Width of the growth band passed to the rig's visibility front. */
    static final float GROW_BAND = 0.22F;

    // crown halo: a ring disc behind the head
    private static final float HALO_FROM = 0.40F;
    private static final float HALO_UP = 5.0F;
    private static final float HALO_BACK = 4.6F;
    private static final float HALO_R = 12.0F;
    private static final float HALO_BAND = 0.30F;
    private static final int HALO_RINGS = 10;
    private static final int HALO_SEG = 40;

    /** Sparks spawned when the wings finish growing. */
    private static final int BURST = 46;

    /**
     * This is the packed full-bright lightmap value, so unlit layers ignore world light.
     */
    static final int LIGHT = 0x00F000F0;

    private static final class_2960 TEX_BODY = DaldelinMagicSkills.id("textures/wings_light/body.png");
    private static final class_2960 TEX_GLOW = DaldelinMagicSkills.id("textures/wings_light/glow.png");
    private static final class_2960 TEX_HALO_BODY = DaldelinMagicSkills.id("textures/wings_light/halo_body.png");
    private static final class_2960 TEX_HALO_GLOW = DaldelinMagicSkills.id("textures/wings_light/halo_glow.png");

    static final class_1921 BODY = light("votivemagic_light_wings_body", TEX_BODY, class_4668.field_21370);
    static final class_1921 GLOW = light("votivemagic_light_wings_glow", TEX_GLOW, class_4668.field_21366);
    static final class_1921 HALO_BODY = light("votivemagic_light_halo_body", TEX_HALO_BODY, class_4668.field_21370);
    static final class_1921 HALO_GLOW = light("votivemagic_light_halo_glow", TEX_HALO_GLOW, class_4668.field_21366);

    // --- lit look: lightmap and overlay enabled ---
    static final class_1921 BODY_LIT = lit("votivemagic_light_wings_body_lit", TEX_BODY);
    static final class_1921 HALO_BODY_LIT = lit("votivemagic_light_halo_body_lit", TEX_HALO_BODY);

    // --- beam look: entity vertex format, translucent blend ---
    static final class_1921 BODY_BEAM = beam("votivemagic_light_wings_body_beam", TEX_BODY);
    static final class_1921 HALO_BODY_BEAM = beam("votivemagic_light_halo_body_beam", TEX_HALO_BODY);

    /** Unculled, depth-tested, full-mask layer with the given transparency. */
    private static class_1921 light(String name, class_2960 tex, class_4668.class_4685 transparency) {
        return RenderLayerTranslucentInvoker.votivemagic$of7(name,
                class_290.field_1580,
                class_293.class_5596.field_27382,
                1536,
                false,
                true,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29414)
                        .method_34577(new class_4668.class_4683(tex, false, false))
                        .method_23615(transparency)
                        .method_23603(class_4668.field_21345)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
    }

    private static class_1921 beam(String name, class_2960 tex) {
        return RenderLayerTranslucentInvoker.votivemagic$of7(name,
                class_290.field_1590,
                class_293.class_5596.field_27382,
                1536,
                false,
                true,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29409)
                        .method_34577(new class_4668.class_4683(tex, false, false))
                        .method_23615(class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
    }

    private static class_1921 lit(String name, class_2960 tex) {
        return RenderLayerTranslucentInvoker.votivemagic$of7(name,
                class_290.field_1580,
                class_293.class_5596.field_27382,
                1536,
                false,
                true,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29407)
                        .method_34577(new class_4668.class_4683(tex, false, false))
                        .method_23615(class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23608(class_4668.field_21383)
                        .method_23611(class_4668.field_21385)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
    }

    // --- body part colliders: each model part's box, expressed in wing space ---

    @Environment(EnvType.CLIENT)
    private static final class Part {
        /** Wing space → part-local space. */
        final Matrix4f toLocal = new Matrix4f();
        /** Wing-space +Z expressed in part-local space: the push-out direction. */
        final Vector3f dir = new Vector3f();
        /** Part box in model units, padded. */
        float x0, x1, y0, y1, z0, z1;
        /** Box centre in wing space, and its bounding-sphere radius² for early rejection. */
        final Vector3f center = new Vector3f();
        float r2;
    }

    private static Matrix4f[] world = new Matrix4f[0];
    private static Matrix4f[] skinM = new Matrix4f[0];

    // --- per-frame buffers: aliases of the rig's scratch arrays ---
    static float[] pos = new float[0];
    static float[] vis = new float[0];
    static float[] flash = new float[0];

    private static final Matrix4f SEAT = new Matrix4f();
    private static final Part[] PARTS = {new Part(), new Part(), new Part(), new Part(), new Part()};

    /** Dev probe: index into {@link #VARIANTS} while shaders are active in-world; 0 is off. */
    static int testVariant;

    /** One entry per probe variant: {look ordinal, bodyK, glowK}. Index 0 is off. */
    static final float[][] VARIANTS = {
            {-1, 1, 1},
            { 0, 1, 1},
            { 1, 1, 1},
            { 2, 1, 1},
            { 2, 0.60F, 0.5F},
            { 2, 0.60F, 0.0F},
            { 2, 0.80F, 0.5F},
            { 2, 0.45F, 0.3F},
            { 2, 0.45F, 0.5F},
    };

    // --- colour multipliers for the body and glow layers ---
    private static float bodyK = 1.0F;
    private static float glowK = 1.0F;

    /** Per-player spark state: {@code [0]} accumulator, {@code [1]} last clock (s),
     *  {@code [2]} extent last frame (burst edge). Cleared by {@link #forget}. */
    private static final Map<UUID, float[]> SPARK_DEBT = new ConcurrentHashMap<>();

    private LightWingsRenderer() {
    }

    // --- vertex sinks: straight to the consumer, or into a deferred buffer ---

    @Environment(EnvType.CLIENT)
    private interface Sink {
        void vertex(float x, float y, float z, float r, float g, float b, float a,
                    float u, float v, float nx, float ny, float nz);
    }

    private static Sink direct(class_4588 vc, class_4587.class_4665 entry) {
        return (x, y, z, r, g, b, a, u, v, nx, ny, nz) -> vc.method_56824(entry, x, y, z)
                .method_22915(r, g, b, a)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(LIGHT)
                .method_60831(entry, nx, ny, nz);
    }

    private static Sink deferred(Deferred.Buf buf, class_4587.class_4665 entry) {
        Matrix4f p = new Matrix4f(entry.method_23761());
        Matrix3f m = new Matrix3f(entry.method_23762());
        Vector3f pt = new Vector3f();
        Vector3f nt = new Vector3f();
        return (x, y, z, r, g, b, a, u, v, nx, ny, nz) -> {
            // The deferred buffer stores final positions and normals, so both are transformed here
            // with copies of the entry's matrices.
            p.transformPosition(x, y, z, pt);
            m.transform(nx, ny, nz, nt);
            buf.add(pt.x, pt.y, pt.z, r, g, b, a, u, v, nt.x, nt.y, nt.z);
        };
    }

    private static Sink sink(class_4597 vcp, class_1921 layer, class_4587.class_4665 entry) {
        Deferred.Buf buf = Deferred.buffer(layer);
        // When the deferred pipeline hands out a buffer for this layer, vertices go there.
        // Otherwise they go straight to the consumer.
        return buf != null ? deferred(buf, entry) : direct(vcp.getBuffer(layer), entry);
    }

    // --- render ---

    public static void render(class_4587 matrices, class_4597 vcp,
                              class_742 player,
                              class_591<class_742> model, float tickDelta) {
        LightRig rig = LightWings.rig();
        if (rig == null) return;
        // Nothing is drawn into the shadow pass.
        if (IrisCompat.renderingShadowPass()) return;

        UUID id = player.method_5667();
        float e = WingsState.extent(id, tickDelta);

        double t = WolfAnimatable.clientTick() + tickDelta;
        String state = LightWings.state(player);

        place(rig, id, state, t, model);

        boolean growing = e < 1.0F;
        float front = grow(rig, e);

        float seconds = (float) (t / 20.0);
        // brightness oscillates between 0.7 and 1.0
        float shim = 1.0F - SHIMMER + SHIMMER * (0.5F + 0.5F * (float) Math.sin(seconds * SHIMMER_HZ * Math.PI * 2.0));

        // look selection: the deferred default, overridden by the dev probe under shaders
        LightLook look = Deferred.look();
        glowK = 1.0F;
        bodyK = 1.0F;
        // The probe applies only in-world with shaders active. Otherwise the deferred default look
        // and unit multipliers stand.
        if (testVariant > 0 && Deferred.inWorld() && IrisCompat.shadersActive()) {
            float[] v = VARIANTS[testVariant];
            // Variant 0 holds look ordinal -1 and is never indexed here, because testVariant must
            // be above 0.
            look = LightLook.values()[(int) v[0]];
            bodyK = v[1];
            glowK = v[2];
        }
        Deferred.use(look);

        class_1921 body = look == LightLook.LIT ? BODY_LIT
                : look == LightLook.BEAM ? BODY_BEAM : BODY;
        class_1921 haloBody = look == LightLook.LIT ? HALO_BODY_LIT
                : look == LightLook.BEAM ? HALO_BODY_BEAM : HALO_BODY;

        matrices.method_22903();
        try {
            model.field_3391.method_22703(matrices);
            matrices.method_46416(0.0F, 1.5F, 0.0F);
            // This switches to pixel units with x and y flipped. The same transform is rebuilt in
            // bodyParts so colliders share wing space.
            matrices.method_22905(-0.0625F, -0.0625F, 0.0625F);
            class_4587.class_4665 entry = matrices.method_23760();

            emit(sink(vcp, body, entry), rig, false, shim);
            // glowK of 0 drops the glow pass entirely, rather than drawing it black.
            if (glowK > 0.0F)
                emit(sink(vcp, GLOW, entry), rig, true, shim);
            sparks(player, entry, rig, e, growing, front);
        } finally {
            matrices.method_22909();
        }

        // The halo is drawn after the pop, so it hangs from the head transform instead of the
        // body.
        renderHalo(matrices, vcp, model, e, seconds, haloBody);
    }

    // --- placement: pose, morph, grow, seat and collide the mesh ---

    static void place(LightRig rig, UUID id, String state, double now,
                      class_591<class_742> model) {
        place(rig, id, state, now, model, 0.0F);
    }

    static void place(LightRig rig, UUID id, String state, double now,
                      class_591<class_742> model, float morphAmount) {
        place(rig, id, state, now, model, morphAmount, 1.0F);
    }

    static void place(LightRig rig, UUID id, String state, double now,
                      class_591<class_742> model, float morphAmount, float grow) {
        place(rig, id, state, now, model, morphAmount, grow, null);
    }

    /** Full placement; {@code seatOverride}, when given, replaces the rig's seat dials. */
    static void place(LightRig rig, UUID id, String state, double now,
                      class_591<class_742> model, float morphAmount,
                      float grow, float[] seatOverride) {
        int nb = rig.boneNames.length;
        int nv = rig.vertCount;
        // The matrix arrays are reallocated only when the bone count changes. Otherwise they are
        // reused from frame to frame.
        if (world.length != nb) {
            world = new Matrix4f[nb];
            skinM = new Matrix4f[nb];
        }
        // These point at the rig's own scratch arrays, so emit, vertex and sparks read whatever
        // this placement last wrote.
        pos = rig.scratchPos; vis = rig.scratchVis; flash = rig.scratchFlash;

        float[] pose = LightWings.pose(rig, id, state, now);
        rig.skinMatrices(pose, world, skinM);
        rig.skinSurface(skinM, pos);

        // Morph blend: move each deformed vertex toward its morph target along an arc about
        // the wing's morph root, weighted by morphAmount.
        if (morphAmount > 0.0F && rig.morph != null) {
            Vector3f m = new Vector3f(), o = new Vector3f(), a = new Vector3f(), b = new Vector3f();
            int half = nv / 2;
            Vector3f[] roots = new Vector3f[2];
            for (int side = 0; side < 2; side++) {
                float rx = side == 0 ? rig.morphRoot[0] : -rig.morphRoot[0];
                roots[side] = skinM[rig.morphBone[side]]
                        .transformPosition(rx, rig.morphRoot[1], rig.morphRoot[2], new Vector3f());
            }
            // arc() runs from a (the morph target) toward b (the skinned position), so morphAmount = 1
            // gives the target and morphAmount = 0 leaves the skinned position unchanged.
            final float t = 1.0F - morphAmount;
            for (int k : rig.deformVertices) {
                // The first half of the vertices belongs to side 0, whose root uses +x. The second
                // half uses the mirrored root at -x. Both morph and grow depend on this split.
                int side = k < half ? 0 : 1;
                skinM[rig.morphBone[side]].transformPosition(rig.morph[3 * k], rig.morph[3 * k + 1], rig.morph[3 * k + 2], m);
                o.set(roots[side]);
                a.set(m).sub(o);
                b.set(pos[3 * k], pos[3 * k + 1], pos[3 * k + 2]).sub(o);
                arc(a, b, t, m);
                pos[3 * k]     = o.x + m.x;
                pos[3 * k + 1] = o.y + m.y;
                pos[3 * k + 2] = o.z + m.z;
            }
        }

        // While growing, scale each wing about its grow root, from 0.3 up to full size.
        if (grow < 1.0F) {
            float g = 1.0F - grow;
            // g = 1 - grow, and the scale factor eases out cubically from 0.30 to 1. For example,
            // grow = 0 gives 0.30, grow = 0.5 gives 0.30 + 0.70 * 0.875 = 0.9125, and grow = 1
            // never reaches this block.
            float growScale = 0.30F + 0.70F * (1.0F - g * g * g);
            int half = nv / 2;
            Vector3f[] roots = new Vector3f[2];
            for (int side = 0; side < 2; side++) {
                float rx = side == 0 ? rig.growRoot[0] : -rig.growRoot[0];
                roots[side] = skinM[rig.growBone[side]].transformPosition(rx, rig.growRoot[1], rig.growRoot[2], new Vector3f());
            }
            for (int k : rig.deformVertices) {
                Vector3f r = roots[k < half ? 0 : 1];
                pos[3 * k]     = r.x + (pos[3 * k]     - r.x) * growScale;
                pos[3 * k + 1] = r.y + (pos[3 * k + 1] - r.y) * growScale;
                pos[3 * k + 2] = r.z + (pos[3 * k + 2] - r.z) * growScale;
            }
        }

        float[] placement = seatOverride != null ? seatOverride : rig.seat != null
                ? rig.seat : LightWings.seat();
        seat(state, placement);

        var attachment = rig.attachment;
        float attachShift = attachment != null ? attachment.shift(morphAmount) : 0.0F;
        // Without an attachment, the back plane defaults to 2.3 pixels.
        float back = attachment != null ? attachment.back : 2.3F;

        bodyParts(model);

        Vector3f p = new Vector3f();

        // Canonical vertices are seated, pushed out of the body and pinned; duplicates copy
        // their canonical vertex.
        int[] canon = rig.canon;
        for (int k : rig.deformVertices) {
            int c = canon[k];
            // A duplicate copies whatever its canonical vertex holds at this moment, so the
            // canonical index must come earlier in deformVertices for the duplicate to get the
            // seated, pushed-out position.
            if (c != k) { pos[3 * k] = pos[3 * c]; pos[3 * k + 1] = pos[3 * c + 1]; pos[3 * k + 2] = pos[3 * c + 2]; continue; }
            SEAT.transformPosition(pos[3 * k], pos[3 * k + 1], pos[3 * k + 2], p);
            p.z += attachShift;
            pushOut(p, back);
            if (attachment != null) {
                float sourceZ = rig.bind[3 * k + 2];
                if (rig.morph != null) sourceZ += (rig.morph[3 * k + 2] - sourceZ) * morphAmount;
                // The source z follows the morph by morphAmount, so pinning uses the same blend as the
                // morphed shape.
                attachment.pin(p, rig.rootDist[k], sourceZ, morphAmount, placement[1]);
            }
            pos[3 * k] = p.x; pos[3 * k + 1] = p.y; pos[3 * k + 2] = p.z;
        }
        rig.attachWalls(pos);
    }

    /** Interpolates direction along the arc from {@code a} to {@code b} and length linearly;
     *  falls back to a plain lerp when either vector is near zero. */
    private static void arc(Vector3f a, Vector3f b, float t, Vector3f out) {
        float la = a.length(), lb = b.length();
        // A zero-length vector has no direction to slerp, so a straight lerp is used instead.
        if (la < 1.0e-6F || lb < 1.0e-6F) { out.set(a).lerp(b, t); return; }
        float c = Math.max(-1.0F, Math.min(1.0F, a.dot(b) / (la * lb)));
        float th = (float) Math.acos(c);
        float w0, w1;
        // Near-parallel vectors would divide by sin(th) ≈ 0, so linear weights are used there.
        if (th < 1.0e-3F) {
            w0 = 1.0F - t;
            w1 = t;
        } else {
            float s = (float) Math.sin(th);
            w0 = (float) Math.sin((1.0F - t) * th) / s;
            w1 = (float) Math.sin(t * th) / s;
        }
        float len = la + (lb - la) * t;
        out.set(a.x / la * w0 + b.x / lb * w1,
                a.y / la * w0 + b.y / lb * w1,
                a.z / la * w0 + b.z / lb * w1);
        float l = out.length();
        // Slerp weights give a unit-ish direction, which is then rescaled to the linearly
        // interpolated length. For example, la = 2 and lb = 4 at t = 0.5 give length 3.
        if (l > 1.0e-6F) out.mul(len / l);
    }

    /** Updates the rig's per-vertex visibility for extent {@code e} and returns the growth front. */
    static float grow(LightRig rig, float e) { return grow(rig, e, 0.0F); }

    static float grow(LightRig rig, float e, float ragged) {
        return rig.growVisibility(e, GROW_BAND, ragged);
    }

    // --- seat: dials s[0] (y), s[1] (scale), s[2] (z), plus the editor's offset and pivot ops ---

    private static void seat(String state, float[] s) {
        class_4587 ms = new class_4587();
        WingsEditor.applyOffset(ms, state);
        // Dials are in pixels and are divided by 16 into block units. s[1] is applied later as a
        // uniform scale.
        ms.method_46416(0.0F, s[0] / 16.0F, s[2] / 16.0F);
        // scale and pivot about the point (0, 1.5, 0.1875)
        ms.method_46416(0.0F, 1.5F, 0.1875F);
        ms.method_22905(s[1], s[1], s[1]);
        WingsEditor.applyPivotOps(ms, state);
        ms.method_46416(0.0F, -1.5F, -0.1875F);

        // The stack works in block units (dials divided by 16), but wing positions are in pixels.
        // Scaling by 16 on the outside and by 1/16 on the inside makes SEAT act on pixel
        // coordinates; for example, s[0] = 8 moves the wing by 8 pixels.
        SEAT.identity().scale(16.0F).mul(ms.method_23760().method_23761()).scale(1.0F / 16.0F);
    }

    // --- body colliders: the model's posed part boxes in wing space ---

    private static void bodyParts(class_591<class_742> model) {
        Matrix4f body = partMatrix(model.field_3391);
        Matrix4f wingToModel = new Matrix4f(body)
                .translate(0.0F, 1.5F, 0.0F)
                .scale(-0.0625F, -0.0625F, 0.0625F);

        // head, arm and leg boxes in model pixels
        setPart(PARTS[0], model.field_3398, wingToModel, -4.0F, 4.0F, -8.0F, 0.0F, -4.0F, 4.0F); // head
        setPart(PARTS[1], model.field_3401, wingToModel, -3.0F, 1.0F, -2.0F, 10.0F, -2.0F, 2.0F); // right arm
        setPart(PARTS[2], model.field_27433, wingToModel, -1.0F, 3.0F, -2.0F, 10.0F, -2.0F, 2.0F); // left arm
        setPart(PARTS[3], model.field_3392, wingToModel, -2.0F, 2.0F, 0.0F, 12.0F, -2.0F, 2.0F); // right leg
        setPart(PARTS[4], model.field_3397, wingToModel, -2.0F, 2.0F, 0.0F, 12.0F, -2.0F, 2.0F); // left leg
    }

    private static void setPart(Part part, class_630 mp, Matrix4f wingToModel,
                                float x0, float x1, float y0, float y1, float z0, float z1) {
        Matrix4f world = partMatrix(mp);
        // invert() works in place on the fresh matrix from partMatrix, which is why no copy is
        // needed.
        Matrix4f local = world.invert();
        part.toLocal.set(local).mul(wingToModel);
        // Wing +Z carried into part space. Travel along it maps back to a pure +Z move in wing
        // space, which is why pushOut changes only p.z.
        part.toLocal.transformDirection(0.0F, 0.0F, 1.0F, part.dir);

        // pixels to model units, padded slightly
        float pad = 0.01875F;
        // The padding 0.01875 equals 0.3 pixels. It keeps vertices that rest exactly on a part's
        // surface outside that part.
        part.x0 = x0 / 16.0F - pad; part.x1 = x1 / 16.0F + pad;
        part.y0 = y0 / 16.0F - pad; part.y1 = y1 / 16.0F + pad;
        part.z0 = z0 / 16.0F - pad; part.z1 = z1 / 16.0F + pad;

        // box centre back in wing space and a bounding sphere for early rejection
        Matrix4f back = new Matrix4f(part.toLocal).invert();
        back.transformPosition((part.x0 + part.x1) * 0.5F, (part.y0 + part.y1) * 0.5F, (part.z0 + part.z1) * 0.5F, part.center);
        // The sphere radius is taken from the pixel half-extents plus 0.5, in wing (pixel) units.
        // For example, the head's 4/4/4 half-extents give r2 = 3 * 4.5² = 60.75.
        float hx = (x1 - x0) * 0.5F + 0.5F, hy = (y1 - y0) * 0.5F + 0.5F, hz = (z1 - z0) * 0.5F + 0.5F;
        part.r2 = hx * hx + hy * hy + hz * hz;
    }

    /** Applies the part's transform onto an identity stack and returns it as one matrix. */
    private static Matrix4f partMatrix(class_630 part) {
        class_4587 ms = new class_4587();
        part.method_22703(ms);
        return new Matrix4f(ms.method_23760().method_23761());
    }

    // --- push a vertex out behind the torso and out of any part box it is inside, along +Z ---

    private static void pushOut(Vector3f p, float back) {
        float ax = Math.abs(p.x);
        // This is the torso slab behind the body. Any vertex with |x| < 4.3 and -1 < y < 24 whose
        // z lies between -2.3 and back is snapped onto the back plane.
        if (p.z > -2.3F && p.z < back && ax < 4.3F && p.y > -1.0F && p.y < 24.0F) p.z = back;

        Vector3f l = new Vector3f();
        for (Part part : PARTS) {
            if (p.distanceSquared(part.center) > part.r2) continue;
            part.toLocal.transformPosition(p, l);
            // The bounds are strict, so points exactly on a face count as outside and are not
            // moved.
            if (l.x <= part.x0 || l.x >= part.x1 || l.y <= part.y0 || l.y >= part.y1 || l.z <= part.z0 || l.z >= part.z1) continue;

            float t = Float.MAX_VALUE;
            t = exit(t, l.x, part.dir.x, part.x0, part.x1);
            t = exit(t, l.y, part.dir.y, part.y0, part.y1);
            t = exit(t, l.z, part.dir.z, part.z0, part.z1);
            // If no axis gives a positive exit, the vertex stays where it is. A vertex can be
            // pushed again by a later part, since parts are tested in order.
            if (t < Float.MAX_VALUE) p.z += t;
        }
    }

    /** Smallest positive travel along direction {@code d} from {@code v} to leave [lo, hi]
     *  on one axis; keeps {@code best} if it is smaller. */
    private static float exit(float best, float v, float d, float lo, float hi) {
        // Travel parallel to this axis never leaves its slab, so the axis places no limit.
        if (Math.abs(d) < 1.0e-6F) return best;
        // Only the face ahead in the direction of travel is considered. A negative t means that
        // face is behind.
        float t = ((d > 0 ? hi : lo) - v) / d;
        return t > 0 && t < best ? t : best;
    }

    // --- geometry ---

    private static void emit(Sink out, LightRig rig, boolean glow, float shim) {
        int[] q = rig.quads;
        Vector3f a = new Vector3f(), b = new Vector3f(), n = new Vector3f();
        for (int i = 0; i < q.length; i += 4) {
            int i0 = q[i], i1 = q[i + 1], i2 = q[i + 2], i3 = q[i + 3];
            // skip quads that are neither visible nor flashing
            if (vis[i0] + vis[i1] + vis[i2] + vis[i3] <= 0.0F && flash[i0] + flash[i1] + flash[i2] + flash[i3] <= 0.01F) continue;
            // The normal comes from the cross product of the two diagonals, which stays stable for
            // non-planar quads. A degenerate quad falls back to +Z.
            a.set(pos[3 * i2] - pos[3 * i0], pos[3 * i2 + 1] - pos[3 * i0 + 1], pos[3 * i2 + 2] - pos[3 * i0 + 2]);
            b.set(pos[3 * i3] - pos[3 * i1], pos[3 * i3 + 1] - pos[3 * i1 + 1], pos[3 * i3 + 2] - pos[3 * i1 + 2]);
            a.cross(b, n);
            if (n.lengthSquared() < 1.0e-12F) n.set(0.0F, 0.0F, 1.0F);
            else n.normalize();
            vertex(out, rig, i0, n, glow, shim);
            vertex(out, rig, i1, n, glow, shim);
            vertex(out, rig, i2, n, glow, shim);
            vertex(out, rig, i3, n, glow, shim);
        }
    }

    private static void vertex(Sink out, LightRig rig, int k, Vector3f n, boolean glow, float shim) {
        float r, g, bl, al;
        if (!glow) {
            // body: grey shimmer colour, visibility as alpha
            float f = shim * bodyK;
            r = f; g = f; bl = f; al = vis[k];
        } else {
            // glow: shimmer scaled by visibility plus a warm flash tint
            float base = GLOW_BASE * shim * vis[k];
            r = Math.min(1.0F, base + flash[k] * 0.5F) * glowK;
            g = Math.min(1.0F, base + flash[k] * 0.42F) * glowK;
            bl = Math.min(1.0F, base + flash[k] * 0.27F) * glowK;
            al = 1.0F;
        }
        out.vertex(pos[3 * k], pos[3 * k + 1], pos[3 * k + 2], r, g, bl, al,
                rig.uv[2 * k], rig.uv[2 * k + 1], n.x, n.y, n.z);
    }

    // --- crown halo: fades in once the extent passes HALO_FROM, then breathes slowly ---

    private static void renderHalo(class_4587 matrices, class_4597 vcp,
                                   class_591<class_742> model,
                                   float e, float seconds, class_1921 haloBody) {
        // The halo is 0 up to e = 0.4 and reaches 1 at e = 1. For example, e = 0.7 gives h = 0.5.
        float h = clamp01((e - HALO_FROM) / 0.6F);
        if (h <= 0.0F) return;
        float glow = 0.85F + 0.15F * (float) Math.sin(seconds * Math.PI * 2.0 / 3.5);

        // attached to the head so it turns with it
        matrices.method_22903();
        try {
            model.field_3398.method_22703(matrices);
            matrices.method_22905(-0.0625F, -0.0625F, 0.0625F);
            matrices.method_46416(0.0F, HALO_UP, HALO_BACK);
            class_4587.class_4665 entry = matrices.method_23760();

            rings(sink(vcp, haloBody, entry), h, glow, false);
            if (glowK > 0.0F)
                rings(sink(vcp, HALO_GLOW, entry), h, glow * glowK, true);
        } finally {
            matrices.method_22909();
        }
    }

    private static void rings(Sink out, float h, float glow, boolean additive) {
        for (int i = 0; i < HALO_RINGS; i++) {
            for (int j = 0; j < HALO_SEG; j++) {
                haloPoint(out, i, j, h, glow, additive);
                haloPoint(out, i + 1, j, h, glow, additive);
                haloPoint(out, i + 1, j + 1, h, glow, additive);
                haloPoint(out, i, j + 1, h, glow, additive);
            }
        }
    }

    private static void haloPoint(Sink out, int ring, int seg, float h, float glow, boolean additive) {
        float r = ring / (float) HALO_RINGS;
        // 40 segments of 9° each. x is -sin so that the winding matches the mirrored -x scale
        // applied to the stack.
        double a = seg * Math.PI * 2.0 / HALO_SEG;
        float x = (float) (-Math.sin(a) * r * HALO_R);
        float y = (float) (Math.cos(a) * r * HALO_R);
        float v = 1.0F;
        // At full extent (h = 1) every ring is fully shown with no flare.
        float fl = 0.0F;
        if (h < 1.0F) {
            // expanding front: inner rings appear first, with a flare at the front edge
            float front = h * (1.0F + HALO_BAND);
            v = clamp01((front - r) / HALO_BAND);
            // Smoothstep, so the fade has zero slope at both ends.
            v = v * v * (3.0F - 2.0F * v);
            // This is a Gaussian flare centred on the middle of the band, with a width scale of
            // 0.3 * 0.35 = 0.105 in ring radius.
            float d = (r - (front - HALO_BAND * 0.5F)) / (HALO_BAND * 0.35F);
            fl = (float) Math.exp(-d * d);
        }
        // planar texture mapping across the disc
        float u = 0.5F + x / (HALO_R * 2.0F);
        float w = 0.5F - y / (HALO_R * 2.0F);
        if (!additive) {
            // Body layer: a flat grey bodyK colour, with the growth fade carried in alpha.
            out.vertex(x, y, 0.0F, bodyK, bodyK, bodyK, v, u, w, 0.0F, 0.0F, 1.0F);
        } else {
            // The flare is tinted warm, with red above green above blue, and added on top of the
            // breathing glow.
            float r2 = 0.90F;
            float g2 = 0.80F;
            float b = 0.55F;
            out.vertex(x, y, 0.0F, Math.min(1.0F, glow * v + fl * r2), Math.min(1.0F, glow * v + fl * g2),
                    Math.min(1.0F, glow * v + fl * b), 1.0F, u, w, 0.0F, 0.0F, 1.0F);
        }
    }

    // --- sparks: a trickle along the growth front while growing, sparse drift otherwise,
    //     and a burst when the wings reach full extent ---

    private static void sparks(class_742 player, class_4587.class_4665 entry, LightRig rig,
                               float e, boolean growing, float front) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1773 == null) return;

        // A new entry starts with the clock at now, so the first dt is 0. It also starts at extent
        // 1, so a player first seen at full extent does not burst.
        float[] debt = SPARK_DEBT.computeIfAbsent(player.method_5667(),
                _k -> new float[]{0, System.nanoTime() / 1e9F, 1.0F});
        float t = System.nanoTime() / 1e9F;
        // dt is clamped to [0, 0.25] s, so after a pause at most 0.25 * 70 = 17.5 sparks are owed.
        float dt = Math.max(0.0F, Math.min(0.25F, t - debt[1]));
        debt[1] = t;

        // The burst fires only on the frame the extent crosses 0.97 upward.
        boolean burst = debt[2] < 0.97F && e >= 0.97F; // full-extent edge
        // The extent is recorded before the e <= 0 return, so retracting fully and growing again
        // still produces an edge.
        debt[2] = e;
        if (e <= 0.0F) return;
        if (burst) burst(player, entry, rig, mc);

        // sparks per second
        float rate = growing ? 70.0F : (player.method_24828() ? 8.0F : 16.0F);
        debt[0] += dt * rate;
        // The fractional remainder carries over. For example, 8/s at 60 fps adds 0.133 per frame,
        // giving one spark about every 7–8 frames.
        int want = (int) debt[0];
        if (want <= 0) return;
        debt[0] -= want;

        class_243 cam = mc.field_1773.method_19418().method_19326();
        Matrix4f m = entry.method_23761();
        Vector3f w = new Vector3f();
        Random rnd = ThreadLocalRandom.current();
        float fc = front - GROW_BAND / 2.0F;
        int made = 0;
        // Tries are capped at 40 per wanted spark, so when few vertices qualify the loop ends with
        // fewer sparks.
        for (int tries = 0; made < want && tries < want * 40; tries++) {
            int k = rnd.nextInt(rig.vertCount);
            // growing: vertices near the front; otherwise: vertices not fully visible
            if (growing ? Math.abs(rig.rootDist[k] - fc) > 0.05F : vis[k] < 1.0F) continue;
            w.set(pos[3 * k], pos[3 * k + 1], pos[3 * k + 2]);
            m.transformPosition(w);
            // 9.0 is a squared distance, so the limit is 3 blocks from the player.
            if (player.method_5649(cam.field_1352 + w.x, cam.field_1351 + w.y, cam.field_1350 + w.z) > 9.0) return;

            double vx = (rnd.nextDouble() - 0.5) * (growing ? 0.012 : 0.004);
            double vy = growing ? 0.002 + rnd.nextDouble() * 0.008
                    : -0.003 - rnd.nextDouble() * 0.004;
            double vz = (rnd.nextDouble() - 0.5) * (growing ? 0.012 : 0.004);
            mc.field_1687.method_8406(DaldelinParticles.LIGHT_SPARK, cam.field_1352 + w.x, cam.field_1351 + w.y, cam.field_1350 + w.z, vx, vy, vz);
            made++;
        }
    }

    /** Burst of sparks from the outer wing, flying outward from the player's chest. */
    private static void burst(class_742 player, class_4587.class_4665 entry, LightRig rig, class_310 mc) {
        class_243 cam = mc.field_1773.method_19418().method_19326();
        Matrix4f m = entry.method_23761();
        Vector3f w = new Vector3f();
        Random rnd = ThreadLocalRandom.current();
        double cx = player.method_23317(), cy = player.method_23318() + 1.2, cz = player.method_23321();
        int made = 0;
        for (int tries = 0; made < BURST && tries < BURST * 60; tries++) {
            int k = rnd.nextInt(rig.vertCount);
            // Only vertices at rootDist 0.25 or more emit burst sparks.
            if (rig.rootDist[k] < 0.25F) continue;
            w.set(pos[3 * k], pos[3 * k + 1], pos[3 * k + 2]);
            m.transformPosition(w);
            double x = cam.field_1352 + w.x, y = cam.field_1351 + w.y, z = cam.field_1350 + w.z;
            if (player.method_5649(x, y, z) > 9.0) return;
            double dx = x - cx, dy = y - cy, dz = z - cz;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 1.0e-4) continue;
            // Speed is 0.35–0.7 per second, divided by 20 to give per-tick velocity, plus a small
            // upward bias.
            double sp = (0.35 + rnd.nextDouble() * 0.35) / 20.0;
            mc.field_1687.method_8406(DaldelinParticles.LIGHT_SPARK, x, y, z,
                    dx / len * sp, dy / len * sp + 0.004, dz / len * sp);
            made++;
        }
    }

    /** Drops a player's spark state. */
    public static void forget(UUID id) { if (id != null) SPARK_DEBT.remove(id); }

    static float clamp01(float v) { return v < 0.0F ? 0.0F : Math.min(1.0F, v); }
}
