package daldelin.magic.client.wings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_746;

/**
 * Client-side wing flight: stamina, takeoff from the air or off a free deck, the flight model
 * that replaces normal travel while flying, and the bank and FOV cues it feeds. Creative,
 * spectator, water, elytra and transport cases release control.
 */
@Environment(EnvType.CLIENT)
public final class WingsFlight {
    private WingsFlight() {
    }

    // Glide sink: level, extra per unit of dive, and extra near the stall.
    private static final double SINK_LEVEL = 0.2, SINK_DIVE = 1.15, SINK_STALL = 0.35;
    private static final double STALL_SPEED = 0.35;
    // Cruise speed, the speed gained per unit of dive, and the speed lost per unit of climb.
    private static final double CRUISE = 0.95, DIVE_SPEED = 0.6, CLIMB_DRAG = 0.7;
    private static final double HOVER_SINK = 0.0;
    // Neutral hover is a spring around an altitude anchor, its rate capped; jump climbs.
    private static final double ANCHOR_K = 0.25, HOLD_RATE = 0.1, CLIMB_RATE = 0.35, HOVER_DRAG = 0.9;
    // Upward velocity caps.
    private static final double CLIMB_CAP_HOVER = 0.12, CLIMB_CAP_FLY = 0.45;
    // Per-tick ramp of the sneak dive, in and out.
    private static final double DIVE_RAMP_IN = 0.05, DIVE_RAMP_OUT = 0.15;
    // Sneak sink at a full ramp and the sneak's base speed.
    private static final double SNEAK_SINK = 0.7, SNEAK_SPEED = 0.35;
    private static final double VY_TAU = 0.08, VY_TAU_TURN = 0.24, VH_TAU = 0.045;
    // How fast the velocity turns toward the look, gliding and diving.
    private static final double TURN_GLIDE = 0.055, TURN_DIVE = 0.115;
    // Forward nudge, braking, top speed.
    private static final double THRUST = 0.1, BRAKE = 0.35, MAX_SPEED = 1.6;
    // Side keys: slip speed and its easing at low speed.
    private static final double SLIP_SPEED = 0.25, SLIP_TAU = 0.15;
    // Speed lost while slipping sideways.
    private static final double SLIP_DRAG = 0.15;
    // Side keys turn the heading by this many degrees a tick at speed.
    private static final float KEY_TURN = 3.0F;
    // Speed band, relative to cruise, over which the side keys blend from slipping to turning.
    private static final double SIDE_LOW = 0.25, SIDE_HIGH = 0.6;
    private static final float STAMINA_MAX = 100.0F, REGEN_GROUND = 3.2F, REGEN_AIR = 0.25F;
    private static final float CLIMB_POWER_FULL = 35.0F, CLIMB_DRAIN = 0.3F, CRUISE_DRAIN = 0.09F;
    private static final int FLAP_PERIOD_TICKS = 20;
    // With at least this much room below, an airborne player starts flying without a press.
    private static final double TAKEOFF_CLEARANCE = 1.35;

    private static boolean flying;
    private static float stamina = STAMINA_MAX;
    // The altitude the hover spring rests at, captured on entering the neutral hover.
    private static double hoverAnchor = Double.NaN;
    private static int sinceFlap = FLAP_PERIOD_TICKS;
    // Jump state of the previous tick, for detecting a fresh press.
    private static boolean jumpWasDown;
    private static int windDelay;
    private static float bank, prevBank;
    private static double diveRamp;
    private static boolean hoverLock;
    private static float lastHeading;
    private static double slip;
    private static final float BANK_PER_DEG = 4.5F, BANK_MAX = 28.0F;
    // Extra FOV with speed above cruise, eased like the bank.
    private static float fov, prevFov, fovTarget;
    // Ticks left to complete a double press over a free deck, and the deck it was opened on.
    private static int deckJumpWindow;
    private static String deckJumpShip;
    private static final double COURSE_MIN = 0.08;

