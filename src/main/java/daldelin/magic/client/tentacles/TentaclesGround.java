package daldelin.magic.client.tentacles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_742;

import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.WingsState;

/**
 * Client-only ground mode of the tentacles while the legs power is active. A stance sequence
 * raises the body onto the tentacles, then stand, walk or run is picked from the smoothed
 * horizontal speed; an unstance lowers the body again when the mode ends.
 */
@Environment(EnvType.CLIENT)
public final class TentaclesGround {
    private TentaclesGround() {}

    @Environment(EnvType.CLIENT)
    public enum Phase { IDLE, STANCE, STAND, WALK, RUN, UNSTANCE }

    static final float H0 = 16.0F;          // resting lift (px)
    /** Stance and unstance play at STANCE_SPEED times normal time; STANCE_TICKS is their length. */
    static final double STANCE_SPEED = 0.55;
    /**
     * Stance length in ticks; at STANCE_SPEED 0.55 this covers about 58.18 * 0.55 / 20 = 1.6 s of
     * animation time, the same 1.6 s that rawLift eases over.
     */
    private static final double STANCE_TICKS = 58.18181818181818;
    /**
     * Ticks over which a phase change fades from the old lift to the new one.
     */
    private static final double BLEND_TICKS = 5;

    /**
     * Per-player state. fadeStart -1000 puts the blend far in the past so liftNow returns the raw
     * lift at once; lastTick -1 forces a speed sample on the first update.
     */
    @Environment(EnvType.CLIENT)
    private static final class GroundState { Phase phase = Phase.IDLE; double start; double fadeFrom; double fadeStart = -1000; long lastTick = -1; double px, pz; double speed; }
    private static final Map<UUID, GroundState> STATES = new ConcurrentHashMap<>();

    /**
     * Clamped cubic smoothstep: 0 below 0, 1 above 1, 0.5 at 0.5.
     */
    private static float smoothstep(double x) { x = Math.min(1, Math.max(0, x)); return (float)(x * x * (3 - 2 * x)); }

    /** Current ground phase of a player. */
    public static Phase phase(UUID u) { GroundState s = STATES.get(u); return s == null ? Phase.IDLE : s.phase; }
    /** Animation clip for the current ground phase, or null when idle. */
    public static String clip(UUID u) {
        return switch (phase(u)) {
            case STANCE -> "stance";
            case STAND -> "stand";
            case WALK -> "walk";
            case RUN -> "run";
            case UNSTANCE -> "unstance";
            default -> null;
        };
    }

    /** Raw lift (px) for a phase at time t (s): stance/unstance ease between 0 and H0 over
     *  0.6-1.6 s; stand and walk bob around H0; run bobs around H0 - 3. */
    private static float rawLift(Phase p, double t) {
        return switch (p) {
            // Lift stays at 0 until 0.6 s and reaches H0 at 1.6 s.
            case STANCE -> (float)(H0 * smoothstep((t - 0.6) / 1.0));
            // Mirror of the stance: H0 up to 0.6 s, falling to 0 at 1.6 s.
            case UNSTANCE -> (float)(H0 * smoothstep((1.6 - t) / 1.0));
            case STAND -> (float)(H0 + 1.6 * Math.sin(2 * Math.PI * t / 4.0));
            case WALK -> (float)(H0 + 1.2 * Math.sin(4 * Math.PI * t / 1.0));
            case RUN -> (float)((H0 - 3.0) + 2 * Math.sin(4 * Math.PI * t / 0.6));
            default -> 0;
        };
    }

    /**
     * The lift is sampled before phase and start change, so the fade begins from where the old
     * phase actually was and the body does not jump.
     */
    private static void enter(GroundState s, Phase p, double now) {
        s.fadeFrom = liftNow(s, now);
        s.fadeStart = now;
        s.phase = p; s.start = now;
    }

    private static double liftNow(GroundState s, double now) {
        // Ticks are converted to seconds and clamped so a start stamped with tickDelta ahead of
        // now never yields negative time.
        double t = Math.max(0, (now - s.start) / 20.0);
        if (s.phase == Phase.STANCE || s.phase == Phase.UNSTANCE) t *= STANCE_SPEED;
        double raw = rawLift(s.phase, t);
        double k = (now - s.fadeStart) / BLEND_TICKS;
        // k below 1 blends from fadeFrom toward raw; at 1 or more the raw lift is used.
        return k >= 1 ? raw : s.fadeFrom + (raw - s.fadeFrom) * smoothstep(k);
    }

