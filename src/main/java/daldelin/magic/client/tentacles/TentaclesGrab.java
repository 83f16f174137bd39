package daldelin.magic.client.tentacles;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsState;

/**
 * Grabbing tentacles. Each grab takes one of the four chains and drives its 13 bones
 * with a damped least-squares IK toward a world point or a player, blended over the
 * running animation. Grabs only run while the owner's tentacles are visible and not
 * growing; otherwise they are dropped at once.
 *
 * <p>A block grab carries its block (from the {@code gn} registry id, stone by default)
 * to the chain's carry point; player and hook grabs hold at the target and carry
 * nothing.</p>
 */
@Environment(EnvType.CLIENT)
public final class TentaclesGrab {

    /** Extra Z curl in degrees for the last three bones of a grabbing chain. */
    private static final float[] CURL = {25f, 40f, 55f};

    // Phase durations in seconds: reach, curl and pull.
    private static final double REACH_T = 1.0;
    private static final double CURL_T = 0.5;
    private static final double PULL_T = 1.1;
    private static final double FADE_IN = 0.35;   // continuous w/k fade in  (s)
    private static final double FADE_OUT = 0.60;  // continuous w/k fade out (s)
    private static final int ITER = 8;

    @Environment(EnvType.CLIENT)
    private static final class Grab {
        int chain;
        boolean player, hook;       // gt=="player" / gt=="hook"
        UUID target;                // the grabbed player (player grab)
        double tx, ty, tz;          // world target (static cue grab)
        net.minecraft.class_2680 block; // grabbed block state (block grab); null ⇒ none
        double start = -1, end = -1; // lifetime in ticks
        double[] x = new double[39];           // persistent IK state
        boolean init;
        double[] startTip = new double[3];     // cue-start tip, for the direct lead-in
        // latest frame, for the carried-block render pass
        final float[] tip = new float[3];
        float curl, weight;
        boolean carrying, dead;
    }

    private static final Map<UUID, List<Grab>> GRABS = new ConcurrentHashMap<>();

    private TentaclesGrab() {
    }

    /**
     * Starts a grab on the free chain whose rest tip lies nearest the target.
     */
    public static void start(UUID id, JsonObject json) {
        if (!WingsState.tentaclesVisible(id) || WingsState.growing(id)) return; // hidden or growing tentacles do not grab
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        Grab grab = new Grab();
        grab.player = json.has("gt") && "player".equals(json.get("gt").getAsString());
        grab.hook = json.has("gt") && "hook".equals(json.get("gt").getAsString());
        // Lifetime in ticks, 100 (5 s) when gd is absent.
        int ticks = json.has("gd") ? json.get("gd").getAsInt() : 100;
        double now = WingsAnimatable.frameTick();
        grab.start = now;
        grab.end = now + ticks;
        if (grab.player) {
            try {
                // A missing or malformed gp aborts the grab before it is added.
                grab.target = UUID.fromString(json.get("gp").getAsString());
            } catch (Exception e) {
                return;
            }
        } else {
            // Non-player grabs need gx, gy and gz present; their absence throws out of start.
            grab.tx = json.get("gx").getAsDouble();
            grab.ty = json.get("gy").getAsDouble();
            grab.tz = json.get("gz").getAsDouble();
            // gn: registry id of the grabbed block.
            net.minecraft.class_2960 blockId = json.has("gn")
                    ? net.minecraft.class_2960.method_12829(json.get("gn").getAsString()) : null;
            // Hook grabs hold nothing; without gn the block defaults to stone.
            grab.block = grab.hook ? null
                    : (blockId == null ? net.minecraft.class_2246.field_10340.method_9564()
                            : net.minecraft.class_7923.field_41175.method_10223(blockId).method_9564());
        }
        // Each list is locked on its own because the frame driver walks it while start and stop
        // run.
        List<Grab> list = GRABS.computeIfAbsent(id, k -> new ArrayList<>());
        synchronized (list) {
            // A chain is taken only while a not-yet-dead grab holds it; grabs that are fading out
            // still count.
            boolean[] busy = new boolean[4];
            for (Grab other : list) if (!other.dead) busy[other.chain] = true;
            // Chain choice uses the target at partial 0 compared against each chain's tip in its
            // PRIOR pose.
            double[] local = targetLocal(id, grab, now, 0f);
            int best = -1;
            double bd = Double.MAX_VALUE;
            for (int c = 0; c < 4; c++) {
                if (busy[c]) continue;
                float[] prior = fkTip(c, flat(TentaclesGrabData.PRIOR[c]));
                double d = sq(prior[0] - local[0], prior[1] - local[1], prior[2] - local[2]);
                if (d < bd) {
                    bd = d;
                    best = c;
                }
            }
            // With all four chains busy the new grab is dropped silently.
            if (best < 0) return; // all chains busy
            grab.chain = best;
            list.add(grab);
        }
    }