    public static boolean flying() {
        // A transport carrying the player overrides the flag, so callers never see flight while
        // riding.
        var p = class_310.method_1551().field_1724;
        return flying && !WingsTransport.carries(p);
    }

    public static float stamina() {
        return stamina / STAMINA_MAX;
    }

    /** The extra FOV from speed, interpolated per frame; zero when not flying. */
    public static float fovBoost(float tickDelta) {
        if (!flying()) return 0.0F;
        return class_3532.method_16439(class_3532.method_15363(tickDelta, 0.0F, 1.0F), prevFov, fov);
    }

    /** Degrees of bank to lean into a turn, interpolated per frame. */
    public static float bank(float tickDelta) {
        if (bank == 0.0F && prevBank == 0.0F) return 0.0F;
        var p = class_310.method_1551().field_1724;
        if (WingsTransport.carries(p)) return 0.0F;
        return class_3532.method_16439(class_3532.method_15363(tickDelta, 0.0F, 1.0F), prevBank, bank);
    }

    public static void reset() {
        WingsTransport.clearDeparture();
        deckJumpWindow = 0;
        deckJumpShip = null;
        jumpWasDown = false;
        flying = false;
        stamina = STAMINA_MAX;
        sinceFlap = FLAP_PERIOD_TICKS;
        hoverAnchor = Double.NaN;
        bank = 0.0F;
        prevBank = 0.0F;
        diveRamp = 0.0;
        slip = 0.0;
        hoverLock = false;
        lastHeading = 0.0F;
        fov = fovTarget = prevFov = 0.0F;
    }

    /** Holds the player still in the air until a movement key is pressed. */
    public static void lockHover() {
        var player = class_310.method_1551().field_1724;
        if (player != null && !WingsTransport.carries(player)) {
            hoverLock = true;
        }
    }

    public static boolean hovering() {
        return hoverLock && flying();
    }

    /** Whether the flight model drives this player this tick. */
    public static boolean isDriving(class_746 p) {
        var client = class_310.method_1551();
        return flying && p != null && p == client.field_1724
                && !creative(client)
                && !WingsControls.foreignBody(p) && !p.method_24828()
                && !p.method_5799() && !p.method_6128()
                && !WingsTransport.carries(p) && p.method_37908() != null;
    }

    private static boolean creative(class_310 client) {
        return client.field_1761 != null
                && (client.field_1761.method_2920() == class_1934.field_9220
                        || client.field_1761.method_2920() == class_1934.field_9219);
    }

