/*
 * Draws a player's dark wings from a flying rig and an optional folded resting rig, attached to
 * the body bone of the player model. A per-player rest weight eases toward 1 while the animation
 * state is folded or grow, and toward 0 otherwise. From that weight come a morph amount that bends
 * the fly rig toward the rest seat, a fade-in of the rest texture over the morphing fly mesh, and
 * an alpha crossfade between the two rigs. Each rig is posed by LightWingsRenderer.place and grow,
 * which fill the shared pos and vis arrays that emit and smoke read, so a rig must be drawn right
 * after it is placed. forget removes the per-player particle and weight state.
 */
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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.DaldelinParticles;
import daldelin.magic.client.morph.IrisCompat;
import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.WingsState;

/**
 * Dark wings: positions the fly and resting rigs through {@link LightWingsRenderer#place},
 * crossfades between the two with separate draws, and emits smoke and shard particles along the
 * grow front.
 */
@Environment(EnvType.CLIENT)
public final class DarkWingsRenderer
{
    private static final class_2960 TEX_BODY =
            DaldelinMagicSkills.id("textures/wings_dark/body.png");
    // Texture of the folded resting form.
    private static final class_2960 TEX_REST =
            DaldelinMagicSkills.id("textures/wings_dark/rest_body.png");
    // Raggedness passed to the shared grow front.
    private static final float RAGGED = 0.16f;
    // Body↔resting crossfade duration in ticks.
    private static final float SWAP_TICKS = 20f;
    // Resting seat used when the rest rig has no attachment of its own.
    private static final float[] REST_SEAT = {3.4f, 0.95f, -0.6f};
    // Particles in a full-extent burst.
    private static final int BURST = 28;

    // Per-player particle emission state driven by the measured wing extent.
    @Environment(EnvType.CLIENT)
    private static final class SmokeState
    {
        /**
         * Fractional particles owed to the steady band, carried across frames so short frames
         * still reach the fixed rate.
         */
        float debt;
        /**
         * Starts at 1 so the first call for a player cannot fire a burst, which needs a previous
         * extent below 0.97.
         */
        float extent = 1f;
        long time = System.nanoTime();
    }
    private static final Map<UUID, SmokeState> SMOKE_DEBT =
            new ConcurrentHashMap<>();

    // Per-player body↔resting crossfade weight.
    @Environment(EnvType.CLIENT)
    private static final class RestState { float weight; long time; RestState(float w, long t) { weight = w; time = t; } }
    private static final Map<UUID, RestState> REST_W =
            new ConcurrentHashMap<>();

    private DarkWingsRenderer() {}