    /** Ends live grabs, or only the player grabs when {@code playersOnly}. */
    public static void stop(UUID id, boolean playersOnly) {
        List<Grab> list = GRABS.get(id);
        if (list == null) return;
        double now = WingsAnimatable.frameTick();
        synchronized (list) {
            // Only moves end forward to now, so the fade-out begins; already ended grabs keep
            // their earlier end.
            for (Grab grab : list) if (grab.end > now && (!playersOnly || grab.player)) grab.end = now;
        }
    }

    /**
     * Ends the first live non-player grab at {@code (x,y,z)}; the non-player counterpart
     * of {@link #stop}.
     */
    public static void stopBlock(UUID id, double x, double y, double z) {
        List<Grab> list = GRABS.get(id);
        if (list == null) return;
        double now = WingsAnimatable.frameTick();
        synchronized (list) {
            for (Grab grab : list) {
                if (grab.player || grab.end <= now) continue;
                // Matches the target point within 0.01 blocks per axis and ends only the first
                // match.
                if (Math.abs(grab.tx - x) < 0.01 && Math.abs(grab.ty - y) < 0.01 && Math.abs(grab.tz - z) < 0.01) {
                    grab.end = now;
                    break;
                }
            }
        }
    }

    public static void evict(UUID id) {
        if (id != null) GRABS.remove(id);
    }

    public static void clear() {
        GRABS.clear();
    }

    // ------------------------------------------------------------------ IK core

    private static double sq(double a, double b, double c) {
        return a * a + b * b + c * c;
    }

    /**
     * Smoothstep with the input clamped to [0,1]; e.g. 0.5 gives 0.5 and 0.25 gives 0.15625.
     */
    static float smoothstep(double x) {
        x = Math.min(1, Math.max(0, x));
        return (float) (x * x * (3 - 2 * x));
    }

    private static double[] flat(float[][] src) {
        double[] r = new double[src.length * 3];
        for (int i = 0; i < src.length; i++)
            for (int j = 0; j < 3; j++) r[i * 3 + j] = src[i][j];
        return r;
    }

    /**
     * Tip position of chain {@code c} in model space for the 39 euler angles (degrees)
     * in {@code x}, with bone origins from the static {@code PIV} table.
     */
    static float[] fkTip(int c, double[] x) {
        float[][] piv = TentaclesGrabData.PIV[c];
        double[] pos = {piv[0][0], piv[0][1], piv[0][2]};
        // Identity start, so the root pivot is fixed and only the 13 bone rotations move the tip.
        double[] W = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        for (int i = 0; i < 13; i++) {
            double a = Math.toRadians(x[i * 3]), b = Math.toRadians(x[i * 3 + 1]), g = Math.toRadians(x[i * 3 + 2]);
            double ca = Math.cos(a), sa = Math.sin(a), cb = Math.cos(b), sb = Math.sin(b), cg = Math.cos(g), sg = Math.sin(g);
            // Rz·Ry·Rx
            double[] R = {
                    cg * cb, cg * sb * sa - sg * ca, cg * sb * ca + sg * sa,
                    sg * cb, sg * sb * sa + cg * ca, sg * sb * ca - cg * sa,
                    -sb, cb * sa, cb * ca
            };
            double[] N = new double[9];
            for (int r = 0; r < 3; r++)
                for (int q = 0; q < 3; q++)
                    N[r * 3 + q] = W[r * 3] * R[q] + W[r * 3 + 1] * R[3 + q] + W[r * 3 + 2] * R[6 + q];
            W = N;
            // The bone offset is the difference of consecutive pivots, rotated by the rotation up
            // to and including this bone.
            double dx = piv[i + 1][0] - piv[i][0], dy = piv[i + 1][1] - piv[i][1], dz = piv[i + 1][2] - piv[i][2];
            pos[0] += W[0] * dx + W[1] * dy + W[2] * dz;
            pos[1] += W[3] * dx + W[4] * dy + W[5] * dz;
            pos[2] += W[6] * dx + W[7] * dy + W[8] * dz;
        }
        return new float[]{(float) pos[0], (float) pos[1], (float) pos[2]};
    }