    /** Advances takeoff, landing and stamina one tick; {@link #applyTravel} runs the movement. */
    public static void tick(class_310 client) {
        var p = client.field_1724;
        if (p == null || client.field_1687 == null) {
            reset();
            return;
        }
        var creative = creative(client);
        boolean ready = !WingsControls.foreignBody(p) && WingsState.has(p.method_5667())
                && WingsState.extent(p.method_5667(), 1.0F) > 0.6F;
        var keys = WingsControls.read(client, p);
        boolean holding = (keys & WingsControls.JUMP) != 0;
        WingsTransport.updateDeparture();
        // While a transport carries the player, flight stands down each tick; only a second jump
        // press within 7 ticks over the same free deck, in mid-air, leaves the deck and starts
        // flying.
        if (WingsTransport.carries(p)) {
            String deckId = ready && !creative && !p.method_5799() && !p.method_6128()
                    ? WingsTransport.freeDeckId(p) : null;
            // Off a free deck, or on a different one, the double-press window closes.
            if (deckId == null || !deckId.equals(deckJumpShip)) deckJumpWindow = 0;
            deckJumpShip = deckId;
            if (deckJumpWindow > 0) deckJumpWindow--;
            boolean tap = holding && !jumpWasDown;
            // A second press in mid-air while the window is open leaves the deck and takes off.
            if (deckId != null && tap && !p.method_24828() && deckJumpWindow > 0
                    && WingsTransport.leaveDeck(p, deckId)) {
                flying = true;
                sinceFlap = FLAP_PERIOD_TICKS;
            } else {
                yieldToTransport();
                if (deckId != null && tap) {
                    deckJumpWindow = 7;
                } else if (p.method_24828() && !holding) deckJumpWindow = 0;
                regen(REGEN_GROUND);
                jumpWasDown = holding;
                return;
            }
        }
        deckJumpWindow = 0;
        deckJumpShip = null;
        // Not ready, creative, water or elytra end flight; stamina still regenerates at the rate
        // for ground or air.
        if (!ready || creative || p.method_5799() || p.method_6128()) {
            stop(p);
            regen(p.method_24828() ? REGEN_GROUND : REGEN_AIR);
            jumpWasDown = holding;
            return;
        }
        if (p.method_24828()) {
            stop(p);
            regen(REGEN_GROUND);
            jumpWasDown = holding;
            return;
        }
        if (!flying) {
            // Airborne: a fresh press, or enough room below, starts flight.
            boolean press = holding && !jumpWasDown;
            // A fresh press or enough air below starts flight; a small hop off a block does not.
            if (press || clearance(p) >= TAKEOFF_CLEARANCE) {
                flying = true;
                sinceFlap = FLAP_PERIOD_TICKS;
            }
        }
        regen(REGEN_AIR);
        if (flying) {
            wind(client, p, p.method_18798().method_1033());
            faceLook(p);
        }
        jumpWasDown = holding;
    }