    public static void render(class_4587 matrices,
                              class_4597 vertexConsumers,
                              class_742 player,
                              class_591<class_742> playerModel,
                              float tickDelta,
                              int light)
    {
        LightRig rig = LightWings.darkRig();
        LightRig restRig = LightWings.darkRestRig();
        // Without the fly rig nothing is drawn; a null rest rig only turns off every rest term
        // below.
        if (rig == null) return;
        UUID id = player.method_5667();
        float extent = WingsState.extent(id, tickDelta);
        double time = WolfAnimatable.clientTick() + tickDelta;
        String anim = LightWings.state(player);

        float restW = restWeight(id, restRig != null
                && ("animation.wings.folded".equals(anim) || "animation.wings.grow".equals(anim)));
        boolean haveRest = restRig != null && rig.morph != null;
        // For example, restW 0.5 gives 0.5 and restW 0.25 gives 0.15625, so the pose bends slowly
        // at both ends.
        float morphAmount = haveRest ? restW * restW * (3f - 2f * restW) : 0f; // smoothstep blend
        boolean morphing = haveRest && rig.morphUv != null;
        // The rest texture fades in from restW 0.25 to 1, so 0.625 gives 0.5; it is only drawn
        // when the fly rig carries morph UVs.
        float bodyAlpha = morphing ? clamp01((restW - 0.25f) / 0.75f) : 0f;
        // The rest rig shows only above restW 0.6: restW 0.8 gives v 0.5, a smoothstep of 0.5, so
        // both rigs draw at half alpha.
        float restAlpha = restRig != null ? smoothstep(clamp01((restW - 0.60f) / 0.40f)) : 0f;
        float fly = 1f - restAlpha;
        // While both rigs are partly visible, each is drawn with the other render type chosen
        // below.
        boolean crossfade = restAlpha > 0f && fly > 0f;
        float[] seat = rig.seat != null ? rig.seat : LightWings.seat();
        // The rest rig uses its own seat only if it has an attachment, falling back to the fly
        // seat; with no rest rig or no attachment, REST_SEAT is used.
        float[] rSeat = (restRig != null && restRig.attachment != null)
                ? (restRig.seat != null ? restRig.seat : seat) : REST_SEAT;
        // No morph overlay and no particles during the Iris shadow pass.
        boolean shadowPass = IrisCompat.renderingShadowPass();

        matrices.method_22903();
        try
        {
            playerModel.field_3391.method_22703(matrices);
            matrices.method_46416(0f, 1.5f, 0f);
            // Rig positions are scaled by 1/16 and flipped on X and Y before drawing.
            matrices.method_22905(-0.0625f, -0.0625f, 0.0625f);
            // This one pose entry is used by every draw and particle transform below.
            class_4587.class_4665 entry = matrices.method_23760();

            if (fly > 0f)
            {
                // The fly seat moves toward the resting seat as the morph advances.
                float[] lerpSeat = restRig == null ? seat : new float[] {
                        seat[0] + (rSeat[0] - seat[0]) * morphAmount,
                        seat[1] + (rSeat[1] - seat[1]) * morphAmount,
                        seat[2] + (rSeat[2] - seat[2]) * morphAmount };
                // place overwrites the shared pos and vis arrays, so emit and smoke for the fly
                // rig must finish before the rest rig is placed.
                LightWingsRenderer.place(rig, id, anim, time, playerModel, morphAmount, extent, lerpSeat);
                float flyFront = LightWingsRenderer.grow(rig, extent, RAGGED);
                class_1921 flyRt = crossfade
                        ? class_1921.method_23580(TEX_BODY) : class_1921.method_23578(TEX_BODY);
                emit(
                        vertexConsumers.getBuffer(flyRt), entry, rig, light,
                        rig.uv, fly);
                // Resting texture faded in over the morphing fly geometry.
                if (bodyAlpha > 0.01f && !shadowPass)
                {
                    emit(
                            vertexConsumers.getBuffer(class_1921.method_23580(TEX_REST)), entry, rig, light,
                            rig.morphUv, bodyAlpha * fly);
                }
                // Only the more visible rig emits particles; on a tie the fly rig wins, since the
                // rest branch needs restAlpha strictly greater.
                if (!shadowPass && fly >= restAlpha)
                    smoke(player, entry, rig, extent, extent < 1f, flyFront);
            }

            if (restAlpha > 0f)
            {
                // The rest rig gets a morph amount of 0, so it keeps its own pose at rSeat.
                LightWingsRenderer.place(
                        restRig, id, anim, time, playerModel, 0f, extent, rSeat);
                float restFront = LightWingsRenderer.grow(
                        restRig, extent, RAGGED);
                class_1921 restRt = crossfade
                        ? class_1921.method_23580(TEX_REST) : class_1921.method_23578(TEX_REST);
                emit(
                        vertexConsumers.getBuffer(restRt), entry, restRig, light,
                        restRig.uv, restAlpha);
                if (!shadowPass && restAlpha > fly)
                    smoke(player, entry, restRig, extent, extent < 1f, restFront);
            }
        }
        finally
        {
            matrices.method_22909();
        }
    }

    // The rest weight moves toward its target at a constant rate instead of snapping.
    private static float restWeight(UUID id, boolean resting)
    {
        float target = resting ? 1f : 0f;
        long now = System.nanoTime();
        RestState st = REST_W.get(id);
        // The first call for a player snaps straight to the target, with no fade.
        if (st == null) { REST_W.put(id, new RestState(target, now)); return target; }
        float dt = elapsedSeconds(now, st.time) * 20f; // in ticks
        st.time = now;
        // Example: 50 ms between calls is 1 tick, a step of 0.05, so a full swap takes 20 ticks.
        float step = dt / SWAP_TICKS;
        st.weight = st.weight < target ? Math.min(target, st.weight + step)
                : Math.max(target, st.weight - step);
        return st.weight;
    }