    /** Damped least-squares IK on the 39 euler inputs, mutating {@code x} in place. */
    static void solve(int c, double[] x, double[] target) {
        double lam = 0.8, h = 0.3;
        for (int it = 0; it < ITER; it++) {
            float[] t = fkTip(c, x);
            double e0 = target[0] - t[0], e1 = target[1] - t[1], e2 = target[2] - t[2];
            // Stops once the tip is within 0.1 px of the target (squared error below 0.01).
            if (e0 * e0 + e1 * e1 + e2 * e2 < 0.01) return;
            // The Jacobian is built by forward differences of 0.3 degrees per input, costing 40
            // forward passes per iteration.
            double[][] J = new double[3][39];
            for (int k = 0; k < 39; k++) {
                x[k] += h;
                float[] tp = fkTip(c, x);
                x[k] -= h;
                J[0][k] = (tp[0] - t[0]) / h;
                J[1][k] = (tp[1] - t[1]) / h;
                J[2][k] = (tp[2] - t[2]) / h;
            }
            double[][] A = new double[3][3];
            for (int r = 0; r < 3; r++)
                for (int q = 0; q < 3; q++) {
                    double s = 0;
                    for (int k = 0; k < 39; k++) s += J[r][k] * J[q][k];
                    // Damping adds lambda squared to the diagonal of J·Jᵀ, keeping the 3x3 system
                    // solvable near singular poses and limiting step size far from the target.
                    A[r][q] = s + (r == q ? lam * lam : 0);
                }
            double[] y = solve3(A, new double[]{e0, e1, e2});
            // A singular system ends the solve and leaves x as it is.
            if (y == null) return;
            double[] dx = new double[39];
            double m = 0;
            for (int k = 0; k < 39; k++) {
                dx[k] = J[0][k] * y[0] + J[1][k] * y[1] + J[2][k] * y[2];
                m = Math.max(m, Math.abs(dx[k]));
            }
            // Caps the largest per-angle step at 6 degrees; e.g. a largest delta of 12 scales
            // every delta by 0.5, keeping the direction.
            double sc = m > 6.0 ? 6.0 / m : 1.0;
            for (int k = 0; k < 39; k++) x[k] += dx[k] * sc;
        }
    }

