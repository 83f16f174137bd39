/*
 * Drives the fire element's client side end to end: each test feeds a script of host events (binds
 * config, key presses, look changes, server packets written as hex bytes, ticks and frames) to a
 * fresh ScriptRun and checks what the client printed. Most tests go through run, which puts START
 * before their own lines, so the binds file is written, Steve has joined, the c2s channel is open
 * and the look is fixed before anything else happens. The helpers then slice the output:
 * ScriptRun.after or next picks the lines that follow one script line, and sent, count, xs, near
 * and camera filter those lines by prefix or position.
 */
package daldelin.magic.fire;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** The fire element through the host: channels votivefire:c2s / votivefire:s2c, raw big-endian bytes. */
class FireTest {
    /**
     * Written before the join, so the client reads it at start; each fire verb maps to a key code,
     * which is why a test's "key down 78" presses stream and "key down 88" presses volley. The
     * test that needs other binds writes its own config line instead of using START.
     */
    static final String BINDS = "config votiveoblik_spell_binds.json {\"fire.spark\":90,\"fire.volley\":88,\"fire.place\":67,"
            + "\"fire.detonate\":86,\"fire.wall\":66,\"fire.stream\":78,\"fire.catch\":77}";
    /**
     * The empty last element leaves a trailing newline after the look line, so the first line a
     * test appends starts on a line of its own instead of being glued to "look 90 -10".
     */
    static final String START = String.join("\n", BINDS, "join Steve", "channels votivefire:c2s", "tick 1", "look 90 -10", "");
    /**
     * Every outgoing packet the tests look for begins with this text, followed by its payload as
     * hex.
     */
    static final String C2S = "send votivefire:c2s ";
    /**
     * The printed render line starts with a frame number, so tests append a texture file name and
     * vertex count to this and match with endsWith.
     */
    static final String LAYER = "layer entity_cutout_no_cull texture votivemagicskills:textures/fx/";
    /** yaw 90, pitch -10 */
    static final String LOOK = "42b40000c1200000";
    /**
     * Particle lines print coordinates with two decimals; the eye is at x 0.5, z 0.5 and height
     * 65.62, which is where a held beam starts.
     */
    static final String EYE = "0.50 65.62 0.50";
    /**
     * The camera line for the unshaken view at START's look; a shake shows as any difference from
     * this exact string.
     */
    static final String REST = "camera pos 0.500 65.620 0.500 yaw 90.0 pitch -10.0 roll 0.0 fov 70.0";

    /**
     * Sets the mods property for the run, and fails at once if the client reported any fire
     * texture missing, so the texture checks in the tests never fail for that reason.
     */
    static ScriptRun run(String... lines) throws Exception {
        ScriptRun r = ScriptRun.run(START + String.join("\n", lines), "standin.mods=votiveoblik");
        assertFalse(r.lines.stream().anyMatch(l -> l.startsWith("missing votivemagicskills:textures/fx/")), String.join("\n", r.lines));
        return r;
    }

    /** The lines printed by the script line after the one given (the tick that runs a packet's task). */
    static List<String> next(ScriptRun r, String scriptLine) {
        // Uses only the first echo of the script line, so each packet string passed here has to
        // appear once in the script; if it is not there at all, indexOf gives -1 and the search
        // starts from the top.
        int i = r.lines.indexOf("> " + scriptLine) + 1;
        while (!r.lines.get(i).startsWith("> ")) i++;
        List<String> out = new ArrayList<>();
        // The loop above skipped to the next echoed line (the tick that runs the packet's task),
        // and this one collects everything printed after that line up to the following echo or the
        // end of output.
        for (i++; i < r.lines.size() && !r.lines.get(i).startsWith("> "); i++) out.add(r.lines.get(i));
        return out;
    }

