package daldelin.magic.client.tentacles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Sample points along the four tentacle chains for the ambient particles
 * ({@link TentaclesFx}), taken from the rest pose in {@link TentaclesGrabData}.
 *
 * <p>Sample {@code j} (0..12) is the pivot of bone {@code j} of the chain: 0 is the root at the
 * back, 12 the last bone, about 3 px short of the tip. The pose is {@code PRIOR} laid over
 * {@code PIV} by the same forward kinematics as {@code TentaclesGrab.fkTip}, i.e. the pose
 * TentaclesGrab itself treats as the chain's rest.</p>
 *
 * <p>Growth: a tentacle grows from its root outward along that rest path. At extent {@code e}
 * the grown length is {@code e} times the chain length (root to tip); a sample already within it
 * sits at its rest point, and a sample beyond it collapses onto the grown tip. This is what
 * {@code TentaclesFx.emitMoving} relies on: it prefers samples that moved since a slightly
 * earlier extent "so the stream rides the growing parts", which only singles anything out if the
 * grown part stands still while the tip advances; a uniformly scaled chain would move every
 * sample. Extent 0 puts every sample on the root ({@code emitMoving} calls that "the unextended
 * pose").</p>
 */
@Environment(EnvType.CLIENT)
public final class TentaclesPath {
    private TentaclesPath() {}

    private static final int CHAINS = 4;
    /**
     * There are 13 bones per chain, which gives 14 joints: the root plus one pivot after each
     * bone.
     */
    private static final int SAMPLES = 13;
    /** Rig space is in model pixels, 16 to a block (as in TentaclesGrab.targetLocal). */
    private static final float PX = 16f;

    /** Rest-pose joints per chain in rig space (px): 14 points, root to tip. */
    private static final float[][][] JOINTS = new float[CHAINS][][];
    /** Path length from the root to each joint (px), same indexing as JOINTS. */
    private static final float[][] ARC = new float[CHAINS][];

    static {
        for (int c = 0; c < CHAINS; c++) {
            JOINTS[c] = restJoints(c);
            float[][] p = JOINTS[c];
            float[] arc = new float[p.length];
            for (int k = 1; k < p.length; k++) {
                float dx = p[k][0] - p[k - 1][0], dy = p[k][1] - p[k - 1][1], dz = p[k][2] - p[k - 1][2];
                // arc[0] is 0 at the root and the last entry is the whole chain length. For
                // example, segments of 3, 4 and 5 px give 0, 3, 7, 12.
                arc[k] = arc[k - 1] + (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            ARC[c] = arc;
        }
    }

    /**
     * Writes sample {@code sample} (0..12) of chain {@code chain} (0..3, the order of
     * {@link TentaclesGrabData#ROOT}) at growth {@code extent} (clamped to 0..1) into {@code out}
     * as {@code {side, up, back}} in blocks from the feet, on the body-yaw axes that
     * {@link TentaclesFx} uses ({@code side} along its right axis {@code (cos yaw, 0, sin yaw)},
     * {@code back} along {@code (sin yaw, 0, -cos yaw)}).
     */
    public static void at(int chain, int sample, float extent, float[] out) {
        float[][] p = JOINTS[chain];
        float[] arc = ARC[chain];
        float e = Math.min(1f, Math.max(0f, extent));
        // For example, extent 0.5 on a 40 px chain grows 20 px.
        float grown = e * arc[arc.length - 1];
        float x, y, z;
        // At extent 0 grown is 0, so only sample 0 passes here. The rest fall to the root through
        // the branch below with f = 0.
        if (arc[sample] <= grown) {
            x = p[sample][0];
            y = p[sample][1];
            z = p[sample][2];
        } else {
            // Beyond the grown length: the grown tip, found on the segment that holds it. Here
            // grown < arc[sample], so k stops at or before the sample and arc[k] > arc[k - 1].
            int k = 1;
            while (arc[k] < grown) k++;
            // f is the fraction along segment k-1 to k. With arc 10 and 18 and grown 14, f is 0.5.
            float f = (grown - arc[k - 1]) / (arc[k] - arc[k - 1]);
            x = p[k - 1][0] + (p[k][0] - p[k - 1][0]) * f;
            y = p[k - 1][1] + (p[k][1] - p[k - 1][1]) * f;
            z = p[k - 1][2] + (p[k][2] - p[k - 1][2]) * f;
        }
        // Rig space to the carrier frame: the inverse of TentaclesGrab.targetLocal, which maps
        // {side, up, back} in blocks to {-side·16, up·16, back·16}. The rig origin is at the
        // feet: TentaclesLayer moves 1.5 down from the model origin and flips x and y.
        out[0] = -x / PX;
        out[1] = y / PX;
        out[2] = z / PX;
    }

    /*
     * Суставы цепочки в позе PRIOR: повороты Rz·Ry·Rx накапливаются от корня, как в
     * TentaclesGrab.fkTip, только здесь сохраняется каждая точка, а не одна вершина.
     */
    private static float[][] restJoints(int c) {
        // The loop reads piv[i + 1] for i up to 12, so PIV needs 14 rows per chain and PRIOR at
        // least 13.
        float[][] piv = TentaclesGrabData.PIV[c];
        float[][] rot = TentaclesGrabData.PRIOR[c];
        float[][] out = new float[piv.length][];
        double px = piv[0][0], py = piv[0][1], pz = piv[0][2];
        out[0] = new float[]{(float) px, (float) py, (float) pz};
        // w starts as the identity and accumulates the rotations from the root down.
        double[] w = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        for (int i = 0; i < SAMPLES; i++) {
            double a = Math.toRadians(rot[i][0]), b = Math.toRadians(rot[i][1]), g = Math.toRadians(rot[i][2]);
            double ca = Math.cos(a), sa = Math.sin(a), cb = Math.cos(b), sb = Math.sin(b), cg = Math.cos(g), sg = Math.sin(g);
            // r = Rz(g)·Ry(b)·Rx(a), built from PRIOR's x, y, z angles in degrees.
            double[] r = {
                    cg * cb, cg * sb * sa - sg * ca, cg * sb * ca + sg * sa,
                    sg * cb, sg * sb * sa + cg * ca, sg * sb * ca - cg * sa,
                    -sb, cb * sa, cb * ca
            };
            double[] n = new double[9];
            // w = w·r, so each bone's rotation applies in its parent's already-turned frame.
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 3; col++)
                    n[row * 3 + col] = w[row * 3] * r[col] + w[row * 3 + 1] * r[3 + col] + w[row * 3 + 2] * r[6 + col];
            // w now includes bone i's own rotation, so that rotation also turns bone i's own
            // segment.
            w = n;
            // The bone's rest offset to the next pivot, turned by every rotation up to this bone.
            double dx = piv[i + 1][0] - piv[i][0], dy = piv[i + 1][1] - piv[i][1], dz = piv[i + 1][2] - piv[i][2];
            px += w[0] * dx + w[1] * dy + w[2] * dz;
            py += w[3] * dx + w[4] * dy + w[5] * dz;
            pz += w[6] * dx + w[7] * dy + w[8] * dz;
            out[i + 1] = new float[]{(float) px, (float) py, (float) pz};
        }
        return out;
    }
}