    /** The flight model: replaces the player's travel for the tick while driving. */
    public static void applyTravel(class_746 p) {
        // Runs only when isDriving holds, so creative, water, elytra, ground and transport states
        // keep vanilla travel; tick decides whether flying is set at all.
        if (!isDriving(p)) return;
        var client = class_310.method_1551();
        prevBank = bank;
        prevFov = fov;
        int keys = WingsControls.read(client, p);
        boolean jump = (keys & WingsControls.JUMP) != 0;
        boolean sneak = (keys & WingsControls.SNEAK) != 0;
        boolean fwd = (keys & WingsControls.FORWARD) != 0;
        boolean back = (keys & WingsControls.BACK) != 0;
        boolean leftKey = (keys & WingsControls.LEFT) != 0;
        boolean rightKey = (keys & WingsControls.RIGHT) != 0;
        int side = (leftKey ? 1 : 0) - (rightKey ? 1 : 0);
        diveRamp = sneak ? Math.min(1.0, diveRamp + DIVE_RAMP_IN) : Math.max(0.0, diveRamp - DIVE_RAMP_OUT);
        if (hoverLock) {
            boolean strafe = leftKey || rightKey;
            // Any movement key breaks the lock; until then velocity is zeroed and the cues decay
            // by a fifth a tick.
            if (!fwd && !back && !strafe && !jump && !sneak) {
                // Locked hover: stand still and ease the cues back to rest.
                p.method_18799(class_243.field_1353);
                p.field_6017 = 0.0F;
                hoverAnchor = Double.NaN;
                slip = 0.0;
                prevBank = bank;
                prevFov = fov;
                bank += (0.0F - bank) * 0.2F;
                fov += (0.0F - fov) * 0.2F;
                faceLook(p);
                return;
            }
            hoverLock = false;
        }
        class_243 v = p.method_18798();
        if (slip != 0.0) {
            // Take out last tick's side slip so it does not count as forward speed.
            v = v.method_1023(Math.sin(lastHeading) * slip, 0.0, -Math.cos(lastHeading) * slip);
        }
        double horiz = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        // 0 at low speed (side keys slip), 1 at speed (side keys turn).
        double sideMix = smooth((horiz / CRUISE - SIDE_LOW) / (SIDE_HIGH - SIDE_LOW));
        if (side != 0 && sideMix > 0.0) {
            p.method_36456(p.method_36454() - side * KEY_TURN * (float) sideMix);
        }
        class_243 look = p.method_5828(1.0F);
        class_243 dir = new class_243(look.field_1352, 0.0, look.field_1350);
        dir = dir.method_1027() > 0.0001 ? dir.method_1029()
                : new class_243(Math.cos(lastHeading), 0.0, Math.sin(lastHeading));
        double dive = Math.max(0.0, -look.field_1351);
        double climb = Math.max(0.0, look.field_1351);
        // Climb power scales linearly with stamina up to CLIMB_POWER_FULL; at 14 stamina power is
        // 0.4, and below 0.7 stamina (power 0.02) jump no longer counts as hovering.
        float power = class_3532.method_15363(stamina / CLIMB_POWER_FULL, 0.0F, 1.0F);
        boolean hovering = jump && !sneak && power > 0.02F;
        boolean hold = !jump && !sneak && !fwd && !back;
        // The anchor is captured once on entering neutral hold and cleared by any input, so the
        // spring pulls back to where the hold began rather than chasing the current height.
        if (hold && Double.isNaN(hoverAnchor)) {
            hoverAnchor = p.method_23318();
        } else if (!hold) {
            hoverAnchor = Double.NaN;
        }
        double sinkTarget;
        double speedTarget;
        if (hold) {
            // A positive sink target means sinking: at 0.2 above the anchor the target sink is
            // 0.05, and any offset beyond 0.4 is capped at HOLD_RATE.
            sinkTarget = class_3532.method_15350((p.method_23318() - hoverAnchor) * ANCHOR_K, -HOLD_RATE, HOLD_RATE);
            speedTarget = horiz * HOVER_DRAG;
        } else if (sneak) {
            sinkTarget = SINK_LEVEL + (SNEAK_SINK - SINK_LEVEL) * diveRamp;
            speedTarget = SNEAK_SPEED + dive * DIVE_SPEED;
        } else if (hovering && !fwd) {
            sinkTarget = -CLIMB_RATE * power;
            speedTarget = horiz * HOVER_DRAG;
        } else if (hovering) {
            sinkTarget = -CLIMB_RATE * power;
            speedTarget = CRUISE + dive * DIVE_SPEED;
        } else {
            sinkTarget = SINK_LEVEL + dive * SINK_DIVE;
            // Without forward held, speed bleeds half a percent a tick instead of snapping to
            // cruise.
            speedTarget = (fwd ? CRUISE : horiz * 0.995) + dive * DIVE_SPEED - climb * CLIMB_DRAG;
            if (horiz < STALL_SPEED) {
                // Below stall speed sink rises linearly; at half of STALL_SPEED it adds 0.175.
                sinkTarget += SINK_STALL * (1.0 - horiz / STALL_SPEED);
            }
        }
        if (fwd) speedTarget += THRUST;
        if (back) speedTarget -= BRAKE;
        if (side != 0) speedTarget -= SLIP_DRAG * (1.0 - sideMix);
        // Clamped after thrust, brake and slip drag so no combination can go negative or exceed
        // MAX_SPEED.
        speedTarget = class_3532.method_15350(speedTarget, 0.0, MAX_SPEED);
        double wantVy = -sinkTarget;
        // Reversing vertical direction eases faster than continuing it.
        double tau = wantVy > 0.0 && v.field_1351 < 0.0 || wantVy < 0.0 && v.field_1351 > 0.0 ? VY_TAU_TURN : VY_TAU;
        double vy = v.field_1351 + (wantVy - v.field_1351) * tau;
        horiz += (speedTarget - horiz) * VH_TAU;
        double turn = sneak ? TURN_DIVE : TURN_GLIDE;
        double vx = v.field_1352 + (dir.field_1352 * horiz - v.field_1352) * turn;
        double vz = v.field_1350 + (dir.field_1350 * horiz - v.field_1350) * turn;
        double cur = Math.sqrt(vx * vx + vz * vz);
        // Turning only redirects the horizontal velocity: the blended vector is rescaled to the
        // eased speed so steering neither gains nor loses speed; near zero the direction is
        // undefined and left alone.
        if (cur > 1e-06) {
            vx = vx / cur * horiz;
            vz = vz / cur * horiz;
        }
        double slipTarget = side * SLIP_SPEED * (1.0 - sideMix);
        slip += (slipTarget - slip) * SLIP_TAU;
        if (Math.abs(slip) > 0.0001) {
            vx += dir.field_1350 * slip;
            vz += -dir.field_1352 * slip;
        }
        sinceFlap++;
        int period = WingsAnimatable.flapPeriod(p);
        if (hovering && sinceFlap >= period) {
            sinceFlap = 0;
            flapSound(client, p, 0.55F + 0.45F * class_3532.method_15363(stamina / STAMINA_MAX, 0.0F, 1.0F));
        }
        // Holding still and sneak-diving cost nothing; climbing costs in proportion to power, so
        // drain fades as stamina runs low.
        if (!hold && !sneak) {
            float cost = hovering ? CLIMB_DRAIN * power : fwd ? CRUISE_DRAIN : 0.0F;
            // Slipping at low speed costs cruise drain scaled by how far the side keys are from
            // turning.
            if (side != 0 && cost == 0.0F) {
                cost = CRUISE_DRAIN * (float) (1.0 - sideMix);
            }
            if (cost > 0.0F) {
                stamina = Math.max(0.0F, stamina - cost);
            }
        }
        if (hold && side != 0) {
            stamina = Math.max(0.0F, stamina - CRUISE_DRAIN * (float) (1.0 - sideMix));
        }
        if (!hold && !sneak) {
            // Outside a climb, upward speed is capped low so diving momentum converts into only a
            // small rise.
            double cap = hovering ? (fwd ? CLIMB_CAP_FLY : CLIMB_RATE) * power : CLIMB_CAP_HOVER;
            vy = Math.min(vy, cap);
        }
        class_243 out = new class_243(vx, vy, vz);
        double speed = out.method_1033();
        if (speed > MAX_SPEED) {
            out = out.method_1021(MAX_SPEED / speed);
        }
        // Heading is kept in radians; the difference is converted to degrees and wrapped so
        // crossing ±180 does not read as a full turn.
        float heading = (float) Math.atan2(dir.field_1350, dir.field_1352);
        float dHeading = class_3532.method_15393((heading - lastHeading) * 57.295776F);
        lastHeading = heading;
        // Bank scales with turn rate and speed up to cruise: 2 degrees of turn at cruise asks for
        // 9 degrees of bank, capped at 28.
        float want = (float) class_3532.method_15350(dHeading * BANK_PER_DEG * Math.min(1.0, horiz / CRUISE),
                -BANK_MAX, BANK_MAX);
        bank += (want - bank) * 0.1F;
        p.method_18799(out);
        p.method_5784(class_1313.field_6308, p.method_18798());
        class_243 after = p.method_18798();
        // A horizontal collision drops both horizontal speed and slip, so the next tick does not
        // subtract a slip that was never applied.
        if (p.field_5976) {
            after = new class_243(0.0, after.field_1351, 0.0);
            slip = 0.0;
        }
        if (p.field_5992) {
            after = new class_243(after.field_1352, 0.0, after.field_1350);
        }
        p.method_18799(after);
        // Fall distance is zeroed every flying tick so landing out of flight never deals fall
        // damage.
        p.field_6017 = 0.0F;
        // At MAX_SPEED over is 1 and the FOV target 0.22; at or below cruise it is zero.
        double over = Math.max(0.0, speed - CRUISE) / (MAX_SPEED - CRUISE);
        fovTarget = (float) (0.22 * over);
        fov += (fovTarget - fov) * 0.25F;
    }