    /** Advances the ground state machine; the speed is sampled once per client tick. */
    public static void update(class_742 p, float tickDelta) {
        UUID u = p.method_5667();
        if (!WingsState.tentaclesVisible(u)) { STATES.remove(u); return; }
        boolean desired = WingsState.legs(u) && WingsState.hasTentacles(u);
        GroundState s = STATES.get(u);
        if (s == null) {
            if (!desired) return;
            s = new GroundState(); STATES.put(u, s);
            s.px = p.method_23317(); s.pz = p.method_23321();
            // a fresh entry skips the stance; the speed check moves on to walk/run by itself
            s.phase = Phase.STAND;
            s.start = WolfAnimatable.clientTick() + tickDelta;
            s.fadeStart = -1000; // no fade: the first lift is already the pose lift
        }

        long tick = WolfAnimatable.clientTick();
        double now = tick + tickDelta;
        // Several render frames share one tick, so the position delta is taken once per tick;
        // otherwise partial-frame deltas would read as near-zero speed.
        if (s.lastTick != tick) {
            // Horizontal blocks moved per tick times 20 gives blocks per second.
            double d = Math.hypot(p.method_23317() - s.px, p.method_23321() - s.pz) * 20.0;
            s.speed = s.speed * 0.6 + d * 0.4; // light horizontal speed smoothing (blocks/s)
            s.px = p.method_23317(); s.pz = p.method_23321();
            s.lastTick = tick;
        }

        Phase want; Phase ph = s.phase;
        if (desired) {
            if (ph == Phase.IDLE || ph == Phase.UNSTANCE) { enter(s, Phase.STANCE, now); return; }
            if (ph == Phase.STANCE) {
                if (now - s.start >= STANCE_TICKS) enter(s, Phase.STAND, now);
                return; // stance-out never aborts mid-way
            }
            // locomotion with speed hysteresis between stand, walk and run
            double v = s.speed;
            // The thresholds overlap on purpose: RUN is entered above 5.0 but left only below 4.4,
            // and WALK is entered above 0.6 but left only below 0.3, so a speed hovering at a
            // boundary does not flicker.
            want = ph == Phase.RUN ? (v < 4.4 ? Phase.WALK : Phase.RUN)
                    : ph == Phase.WALK ? (v > 5.0 ? Phase.RUN : v < 0.3 ? Phase.STAND : Phase.WALK)
                    : (v > 5.0 ? Phase.RUN : v > 0.6 ? Phase.WALK : Phase.STAND);
            if (want != ph) enter(s, want, now);
        } else {
            if (ph == Phase.UNSTANCE) {
                // The entry is removed only after the unstance has played out; a player who wants
                // the mode again during unstance goes back into STANCE instead.
                if (now - s.start >= STANCE_TICKS) { s.phase = Phase.IDLE; STATES.remove(u); }
                return;
            }
            if (ph != Phase.IDLE) enter(s, Phase.UNSTANCE, now);
        }
    }

    /** Smoothed lift (px), 0 when inactive. */
    public static float liftPx(UUID u, double now) {
        GroundState s = STATES.get(u);
        return s == null || s.phase == Phase.IDLE ? 0 : (float)liftNow(s, now);
    }

    /** The rig translation: ground lift plus climb shift. */
    public static double[] offset(UUID u, double now, float partial) {
        GroundState s = STATES.get(u);
        // Lift is converted from pixels to blocks, 16 px per block.
        double lift = s == null || s.phase == Phase.IDLE ? 0 : liftNow(s, now) / 16.0;
        double[] c = TentaclesClimb.shift(u, partial);
        // the ground lift fades out as the climb amount (c[3]) takes over
        return new double[]{c[0], lift * (1 - c[3]) + c[1], c[2]};
    }

    /** Applies the rig translation (ground lift and climb shift); nothing when neither is active. */
    public static void lift(class_742 p, float tickDelta, class_4587 matrices) {
        GroundState s = STATES.get(p.method_5667());
        if ((s == null || s.phase == Phase.IDLE) && TentaclesClimb.shift(p.method_5667(), tickDelta)[3] <= 0) return;
        double now = WolfAnimatable.clientTick() + tickDelta;
        double[] o = offset(p.method_5667(), now, tickDelta);
        matrices.method_22904(o[0], o[1], o[2]);
    }

    public static void evict(UUID u) { if (u != null) STATES.remove(u); }

    public static void clear() { STATES.clear(); }
}
