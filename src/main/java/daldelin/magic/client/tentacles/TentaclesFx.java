package daldelin.magic.client.tentacles;

import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_742;

import daldelin.magic.DaldelinParticles;
import daldelin.magic.client.state.FormState;
import daldelin.magic.client.wings.WingsState;

/**
 * Tentacle ambient particles, two layers in {@link #tick}, gated by
 * {@link WingsState#tentaclesVisible} so they exist only while the tentacles do:
 *
 * <ul>
 *   <li><b>Grow mist and leaves</b> (while the tentacles grow): sources sampled
 *       on a random tentacle at the current extent ({@link TentaclesPath#at}),
 *       preferring samples that are still moving.</li>
 *   <li><b>Idle leaf drift</b> (fully extended and idle): leaves drop from
 *       random points along the tentacles.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class TentaclesFx {
    private TentaclesFx() {}

    private static final Random RNG = new Random();
    /** No tentacle particles for players farther than 48 blocks from the camera. */
    private static final double MAX_DIST_SQ = 48.0 * 48.0;
    /** Idle drift: probability a leaf emission happens per client tick, per player. */
    private static final double IDLE_LEAF_PER_TICK = 0.4;
    /**
     * Grow-band mist density: {@code MIST_PEAK_PER_TICK × sin(π·tau)} per player
     * per tick, so the stream swells mid-grow and fades towards both ends.
     */
    private static final int MIST_PEAK_PER_TICK = 8;
    /** Grow-band leaf density, same sin envelope as the mist. */
    private static final int LEAF_PEAK_PER_TICK = 3;

    /**
     * Spawns tentacle particles for every visible player in the world near the camera.
     */
    public static void tick(class_638 world) {
        class_310 mc = class_310.method_1551();
        // Without a world or a camera there is no distance to cull against, so the whole tick is
        // skipped.
        if (world == null || mc.field_1773 == null || mc.field_1773.method_19418() == null) return;
        class_243 cam = mc.field_1773.method_19418().method_19326();
        for (class_742 p : world.method_18456()) {
            UUID id = p.method_5667();
            // invisible, spectating or wolf-form players get no tentacle particles
            if (!WingsState.tentaclesVisible(id) || p.method_5767()
                    || p.method_7325() || FormState.isWolf(id)) continue;
            // Compares squared distances so no square root is needed; a player exactly 48 blocks
            // away still gets particles.
            if (p.method_5649(cam.field_1352, cam.field_1351, cam.field_1350) > MAX_DIST_SQ) continue;

            if (WingsState.growing(id)) {
                // Grow band: mist and leaves streaming from the growing tentacles.
                float tau = class_3532.method_15363(WingsState.extent(id, 1.0f), 0f, 1f);
                float density = class_3532.method_15374((float) Math.PI * tau);
                // Rounded counts, for example tau 0.5 gives 8 mist and 3 leaves, tau 0.1 gives
                // about 0.31 density, so 2 mist and 1 leaf, and tau 0 or 1 gives none.
                int mist = Math.round(MIST_PEAK_PER_TICK * density);
                int leaves = Math.round(LEAF_PEAK_PER_TICK * density);
                for (int i = 0; i < mist; i++) emitMoving(world, p, DaldelinParticles.TENT_MIST, tau);
                for (int i = 0; i < leaves; i++) emitMoving(world, p, DaldelinParticles.TENT_LEAF, tau);
            } else if (TentaclesGround.phase(id) == TentaclesGround.Phase.IDLE
                    && WingsState.extent(id, 1.0f) >= 0.99f && RNG.nextDouble() < IDLE_LEAF_PER_TICK) {
                emitIdle(world, p);
            }
        }
    }

    /**
     * Source point {@code side} blocks out along the carrier's right vector (body
     * yaw only), {@code up} blocks above the feet and {@code back} blocks along its
     * backward axis, jittered. Mist drifts slowly upward; leaves pop upward when
     * {@code burst} is set and otherwise fall.
     */
    private static void emitAt(class_638 world, class_742 p, class_2400 type,
            float side, float up, float back, boolean burst) {
        double yaw = Math.toRadians(p.field_6283);
        // With yaw 0 the backward axis is (0, 0, -1) and the right axis is (1, 0, 0); both stay
        // horizontal unit vectors for any yaw.
        double bx = Math.sin(yaw), bz = -Math.cos(yaw);   // backward axis
        double rx = Math.cos(yaw), rz = Math.sin(yaw);    // right axis
        // Each coordinate is shifted by at most 0.06 blocks either way.
        double j = 0.12;
        double x = p.method_23317() + rx * side + bx * back + (RNG.nextDouble() - 0.5) * j;
        double y = p.method_23318() + up + (RNG.nextDouble() - 0.5) * j;
        double z = p.method_23321() + rz * side + bz * back + (RNG.nextDouble() - 0.5) * j;
        double vx, vy, vz;
        if (type == DaldelinParticles.TENT_MIST) {
            // Slow jitter with a slight upward drift, so the mist stays near its source.
            vx = (RNG.nextDouble() - 0.5) * 0.01;
            vy = 0.003 + RNG.nextDouble() * 0.01;
            vz = (RNG.nextDouble() - 0.5) * 0.01;
        } else {
            vx = (RNG.nextDouble() - 0.5) * 0.02;
            // Non-burst leaves fall at a fixed rate, with no random vertical part.
            vy = burst ? 0.01 + RNG.nextDouble() * 0.03 : -0.01;
            vz = (RNG.nextDouble() - 0.5) * 0.02;
        }
        world.method_8406(type, x, y, z, vx, vy, vz);
    }

    /**
     * Grow-phase mist/leaf source: a sample point on a random tentacle at the
     * current extent {@code tau} ({@link TentaclesPath#at}), preferring points that
     * moved since a slightly earlier extent.
     */
    private static void emitMoving(class_638 world, class_742 p, class_2400 type, float tau) {
        float[] a = new float[3];
        float[] b = new float[3];
        // Compared against the extent 0.0625 earlier, held at 0 near the start, so at tau 0.03 the
        // reference is the unextended pose.
        float prev = Math.max(0f, tau - 0.0625f);
        // Prefer a sample that is still moving, so the stream rides the growing
        // parts; a few retries are cheap (4 tentacles × 13 samples), and the last
        // sample ships anyway.
        for (int tries = 0; tries < 6; tries++) {
            int c = RNG.nextInt(4);
            int j = RNG.nextInt(13);
            TentaclesPath.at(c, j, tau, a);
            TentaclesPath.at(c, j, prev, b);
            float dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
            // 0.0009 is 0.03 squared, so samples that moved less than 0.03 blocks are re-rolled;
            // the sixth try always emits.
            if (tries < 5 && dx * dx + dy * dy + dz * dz < 0.0009f) continue; // barely moving: re-roll
            emitAt(world, p, type, a[0], a[1], a[2], true);
            return;
        }
    }

    /**
     * Idle leaf drift from a random point along a fully extended tentacle.
     */
    private static void emitIdle(class_638 world, class_742 p) {
        float[] a = new float[3];
        int c = RNG.nextInt(4);
        // Sample indices 2 to 12 of the 13 along the tentacle.
        int j = 2 + RNG.nextInt(11); // skip the two samples nearest the body
        TentaclesPath.at(c, j, 1f, a);
        emitAt(world, p, DaldelinParticles.TENT_LEAF, a[0], a[1], a[2], false);
    }
}