    /** Eases a player's body toward the direction it moved this tick. */
    public static void faceCourse(class_1657 rider) {
        if (WingsTransport.carries(rider)) return;
        double dx = rider.method_23317() - rider.field_6014;
        double dz = rider.method_23321() - rider.field_5969;
        double moved = Math.hypot(dx, dz);
        if (moved < COURSE_MIN) return;
        float want = (float) (class_3532.method_15349(dz, dx) * 57.295776F) - 90.0f;
        float gap = class_3532.method_15393(want - rider.field_6283);
        rider.field_6283 = class_3532.method_15393(rider.field_6283 + gap * 0.3f);
    }

    /** Cubic ease for threshold blending, so forces meet without a crease at the edge. */
    private static double smooth(double t) {
        t = class_3532.method_15350(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /** Eases the body toward the travel heading (or the look when slow) and points the head along the look. */
    private static void faceLook(class_746 p) {
        var v = p.method_18798();
        double h = Math.hypot(v.field_1352, v.field_1350);
        float want = h > 0.08 ? (float) (class_3532.method_15349(v.field_1350, v.field_1352) * 57.295776F) - 90f
                : p.method_36454();
        float gap = class_3532.method_15393(want - p.field_6283);
        p.field_6283 = class_3532.method_15393(p.field_6283 + gap * 0.35f);
        p.field_6241 = p.method_36454();
    }

    /** Distance to the first block below the feet, up to the ray's length. */
    private static double clearance(class_746 p) {
        var from = p.method_19538();
        // The ray runs 0.1 beyond the takeoff clearance, so a miss returns the full length and
        // still passes the threshold.
        var to = from.method_1031(0.0, -(TAKEOFF_CLEARANCE + 0.1), 0.0);
        return p.method_37908().method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p))
                .method_17784().method_1022(from);
    }