    static List<String> sent(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith(C2S)).toList();
    }

    static long count(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }

    /** The x of each particle of this kind: the beams run along -x from x 0.5 (yaw 90). */
    static double[] xs(List<String> lines, String kind) {
        // The line reads "particle <kind> at x y z", so field 3 is x; ending the prefix with " at
        // " makes the kind match exactly.
        return lines.stream().filter(l -> l.startsWith("particle minecraft:" + kind + " at "))
                .mapToDouble(l -> Double.parseDouble(l.split(" ")[3])).toArray();
    }

    static String camera(List<String> lines) {
        // Takes the first camera line of the slice and throws if the frame printed none.
        return lines.stream().filter(l -> l.startsWith("camera pos ")).findFirst().orElseThrow();
    }

    /** Whether a particle of this kind lies within 0.1 of the point. */
    static boolean near(List<String> lines, String kind, double x, double y, double z) {
        // Each of x, y and z must be within 0.1, a box around the point rather than a distance.
        return lines.stream().filter(l -> l.startsWith("particle minecraft:" + kind + " at ")).map(l -> l.split(" "))
                .anyMatch(a -> Math.abs(Double.parseDouble(a[3]) - x) < 0.1 && Math.abs(Double.parseDouble(a[4]) - y) < 0.1
                        && Math.abs(Double.parseDouble(a[5]) - z) < 0.1);
    }

    /**
     * Nothing is sent at tick 2, before the server lists the channel; the hello byte 01 goes out
     * in the tick after "channels" and again after a disconnect and rejoin, even without a second
     * channels line.
     */
    @Test
    void helloGoesOnceASessionOnceTheServerReceivesTheChannel() throws Exception {
        ScriptRun r = ScriptRun.run(String.join("\n", "join Steve", "tick 2", "channels votivefire:c2s", "tick 3",
                "disconnect", "tick", "join Steve", "tick 4"));
        assertEquals(0, count(r.after("tick 2"), C2S), String.join("\n", r.lines));
        assertEquals(List.of(C2S + "01"), r.after("tick 3"));
        // sent is needed here because other lines print in the rejoin tick as well.
        assertEquals(List.of(C2S + "01"), sent(r.after("tick 4")));
    }

    /**
     * The expected payload is 02, the verb, 01 for press or 00 for release, LOOK, then a flag
     * byte; 06 is on the ground (2) plus moving (4).
     */
    @Test
    void aVerbKeySendsItsPressAndReleaseWithFlags() throws Exception {
        // Forward is held throughout, so both the press in the first tick and the release in the
        // tick after key up carry the moving flag.
        ScriptRun r = run("key down forward", "key down 78", "tick", "key up 78", "tick 2");
        // verb 5 (stream), on the ground (2) and moving (4)
        assertTrue(r.after("tick").contains(C2S + "020501" + LOOK + "06"), String.join("\n", r.lines));
        // The release repeats the look and flags of the press.
        assertEquals(List.of(C2S + "020500" + LOOK + "06"), sent(r.after("tick 2")));
    }

    /**
     * This test writes its own binds: volley on 88, catch bound to null and spark left out, so
     * keys 77 and 90 send nothing.
     */
    @Test
    void verbKeysSendOnlyEdgesNothingUnboundAndAScreenReleasesThem() throws Exception {
        ScriptRun r = ScriptRun.run(String.join("\n", "config votiveoblik_spell_binds.json {\"fire.volley\":88,\"fire.catch\":null}",
                "join Steve", "channels votivefire:c2s", "tick", "look 90 -10",
                "key down 77", "key down 90", "tick 2", "key down sneak", "key down 88", "tick 3",
                "screen open", "tick 4", "key up 88", "key down 88", "tick 5", "screen close", "tick 6"));
        // catch is null and spark not in the file: unbound
        assertEquals(0, count(r.after("tick 2"), C2S), String.join("\n", r.lines));
        // held three ticks, one press; the sneak key sets flag 1
        assertEquals(List.of(C2S + "020101" + LOOK + "03"), r.after("tick 3"));
        // the screen also lets go of the sneak key
        assertEquals(List.of(C2S + "020100" + LOOK + "02"), r.after("tick 4"));
        // While the screen is open, letting go of 88 and pressing it again sends nothing.
        assertEquals(List.of(), r.after("tick 5"));
        // When the screen closes with 88 still down, it counts as a new press; the flag is now 02
        // because the screen let go of the sneak key.
        assertEquals(List.of(C2S + "020101" + LOOK + "02"), sent(r.after("tick 6")));
    }

    /**
     * Holding place (67) for 10 ticks gives 5 gaze packets of 03, LOOK and flag 02, one every
     * other tick; holding volley (88) for 9 ticks gives none.
     */
    @Test
    void gazeGoesEveryOtherTickOnlyWhileSparkPlaceWallOrStreamIsHeld() throws Exception {
        ScriptRun r = run("key down 67", "tick 10", "key up 67", "key down 88", "tick 9");
        assertEquals(5, count(r.after("tick 10"), C2S + "03" + LOOK + "02"), String.join("\n", r.lines));
        assertEquals(0, count(r.after("tick 9"), C2S + "03"));
    }

    /**
     * The sphere packet's stage and flying state leave the beam at its base length; with look 90 0
     * the beam runs along -x from the eye.
     */
    @Test
    void heldStreamDrawsTheBeamFromTheEyesAtItsBaseLength() throws Exception {
        // a stage-3 sphere that is flying (state 1) does not lengthen the beam
        ScriptRun r = run("send votivefire:s2c 01 01 01 00000007 03 00 01 00 00 00000000 00000000", "look 90 0",
                "key down 78", "tick 3");
        List<String> t = r.after("tick 3");
        // Nine small flames sit exactly at the eye in these three ticks.
        assertEquals(9, count(t, "particle minecraft:small_flame at " + EYE), String.join("\n", t));
        double[] x = xs(t, "flame");
        assertEquals(24, x.length);
        // Every flame lies between just past the eye (0.7) and the base length 5.5 down -x, with
        // 0.2 left for spread.
        for (double v : x) assertTrue(v < 0.7 && v > 0.5 - 5.5 - 0.2, "flame at x " + v);
    }

    /**
     * The 02 packet creates the sphere, whose texture in the first frame is fire_orb_n; the later
     * 01 packet for it marks it orbiting, after which frame 2 draws fire_orb_o and the held stream
     * grows by 0.9 per stage.
     */
    @Test
    void stateSetsTheSphereMetaAndItsOrbitingStageLengthensTheStream() throws Exception {
        ScriptRun r = run("send votivefire:s2c 02 00000007 00 00000001 4000000000000000 4050000000000000 4000000000000000 00 00 02 00 01",
                "tick", "frame",
                "send votivefire:s2c 01 01 01 00000007 03 00 00 00 00 00000000 00000000", "look 90 0", "key down 78", "tick 3",
                "frame 2");
        assertTrue(r.after("frame").stream().anyMatch(l -> l.endsWith(LAYER + "fire_orb_n.png vertices 8")), String.join("\n", r.lines));
        assertTrue(r.after("frame 2").stream().anyMatch(l -> l.endsWith(LAYER + "fire_orb_o.png vertices 8")));
        // 5.5 + 0.9 per stage: the last flame lies past 6.5 blocks
        assertTrue(java.util.Arrays.stream(xs(r.after("tick 3"), "flame")).anyMatch(v -> v < 0.5 - 6.5), String.join("\n", r.lines));
    }

    /**
     * Effect packets are 02 to create, 03 to move and 04 to end; twelve ticks after the three
     * ends, frame 3 draws no fx texture.
     */
    @Test
    void effectsSpawnMoveAndEndWithTheirTexturesAndParticles() throws Exception {
        ScriptRun r = run(
                // a flying sphere at (2, 65, 2), a wall segment, a mine
                "send votivefire:s2c 02 00000001 00 00000001 4000000000000000 4050400000000000 4000000000000000 00 00 01 00 01",
                "send votivefire:s2c 02 00000002 01 00000001 C000000000000000 4050000000000000 4000000000000000 00000000 00 04 40A00000 01",
                "send votivefire:s2c 02 00000003 02 00000001 C000000000000000 4050000000000000 C000000000000000 02",
                "tick", "frame",
                // the sphere moves to (6, 66, 6)
                "send votivefire:s2c 03 00000001 00 4018000000000000 4050800000000000 4018000000000000 00 00 01 00 00000000",
                "tick 2", "frame 10",
                "send votivefire:s2c 04 00000001 01 4018000000000000 4050800000000000 4018000000000000",
                "send votivefire:s2c 04 00000002 00 C000000000000000 4050000000000000 4000000000000000",
                "send votivefire:s2c 04 00000003 00 C000000000000000 4050000000000000 C000000000000000",
                "tick 12", "frame 3");
        List<String> f = r.after("frame");
        // Each effect shows its own texture in the first frame: sphere 8 vertices, wall segment
        // 24, mine 8.
        for (String tex : List.of("fire_orb_n.png vertices 8", "fire_cell.png vertices 24", "fire_rune.png vertices 8"))
            assertTrue(f.stream().anyMatch(l -> l.endsWith(LAYER + tex)), tex + "\n" + String.join("\n", r.lines));
        // the flight trail follows the sphere to its new place
        assertTrue(near(r.after("frame 10"), "flame", 6, 66, 6), String.join("\n", r.lines));
        // Checking for any "textures/fx/" text catches every fx layer at once.
        assertTrue(r.after("frame 3").stream().noneMatch(l -> l.contains("textures/fx/")), String.join("\n", r.lines));
    }

    /**
     * Types 3 and 7 are dropped on creation, so the update and end that name them change nothing,
     * and only the sphere is drawn.
     */
    @Test
    void unknownEffectsAreIgnoredAndAnEndedOneGoesAfterItsFade() throws Exception {
        ScriptRun r = run(
                // a patch (type 3) and a type 7 are dropped; an update and an end for them change nothing
                "send votivefire:s2c 02 00000001 03 00000001 4000000000000000 4050000000000000 4000000000000000 02",
                "send votivefire:s2c 02 00000002 07 00000001 4000000000000000 4050000000000000 4000000000000000 02",
                "send votivefire:s2c 03 00000001 03 4000000000000000 4050000000000000 4000000000000000 02",
                "send votivefire:s2c 04 00000002 00 4000000000000000 4050000000000000 4000000000000000",
                "send votivefire:s2c 02 00000003 00 00000001 4000000000000000 4050400000000000 4000000000000000 00 00 02 00 01",
                "tick", "frame",
                "send votivefire:s2c 04 00000003 00 4000000000000000 4050400000000000 4000000000000000",
                "tick 6", "frame 2", "tick 1", "frame 3");
        List<String> f = r.after("frame");
        // Exactly one fx line in the first frame: the sphere's.
        assertEquals(1, f.stream().filter(l -> l.contains("textures/fx/")).count(), String.join("\n", r.lines));
        assertTrue(f.stream().anyMatch(l -> l.endsWith(LAYER + "fire_orb_n.png vertices 8")));
        // a sphere fades 6 ticks after its end and is removed on the 7th
        assertTrue(r.after("frame 2").stream().anyMatch(l -> l.endsWith(LAYER + "fire_orb_n.png vertices 8")));
        assertTrue(r.after("frame 3").stream().noneMatch(l -> l.contains("textures/fx/")));
    }

    /**
     * Event packets are 05 followed by a kind byte (00 explosion, 01 ring, 02 sparks, 03 absorb,
     * 04 remote stream); next reads the tick right after each packet, so every count comes from
     * one tick.
     */
    @Test
    void eventsDrawExplosionsRingsSparksAbsorbsAndRemoteStreams() throws Exception {
        String explosion = "send votivefire:s2c 05 00 00000000 3FE0000000000000 4050400000000000 3FE0000000000000 40000000 00000000";
        String ring = "send votivefire:s2c 05 01 00000000 4000000000000000 4050000000000000 4000000000000000 40400000 00000000";
        String sparks = "send votivefire:s2c 05 02 00000000 4000000000000000 4050000000000000 4000000000000000 40200000 00000000";
        String absorb = "send votivefire:s2c 05 03 00000002 4000000000000000 4050000000000000 4000000000000000 00000000 00000000";
        String stream = "send votivefire:s2c 05 04 00000002 0000000000000000 0000000000000000 0000000000000000 40C00000 00000000";
        String noOwner = "send votivefire:s2c 05 04 00000063 0000000000000000 0000000000000000 0000000000000000 40C00000 00000000";
        // Alex is placed at x 4.5 facing yaw 90, so a stream event naming him starts at his eye
        // and runs along -x.
        ScriptRun r = run("player add Alex 4.5 64 0.5", "player move Alex 4.5 64 0.5 90 0",
                explosion, "tick", "frame", ring, "tick 2", "frame 2", sparks, "tick 3", absorb, "tick 4", "frame 3",
                stream, "tick 5", noOwner, "tick 6");
        List<String> e = next(r, explosion);
        // The explosion spawns flames, small flames and large smoke in its first tick.
        for (String k : List.of("flame", "small_flame", "large_smoke")) assertTrue(count(e, "particle minecraft:" + k + " ") > 0, k);
        assertTrue(r.after("frame").stream().anyMatch(l -> l.endsWith(LAYER + "fire_expl.png vertices 8")), String.join("\n", r.lines));
        // The ring's wave draws in the translucent cull layer, not LAYER's cutout one.
        assertTrue(r.after("frame 2").stream().anyMatch(l -> l.endsWith("layer entity_translucent_cull texture votivemagicskills:textures/fx/fire_wave.png vertices 8")));
        // A ring spawns 27 flames in its tick.
        assertEquals(27, count(next(r, ring), "particle minecraft:flame "));
        // 2.5 sparks round up to 3
        assertEquals(3, count(next(r, sparks), "particle minecraft:small_flame "));
        // The absorb spawns 6 flames.
        assertEquals(6, count(next(r, absorb), "particle minecraft:flame "));
        // its flash and the first explosion's, still alive at 10 of its 11 ticks
        assertTrue(r.after("frame 3").stream().anyMatch(l -> l.endsWith(LAYER + "fire_expl.png vertices 16")));
        // Alex's beam starts at his eyes and runs 6 blocks toward -x
        List<String> s = next(r, stream);
        // Three small flames sit exactly at Alex's eye, 4.50 65.62 0.50.
        assertEquals(3, count(s, "particle minecraft:small_flame at 4.50 65.62 0.50"), String.join("\n", s));
        double[] x = xs(s, "flame");
        assertEquals(8, x.length);
        // The eight flames lie between just past his eye and about 6 blocks down -x, with 0.2 left
        // for spread.
        for (double v : x) assertTrue(v < 4.7 && v > 4.5 - 6.2, "flame at x " + v);
        // noOwner names an owner who is not in the world, and its tick prints no particle of any
        // kind.
        assertEquals(0, count(next(r, noOwner), "particle "));
    }

    /**
     * The far explosion, 18 blocks away, leaves the camera at REST; the near one moves it in frame
     * 2; 20 ticks later it is back at REST.
     */
    @Test
    void anExplosionShakesTheCameraWhichFadesButNotFrom18BlocksAway() throws Exception {
        String near = "send votivefire:s2c 05 00 00000000 3FE0000000000000 4050400000000000 3FE0000000000000 40000000 3F800000";
        String far = "send votivefire:s2c 05 00 00000000 4032800000000000 4050000000000000 3FE0000000000000 40000000 3F800000";
        ScriptRun r = run(far, "tick", "frame", near, "tick 2", "frame 2", "tick 20", "frame 3");
        assertEquals(REST, camera(r.after("frame")), String.join("\n", r.lines));
        assertNotEquals(REST, camera(r.after("frame 2")));
        assertEquals(REST, camera(r.after("frame 3")));
    }

    @Test
    void aServerMessageShowsOnTheActionBar() throws Exception {
        // Packet 06 carries a two-byte length and then the text's bytes, which the client shows as
        // an action bar line.
        ScriptRun r = run("send votivefire:s2c 06 0002 4869", "tick 2");
        assertTrue(r.after("tick 2").contains("actionbar Hi"), String.join("\n", r.lines));
    }
}
