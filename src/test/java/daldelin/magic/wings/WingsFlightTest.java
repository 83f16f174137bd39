package daldelin.magic.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Wing flight of the local player, its camera and pose cues, and transport, through the host. */
class WingsFlightTest {
    /**
     * Same id as STEVE in HarpyDevilWingsTest: the local player.
     */
    static final String LOCAL = "00000000-0000-0000-0000-000000000001";
    /**
     * wm 20: the wings are grown 20 ticks after this message, so scripts wait 25 before jumping.
     */
    static final String WINGS = "send votivemagicskills:form {\"u\":\"" + LOCAL + "\",\"w\":true,\"wk\":\"harpy\",\"wm\":20}";
    static final String FLAP = "sound minecraft:field_14869 players";

    /** The numbers of a state or camera line: pos, vel, yaw, pitch; or pos, yaw, pitch, roll, fov. */
    static double[] nums(String line) {
        // Takes every number with a decimal point; ids and integers drop out, so a state line
        // gives pos at 0 to 2 and vel at 3 to 5.
        return java.util.Arrays.stream(line.split(" ")).filter(s -> s.matches("-?\\d+\\.\\d+"))
                .mapToDouble(Double::parseDouble).toArray();
    }

    static List<String> states(ScriptRun run) {
        return run.lines.stream().filter(l -> l.startsWith("state ")).toList();
    }

    static String script(String... lines) {
        return "join Steve\nplayer add Alex 2.5 64 0.5\n" + WINGS + "\n" + String.join("\n", lines);
    }

    @Test
    void jumpTakesOffClimbsAndLandingStopsFlight() throws Exception {
        ScriptRun run = ScriptRun.run(script("tick 25", "key down jump", "tick 20", "state", "key up jump",
                "key down sneak", "tick 60", "state"));
        // up[1] is the height.
        double[] up = nums(run.after("state").get(0));
        assertTrue(up[1] > 70 && run.after("state").get(0).contains("onGround false"), String.join("\n", run.lines));
        assertTrue(run.after("tick 20").stream().anyMatch(l -> l.startsWith(FLAP)));
        // the sneak dive reaches the floor: the landing sound, and flight is over
        assertTrue(run.after("tick 60").stream().anyMatch(l -> l.startsWith(FLAP) && l.endsWith("volume 0.35 pitch 1.50")));
        assertTrue(run.lines.get(run.lines.size() - 2).matches("state .* pos \\S+ 64\\.000 .* onGround true .*"));
    }

    @Test
    void halfGrownWingsDoNotFlyAndCreativeStopsFlight() throws Exception {
        // The second jump comes 5+1+14+10 = 30 ticks in, past the 20-tick grow.
        ScriptRun run = ScriptRun.run(script("tick 5", "key down jump", "tick 1", "key up jump", "tick 14", "state",
                "tick 10", "key down jump", "tick 20", "gamemode creative", "tick 15", "state"));
        // at a quarter grown the jump is a plain one: back on the floor
        assertTrue(run.after("state").get(0).matches("state .* pos \\S+ 64\\.000 .* onGround true .*"), String.join("\n", run.lines));
        // in creative the wings let go, though jump is held: falling
        double[] fall = nums(states(run).get(1));
        // fall[4] is the vertical velocity.
        assertTrue(fall[4] < -0.3, String.join("\n", run.lines));
    }

    @Test
    void hoverLockHoldsTheHeightUntilAKey() throws Exception {
        ScriptRun run = ScriptRun.run(script("tick 25", "key down jump", "tick 20", "key up jump",
                "send votivemagicskills:form {\"u\":\"" + LOCAL + "\",\"a\":\"wings_hold\"}", "tick 1", "state",
                "tick 15", "state Steve", "key down forward", "tick 5", "state"));
        List<String> states = states(run);
        double[] a = nums(states.get(0)), b = nums(states.get(1)), c = nums(states.get(2));
        // The height must match exactly across 15 ticks; b is read with state Steve.
        assertEquals(a[1], b[1], 1e-9, String.join("\n", run.lines));
        assertTrue(states.get(1).contains("vel 0.000 0.000 0.000"));
        // Index 2 is z, the forward axis here.
        assertTrue(c[2] > b[2] + 0.1, "forward breaks the lock");
    }