    /** Ends flight, with a landing sound on touchdown, and eases the cues out. */
    private static void stop(class_746 p) {
        WingsTransport.clearDeparture();
        if (flying && p.method_24828()) {
            p.method_37908().method_8486(p.method_23317(), p.method_23318(), p.method_23321(),
                    class_3417.field_14869, class_3419.field_15248, 0.35f, 1.5f, false);
        }
        flying = false;
        slip = 0.0;
        hoverAnchor = Double.NaN;
        prevBank = bank;
        prevFov = fov;
        bank += (0.0F - bank) * 0.25F;
        fov += (0.0F - fov) * 0.25F;
    }

    /** A transport taking control: flight stands down at once, without a landing sound. */
    private static void yieldToTransport() {
        WingsTransport.clearDeparture();
        flying = false;
        hoverAnchor = Double.NaN;
        hoverLock = false;
        sinceFlap = FLAP_PERIOD_TICKS;
        diveRamp = 0.0;
        // Unlike stop, the cues are zeroed at once rather than eased, so no bank or FOV lingers
        // while carried.
        fovTarget = fov = prevFov = bank = prevBank = 0.0F;
        windDelay = 0;
    }

    private static void regen(float perTick) {
        stamina = Math.min(STAMINA_MAX, stamina + perTick);
    }

    private static void flapSound(class_310 client, class_746 p, float power) {
        p.method_37908().method_8486(p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_14869, class_3419.field_15248, 0.5f * power,
                0.7f + client.field_1687.field_9229.method_43057() * 0.1f, false);
    }

    private static void wind(class_310 client, class_746 p, double speed) {
        if (speed < 0.55) return;
        // Wind plays at most once every 10 ticks above 0.55 speed, louder and higher with speed;
        // volume stays between 0.05 and 0.5.
        if (--windDelay > 0) return;
        windDelay = 10;
        float vol = (float) class_3532.method_15350((speed - 0.5) * 0.7, 0.05, 0.5);
        p.method_37908().method_8486(p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_14572, class_3419.field_15248, vol, 0.85f + (float) speed * 0.25f, false);
    }

}