    private static float elapsedSeconds(long now, long previous)
    {
        // The clamp to 0–0.25 s limits a long pause to a move of 5 ticks and turns a negative
        // difference into 0.
        return (float) Math.max(0.0, Math.min(0.25, (now - previous) * 1.0e-9));
    }

    private static float smoothstep(float v) { return v * v * (3f - 2f * v); }

    // Emits every quad with at least one visible corner, using a flat normal from its diagonals.
    private static void emit(class_4588 vc,
                             class_4587.class_4665 entry, LightRig rig, int light,
                             float[] uv, float a)
    {
        float[] pos = LightWingsRenderer.pos, vis = LightWingsRenderer.vis;
        int[] quads = rig.quads;
        // Quads whose index starts at or past the middle of the index array get their normal
        // flipped below.
        int half = quads.length / 2;
        Vector3f e1 = new Vector3f(), e2 = new Vector3f(), n = new Vector3f();
        for (int q = 0; q < quads.length; q += 4)
        {
            int v00 = quads[q], v10 = quads[q + 1], v11 = quads[q + 2], v01 = quads[q + 3];
            if (vis[v00] + vis[v10] + vis[v11] + vis[v01] <= 0f) continue;
            e1.set(pos[v11 * 3] - pos[v00 * 3], pos[v11 * 3 + 1] - pos[v00 * 3 + 1],
                    pos[v11 * 3 + 2] - pos[v00 * 3 + 2]);
            e2.set(pos[v01 * 3] - pos[v10 * 3], pos[v01 * 3 + 1] - pos[v10 * 3 + 1],
                    pos[v01 * 3 + 2] - pos[v10 * 3 + 2]);
            // The normal is the cross product of the two diagonals, v00→v11 and v10→v01.
            e1.cross(e2, n);
            // A collapsed quad, such as one at zero extent, falls back to +Z instead of
            // normalizing a zero vector.
            if (n.lengthSquared() < 1.0e-12f)
            {
                n.set(0f, 0f, 1f);
            }
            else
            {
                n.normalize();
            }
            if (q >= half) n.negate(); // the second half of the quads is the mirrored wing
            vertex(vc, entry, uv, v00, n, light, a);
            vertex(vc, entry, uv, v10, n, light, a);
            vertex(vc, entry, uv, v11, n, light, a);
            vertex(vc, entry, uv, v01, n, light, a);
        }
    }

    private static float clamp01(float v) { return v < 0f ? 0f : Math.min(1f, v); }

    // Vertex alpha is the vertex visibility times the draw alpha.
    private static void vertex(class_4588 vc,
                               class_4587.class_4665 entry, float[] uv,
                               int k, Vector3f n, int light, float a)
    {
        float[] pos = LightWingsRenderer.pos;
        vc.method_56824(entry, pos[k * 3], pos[k * 3 + 1], pos[k * 3 + 2])
                .method_22915(
                        1f, 1f, 1f, LightWingsRenderer.vis[k] * a)
                .method_22913(uv[k * 2], uv[k * 2 + 1])
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(
                        entry, n.x, n.y, n.z);
    }