    @Test
    void theCameraBanksAndWidensInFlightAndSneakKeepsStanding() throws Exception {
        ScriptRun run = ScriptRun.run(script("perspective back", "key down sneak", "tick 25", "frame", "key up sneak",
                "perspective first", "key down jump", "tick 60", "key up jump", "key down forward",
                "look 0 20", "tick 30", "key down left", "tick 6", "camera", "key up left", "key up forward",
                "key down sneak", "tick 2", "state", "perspective back", "frame"));
        // The last two numbers of a camera line are roll and fov.
        double[] cam = nums(run.after("camera").get(0));
        // roll, then fov
        assertTrue(cam[cam.length - 2] > 1.0 && cam[cam.length - 1] > 71.0, String.join("\n", run.lines));
        // on the ground the sneak crouches, drawn two pixels lower; in flight the local player's own
        // isInSneakingPose answers no: standing, drawn where it is
        assertTrue(run.after("frame").contains("offset Steve 0.000 -0.125 0.000"), String.join("\n", run.lines));
        assertTrue(run.after("state").get(0).matches("state .* onGround false pose field_18076 .*"), String.join("\n", run.lines));
        assertTrue(run.after("frame", 2).stream().noneMatch(l -> l.startsWith("offset Steve")), String.join("\n", run.lines));
    }

    @Test
    void ridingAVehicleTakesOverFromTheWings() throws Exception {
        ScriptRun run = ScriptRun.run(script("tick 25", "key down jump", "tick 20", "player move Alex 2.5 70 0.5",
                "ride Alex", "tick 21", "state", "dismount", "tick 10", "state Steve"));
        List<String> riding = run.after("tick 21");
        assertTrue(riding.stream().noneMatch(l -> l.startsWith(FLAP)), String.join("\n", run.lines));
        assertTrue(run.after("state").get(0).matches("state .* pos 2\\.500 71\\.800 0\\.500 .* riding a08372b7-0196-321a-9229-cf04db6b7ceb"));
        // off the vehicle, with room below and jump held, the wings climb again
        double[] off = nums(states(run).get(1));
        // off[1] is the height and off[4] the vertical velocity: still rising.
        assertTrue(off[1] > 72.3 && off[4] > 0.1, String.join("\n", run.lines));
    }

    @Test
    void aShipDeckCarriesTheWingsAndADoubleJumpLeavesIt() throws Exception {
        // Alex gets wings of his own; the airships option makes the deck commands available.
        ScriptRun run = ScriptRun.run(script(WINGS.replace(LOCAL, "a08372b7-0196-321a-9229-cf04db6b7ceb"), "tick 25",
                "key down jump", "tick 10", "frame", "airships place deck -4 64 -4 4 80 4 0 65 3", "tick 10", "frame",
                "key up jump", "tick 30", "key down jump", "tick 1", "key up jump", "tick 1", "key down jump", "tick 1",
                "player move Alex 20 70 0.5", "tick 20", "state", "frame 2", "tick 90", "frame 3"), "standin.mods=airships");
        String all = String.join("\n", run.lines);
        assertTrue(run.after("frame").contains("pose Steve layer 2500 wings_climb"), all);
        // on the deck the wings yield: no flap while jump is held, and neither player keeps a pose
        assertTrue(run.after("tick 10", 2).stream().noneMatch(l -> l.startsWith(FLAP)), all);
        assertTrue(run.after("frame", 2).stream().noneMatch(l -> l.startsWith("pose ")), all);
        // the second press in the air leaves the deck; flight climbs on inside the deck area, not boarded again
        assertTrue(run.after("tick 1", 3).contains("airships leave deck"), all);
        // Index 1 is the height after the second press.
        assertTrue(nums(run.after("state").get(0))[1] > 70 && run.after("tick 20").stream().anyMatch(l -> l.startsWith(FLAP)), all);
        // Alex, off the deck, counts as carried until his record is 5 s old
        assertTrue(run.after("frame 2").stream().noneMatch(l -> l.startsWith("pose Alex")), all);
        // Alex left the deck at the move before tick 20: frame 2 is 20 ticks later, under the 100
        // ticks of 5 s, and frame 3 about 110, past it.
        assertTrue(run.after("frame 3").stream().anyMatch(l -> l.startsWith("pose Alex")), all);
    }
}