    /**
     * Solves the 3x3 system by Cramer's rule; returns null when the determinant is below 1e-9.
     */
    private static double[] solve3(double[][] A, double[] b) {
        double det = A[0][0] * (A[1][1] * A[2][2] - A[1][2] * A[2][1])
                - A[0][1] * (A[1][0] * A[2][2] - A[1][2] * A[2][0])
                + A[0][2] * (A[1][0] * A[2][1] - A[1][1] * A[2][0]);
        if (Math.abs(det) < 1e-9) return null;
        double[] r = new double[3];
        for (int c = 0; c < 3; c++) {
            double[][] M = new double[3][3];
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++) M[i][j] = (j == c) ? b[i] : A[i][j];
            r[c] = (M[0][0] * (M[1][1] * M[2][2] - M[1][2] * M[2][1])
                    - M[0][1] * (M[1][0] * M[2][2] - M[1][2] * M[2][0])
                    + M[0][2] * (M[1][0] * M[2][1] - M[1][1] * M[2][0])) / det;
        }
        return r;
    }

    // ------------------------------------------------------------ frame driver

    /**
     * Target in the model's local space: the world point (or the grabbed player's
     * interpolated position) relative to the carrier's interpolated position plus the
     * ground offset, rotated by the carrier's body yaw, at 16 px per block.
     */
    private static double[] targetLocal(UUID id, Grab grab, double now, float partial) {
        class_310 mc = class_310.method_1551();
        class_1297 carrier = mc.field_1687 == null ? null : mc.field_1687.method_18470(id);
        // A fallback point in front of the model when the carrier or target is not in the world.
        if (carrier == null) return new double[]{0, 20, -30};

        double wx, wy, wz;
        if (grab.player) {
            class_1297 t = mc.field_1687.method_18470(grab.target);
            if (t == null) return new double[]{0, 20, -30};
            wx = class_3532.method_16436(partial, t.field_6014, t.method_23317());
            // The target is aimed at 0.6 of the player's height, not the feet.
            wy = class_3532.method_16436(partial, t.field_6036, t.method_23318()) + t.method_17682() * 0.6;
            wz = class_3532.method_16436(partial, t.field_5969, t.method_23321());
        } else {
            wx = grab.tx;
            wy = grab.ty;
            wz = grab.tz;
        }

        double cx = class_3532.method_16436(partial, carrier.field_6014, carrier.method_23317());
        double cy = class_3532.method_16436(partial, carrier.field_6036, carrier.method_23318());
        double cz = class_3532.method_16436(partial, carrier.field_5969, carrier.method_23321());
        // Living carriers use the interpolated body yaw, others the entity yaw.
        float byaw = carrier instanceof class_1309 le
                ? class_3532.method_17821(partial, le.field_6220, le.field_6283) : carrier.method_36454();
        double yaw = Math.toRadians(byaw);
        double bx = Math.sin(yaw), bz = -Math.cos(yaw);   // back axis
        double rx = Math.cos(yaw), rz = Math.sin(yaw);    // side axis

        // Offset of the body from the carrier, from the ground driver.
        double[] off = TentaclesGround.offset(id, now, partial);
        double dx = wx - (cx + off[0]), dz = wz - (cz + off[2]);
        double side = dx * rx + dz * rz;
        double back = dx * bx + dz * bz;
        double up = wy - (cy + off[1]);
        // Model space at 16 px per block, side axis mirrored.
        return new double[]{-side * 16.0, up * 16.0, back * 16.0};
    }

    /**
     * The same transform as {@link #targetLocal}, applied to an arbitrary world point
     * relative to the carrier body.
     */
    static double[] toLocal(UUID id, double wx, double wy, double wz, double now, float partial) {
        class_310 mc = class_310.method_1551();
        class_1297 carrier = mc.field_1687 == null ? null : mc.field_1687.method_18470(id);
        if (carrier == null) return new double[]{0, 20, -30};
        double cx = class_3532.method_16436(partial, carrier.field_6014, carrier.method_23317());
        double cy = class_3532.method_16436(partial, carrier.field_6036, carrier.method_23318());
        double cz = class_3532.method_16436(partial, carrier.field_5969, carrier.method_23321());
        float byaw = carrier instanceof class_1309 le
                ? class_3532.method_17821(partial, le.field_6220, le.field_6283) : carrier.method_36454();
        double yaw = Math.toRadians(byaw);
        double bx = Math.sin(yaw), bz = -Math.cos(yaw);   // back axis
        double rx = Math.cos(yaw), rz = Math.sin(yaw);    // side axis
        double[] off = TentaclesGround.offset(id, now, partial);
        double dx = wx - (cx + off[0]), dz = wz - (cz + off[2]);
        double side = dx * rx + dz * rz;
        double back = dx * bx + dz * bz;
        return new double[]{-side * 16.0, (wy - (cy + off[1])) * 16.0, back * 16.0};
    }

    /**
     * The 13 bones of chain {@code c} (its root, then {@code t<FIRST>..}), or
     * {@code null} if this geometry lacks any of them.
     */
    static GeoBone[] chainBones(
            software.bernie.geckolib.animation.AnimationProcessor<TentaclesAnimatable> proc, int c) {
        GeoBone[] bs = new GeoBone[13];
        for (int j = 0; j < 13; j++) {
            String name = j == 0 ? TentaclesGrabData.ROOT[c] : "t" + (TentaclesGrabData.FIRST[c] + j - 1);
            GeoBone b = proc.getBone(name);
            if (b == null) return null;
            bs[j] = b;
        }
        return bs;
    }

    /**
     * Per-frame driver: runs the climb layer, then envelope + lead-in + IK + curl for
     * every live grab. Drops all grabs at once while the tentacles are hidden or growing.
     */
    public static void apply(GeoModel<TentaclesAnimatable> model,
                             AnimationState<TentaclesAnimatable> state, float partial) {
        class_1297 carrier = WingsAnimatable.current();
        if (carrier == null) return;
        UUID id = carrier.method_5667();
        List<Grab> list = GRABS.get(id);
        double now = WingsAnimatable.frameTick();
        var proc = model.getAnimationProcessor();
        boolean vis = WingsState.tentaclesVisible(id) && !WingsState.growing(id);
        if (!vis) {
            // Removing the whole entry drops every grab at once, with no fade-out.
            if (list != null) GRABS.remove(id); // instant, leak-free teardown
            return;
        }

        // Chains held by a live grab.
        boolean[] busy = new boolean[4];
        if (list != null) synchronized (list) {
            for (Grab grab : list) if (!grab.dead) busy[grab.chain] = true;
        }
        // Climb runs first with the busy chains so it leaves the chains that grabs drive.
        TentaclesClimb.apply(id, proc, now, partial, busy);
        if (list == null) return;

        synchronized (list) {
            // Dead grabs are removed a frame after they are marked, and an empty list is removed
            // only if it is still the mapped one.
            list.removeIf(inst -> inst.dead);
            for (Grab grab : list) step(id, grab, proc, now, partial);
            if (list.isEmpty()) GRABS.remove(id, list);
        }
    }

    private static void step(UUID id, Grab grab,
                             software.bernie.geckolib.animation.AnimationProcessor<TentaclesAnimatable> proc,
                             double now, float partial) {
        int c = grab.chain;
        // Ticks to seconds at 20 ticks per second; now is a fractional frame tick, so phases
        // advance smoothly between ticks.
        double t = (now - grab.start) / 20.0;          // seconds
        double tEnd = (grab.end - grab.start) / 20.0;
        // Weight is the smaller of a smoothstep fade-in over FADE_IN and a fade-out starting at
        // the end tick, e.g. 0.175 s gives smoothstep(0.5)=0.5; it is 0 at t=0 and again FADE_OUT after
        // the end.
        float w = Math.min(smoothstep(t / FADE_IN), 1f - smoothstep((t - tEnd) / FADE_OUT));
        // The 0.05 s margin lets the last frame run at weight 0 before the grab is marked dead and
        // removed on the next apply.
        if (t > tEnd + FADE_OUT + 0.05) {            // fade-out done
            grab.dead = true;
            return;
        }
        grab.weight = w;

        GeoBone[] bs = new GeoBone[13];
        for (int j = 0; j < 13; j++) {
            String name = j == 0 ? TentaclesGrabData.ROOT[c] : "t" + (TentaclesGrabData.FIRST[c] + j - 1);
            GeoBone b = proc.getBone(name);
            // A geometry without all 13 bones skips this grab for the frame, leaving the IK state
            // untouched.
            if (b == null) return;
            bs[j] = b;
        }

        // Current animated pose in degrees.
        double[] anim = new double[39];
        for (int j = 0; j < 13; j++) {
            anim[j * 3] = Math.toDegrees(bs[j].getRotX());
            anim[j * 3 + 1] = Math.toDegrees(bs[j].getRotY());
            anim[j * 3 + 2] = Math.toDegrees(bs[j].getRotZ());
        }

        // The IK state starts from the animated pose on the first frame only, so the solver
        // warm-starts from its own previous result afterwards and the reach begins at the tip
        // where the animation left it.
        if (!grab.init) {
            System.arraycopy(anim, 0, grab.x, 0, 39);
            float[] tip = fkTip(c, grab.x);
            grab.startTip = new double[]{tip[0], tip[1], tip[2]};
            grab.init = true;
        }

        double[] tgt = targetLocal(id, grab, now, partial);
        // Clamp the target to 52 px from the chain root.
        float[] root = TentaclesGrabData.PIV[c][0];
        double rx = tgt[0] - root[0], ry = tgt[1] - root[1], rz = tgt[2] - root[2];
        double rl = Math.sqrt(rx * rx + ry * ry + rz * rz);
        double maxR = 52.0;
        // E.g. a target 104 px from the root is pulled back to half its offset, 52 px away.
        if (rl > maxR) {
            double s = maxR / rl;
            tgt = new double[]{root[0] + rx * s, root[1] + ry * s, root[2] + rz * s};
        }

        // Track target: reach from the cue-start tip (startTip) for 1s, curl for 0.5s, then a
        // block grab pulls to the carry point and sways there, while player / hook grabs
        // hold at the target.
        double[] p = new double[3];
        float[] carry = TentaclesGrabData.CARRY[c];
        float k;
        if (t <= REACH_T) {
            float e = smoothstep(t / REACH_T);
            for (int a = 0; a < 3; a++) p[a] = grab.startTip[a] + (tgt[a] - grab.startTip[a]) * e;
            // Adds an upward arc peaking at 14 px mid-reach, so the tip swings rather than moving
            // straight.
            p[1] += 14.0 * Math.sin(Math.PI * e);    // the swing's bow
            k = 0;
        } else if (t <= REACH_T + CURL_T) {
            p = tgt.clone();
            k = smoothstep((t - REACH_T) / CURL_T);
        } else if (!grab.player && !grab.hook && t <= REACH_T + CURL_T + PULL_T) {
            float e = smoothstep((t - REACH_T - CURL_T) / PULL_T);
            for (int a = 0; a < 3; a++) p[a] = tgt[a] + (carry[a] - tgt[a]) * e;
            p[1] += 6.0 * Math.sin(Math.PI * e);
            k = 1;
        } else if (!grab.player && !grab.hook) {
            for (int a = 0; a < 3; a++) p[a] = carry[a];
            p[1] += 0.6 * Math.sin((t - (REACH_T + CURL_T + PULL_T)) * 5.0);
            k = 1;
        } else {
            p = tgt.clone(); // hold at the target
            p[1] += 0.5 * Math.sin(t * 4.0);
            k = 1;
        }
        // After the end tick the target blends back toward the start tip and the curl opens as the
        // fade-out runs.
        if (t > tEnd) {                               // return toward the start tip
            float e = smoothstep((t - tEnd) / FADE_OUT);
            for (int a = 0; a < 3; a++) p[a] += (grab.startTip[a] - p[a]) * e;
            k *= (1f - e);
        }
        grab.curl = k;

        solve(c, grab.x, p);

        // Curl direction differs by side.
        float sgn = (c == 0 || c == 3) ? -1f : 1f;
        float[] tipPos = fkTip(c, grab.x);
        grab.tip[0] = tipPos[0];
        grab.tip[1] = tipPos[1];
        grab.tip[2] = tipPos[2];
        // Carrying starts 0.3 s into the curl and lasts 0.25 s past the end, so the block shows
        // while the tip is closed around it.
        grab.carrying = !grab.player && grab.block != null
                && t > REACH_T + 0.3 && t < tEnd + 0.25; // grabbed by the curl, held out

        // Blend the IK pose over the animated pose by the fade weight.
        for (int j = 0; j < 13; j++) {
            double ex = grab.x[j * 3], ey = grab.x[j * 3 + 1], ez = grab.x[j * 3 + 2];
            // Only the last three bones curl, scaled by k so the curl opens and closes smoothly.
            if (j >= 10) ez += sgn * CURL[j - 10] * k;
            // At w=0 the animated pose is unchanged; at w=1 the IK pose fully replaces it.
            bs[j].setRotX((float) Math.toRadians(anim[j * 3] + (ex - anim[j * 3]) * w));
            bs[j].setRotY((float) Math.toRadians(anim[j * 3 + 1] + (ey - anim[j * 3 + 1]) * w));
            bs[j].setRotZ((float) Math.toRadians(anim[j * 3 + 2] + (ez - anim[j * 3 + 2]) * w));
        }
    }

    /**
     * Renders the blocks held by block grabs ({@code carrying}) at their chain tips,
     * scaled by the fade weight.
     */
    public static void renderCarried(UUID id, net.minecraft.class_4587 matrices,
                                     net.minecraft.class_4597 vcp, int light) {
        List<Grab> list = GRABS.get(id);
        if (list == null) return;
        class_310 mc = class_310.method_1551();
        synchronized (list) {
            for (Grab grab : list) {
                if (!grab.carrying || grab.block == null || grab.dead) continue;
                // Block scale is 0.3 at full weight and at least 0.09 while fading, since
                // weight·1.5+0.3 is capped at 1.
                float s = 0.30f * Math.min(1f, grab.weight * 1.5f + 0.3f);
                matrices.method_22903();
                matrices.method_46416(grab.tip[0] / 16f, grab.tip[1] / 16f, grab.tip[2] / 16f);
                matrices.method_22905(-s, -s, s); // flip X/Y back from model space
                // Centres the unit block on the tip before rendering.
                matrices.method_46416(-0.5f, -0.5f, -0.5f);
                mc.method_1541().method_3353(grab.block, matrices, vcp, light,
                        net.minecraft.class_4608.field_21444);
                matrices.method_22909();
            }
        }
    }
}