    // Particles: an outward smoke burst when the wing reaches full extent, and while not fully
    // extended a steady band at the grow front — shards while shrinking, smoke otherwise.
    private static void smoke(class_742 player, class_4587.class_4665 entry, LightRig rig,
                              float e, boolean growing, float front)
    {
        class_310 mc = class_310.method_1551();
        // Spawning particles and reading the camera need both the world and the game renderer.
        if (mc.field_1687 == null || mc.field_1773 == null) return;

        SmokeState st = SMOKE_DEBT.computeIfAbsent(player.method_5667(),
                k -> new SmokeState());
        long now = System.nanoTime();
        float dt = elapsedSeconds(now, st.time);
        st.time = now;
        // The burst fires only when the extent crosses 0.97 upward between two calls.
        boolean burst = st.extent < 0.97f && e >= 0.97f;
        // Falling extent since the last call selects shards instead of smoke for the band.
        boolean closing = e < st.extent - 0.0001f;
        st.extent = e;
        // State is updated before this return, so a later crossing from zero is still seen.
        if (e <= 0f) return;

        float[] pos = LightWingsRenderer.pos;
        // The matrices are camera-relative; add the camera position for world coordinates.
        class_243 cam = mc.field_1773.method_19418().method_19326();
        Matrix4f mat = entry.method_23761();
        Vector3f w = new Vector3f();
        Random rnd = ThreadLocalRandom.current();

        if (burst)
        {
            double bx = player.method_23317(), by = player.method_23318() + 1.2,
                    bz = player.method_23321();
            int made = 0;
            // Attempts are capped at 60 per wanted particle, so a rig with few vertices away from
            // the root cannot loop forever.
            for (int i = 0; made < BURST && i < BURST * 60; i++)
            {
                int k = rnd.nextInt(rig.vertCount);
                // Skip vertices near the root.
                if (rig.rootDist[k] < 0.2f) continue;
                mat.transformPosition(pos[k * 3], pos[k * 3 + 1], pos[k * 3 + 2], w);
                double x = cam.field_1352 + w.x, y = cam.field_1351 + w.y,
                        z = cam.field_1350 + w.z;
                // The first sampled point more than 3 blocks (squared 9) from the player ends the
                // whole call, band included.
                if (player.method_5649(x, y, z) > 3.0 * 3.0) return;
                double vx = x - bx, vy = y - by, vz = z - bz,
                        m = Math.sqrt(vx * vx + vy * vy + vz * vz);
                if (m < 1.0e-4) continue;
                // A speed of 0.25–0.5 blocks per second becomes per-tick velocity; for example
                // 0.375 gives 0.01875.
                double sp = (0.25 + rnd.nextDouble() * 0.25) / 20.0;
                mc.field_1687.method_8406(DaldelinParticles.DARK_SMOKE, x, y, z,
                        vx / m * sp, vy / m * sp, vz / m * sp);
                made++;
            }
        }
        // The caller passes extent below 1 here, so the band runs while shrinking as well as
        // growing.
        if (!growing) return;

        // Emission accrues at a fixed rate; whole particles are spent from the accumulated debt.
        st.debt += dt * 45f;
        int want = (int) st.debt;
        if (want <= 0) return;
        st.debt -= want;
        // Band just behind the grow front.
        float center = front - 0.11f;
        int made = 0;
        for (int i = 0; made < want && i < want * 40; i++)
        {
            int k = rnd.nextInt(rig.vertCount);
            // Only vertices whose root distance lies within 0.05 of the centre are used; with
            // front 0.6 that is 0.44 to 0.54.
            if (Math.abs(rig.rootDist[k] - center) > 0.05f) continue;
            mat.transformPosition(pos[k * 3], pos[k * 3 + 1], pos[k * 3 + 2], w);
            if (player.method_5649(cam.field_1352 + w.x, cam.field_1351 + w.y,
                    cam.field_1350 + w.z) > 3.0 * 3.0) return;
            // Shards drift down and smoke drifts up, each with a small random sideways spread.
            if (closing)
                mc.field_1687.method_8406(DaldelinParticles.DARK_SHARD,
                        cam.field_1352 + w.x, cam.field_1351 + w.y, cam.field_1350 + w.z,
                        (rnd.nextDouble() - 0.5) * 0.02,
                        -0.01 - rnd.nextDouble() * 0.02,
                        (rnd.nextDouble() - 0.5) * 0.02);
            else
                mc.field_1687.method_8406(DaldelinParticles.DARK_SMOKE,
                        cam.field_1352 + w.x, cam.field_1351 + w.y, cam.field_1350 + w.z,
                        (rnd.nextDouble() - 0.5) * 0.01,
                        0.002 + rnd.nextDouble() * 0.006,
                        (rnd.nextDouble() - 0.5) * 0.01);
            made++;
        }
    }

    /** Per-entity cleanup: drop the dark-wing particle and swap state for a player. */
    public static void forget(UUID player)
    {
        if (player != null) SMOKE_DEBT.remove(player);
        if (player != null) REST_W.remove(player);
    }
}
