/*
 * Checks the wing and horn jobs end to end by driving the script host with `ScriptRun` and
 * matching its printed output. The form packets build up each player's state, and the `tick` and
 * `frame` steps advance time and mark the points whose output is read back. One test puts a
 * reduced animation file ahead on the class path to test clip fallbacks. Another checks
 * `HornTransition` directly with fixed tick values.
 */
package daldelin.magic.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import daldelin.magic.horns.HornTransition;
import daldelin.magic.host.ScriptRun;

/** The rules the wing jobs rest on: the kind, the snapshot, what unload and disconnect clear, horn timing, clip fallbacks. */
class WingsRulesTest {
    static final String STEVE = "00000000-0000-0000-0000-000000000001";
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb", BOB = "2fc1c0be-b992-3d70-9697-5cfebf9d5c3b";

    /**
     * The rest is spliced in after `"f":null`, so it must be comma-separated JSON members without
     * braces. For example, `form(ALEX, "\"w\":true")` gives `send votivemagicskills:form
     * {"u":"<ALEX>","f":null,"w":true}`.
     */
    static String form(String uuid, String rest) {
        return "send votivemagicskills:form {\"u\":\"" + uuid + "\",\"f\":null," + rest + "}";
    }

    /**
     * Keeps only model lines, so assertions on drawn models ignore sound and other output.
     */
    static List<String> geo(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("geo ")).toList();
    }

    @Test
    void unknownKindIsHarpySnapshotClearsWingsAndHornsUnloadAndDisconnectForget() throws Exception {
        ScriptRun run = ScriptRun.run(String.join("\n", "join Steve", "player add Alex 2.5 64 3.5", "player add Bob -2.5 64 3.5",
                form(ALEX, "\"w\":true,\"wm\":10,\"wk\":\"devil\""), "tick 15",
                form(ALEX, "\"w\":true,\"wm\":10,\"wk\":\"phoenix\""), "tick 25", "frame 1",
                form(BOB, "\"w\":true,\"wk\":\"devil\",\"dh\":1"), "tick 1", "frame 2",
                "send votivemagicskills:form {\"all\":[{\"u\":\"" + BOB + "\",\"f\":null,\"w\":true,\"wk\":\"devil\"}]}",
                "tick 1", "frame 3",
                "player move Bob -2.5 70 3.5", "tick 20", "player move Bob -2.5 64 3.5", "tick 2", "frame 4",
                "player remove Bob", "player add Bob -2.5 64 3.5", "tick 1", "frame 5",
                "disconnect", "join Steve", "player add Bob -2.5 64 3.5", "tick 1", "frame 6"));
        // a change of kind with a length grows the wings again; an unknown kind is harpy: its sounds and model
        List<String> harpy = run.after("tick 25");
        // The sound is placed at 65.00, one block above the 64 Alex stands at; on failure the
        // whole run output is printed.
        assertTrue(harpy.contains("sound minecraft:field_14941 players at 2.50 65.00 3.50 volume 0.90 pitch 1.15"), String.join("\n", run.lines));
        assertFalse(harpy.stream().anyMatch(l -> l.startsWith("sound minecraft:field_15013")));
        // `assertEquals` means Alex's wings are the only model drawn at frame 1; Bob has had no
        // form yet.
        assertEquals(List.of("geo votivemagicskills:geo/wings.geo.json Alex base=animation.wings.rest"), geo(run.after("frame 1")));
        // a horn variant without "dhm" is there at once
        assertTrue(geo(run.after("frame 2")).contains("geo votivemagicskills:geo/devil_head_alt.geo.json Bob base=animation.devil.static"));
        // the snapshot: Alex is gone, Bob's horns are the default ones
        List<String> snapshot = geo(run.after("frame 3"));
        // The `all` list names only Bob, so Alex's state is dropped rather than kept.
        assertTrue(snapshot.stream().noneMatch(l -> l.contains(" Alex ")), String.join("\n", snapshot));
        // Bob's entry in the list has no `dh`, so his horns go back to the default head model.
        assertTrue(snapshot.contains("geo votivemagicskills:geo/devil_head.geo.json Bob base=animation.devil.static"));
        // unloading forgets the landing; disconnecting forgets the wings
        assertTrue(geo(run.after("frame 4")).contains("geo votivemagicskills:geo/devil_body.geo.json Bob base=animation.devil.land"));
        // Removing and re-adding Bob clears the landing, so the body shows `idle` instead of
        // `land`.
        assertTrue(geo(run.after("frame 5")).contains("geo votivemagicskills:geo/devil_body.geo.json Bob base=animation.devil.idle"),
                String.join("\n", run.after("frame 5")));
        // After `disconnect` and rejoining, Bob is added again but no model is drawn, so his wings
        // were forgotten.
        assertEquals(List.of(), geo(run.after("frame 6")));
    }

    @Test
    void eachStatePlaysTheFirstClipOfItsChainThatTheFileHas() throws Exception {
        // an animation file with rest and hover only, ahead of the shipped one on the class path
        Path dir = Files.createTempDirectory("clips");
        Path file = dir.resolve("assets/votivemagicskills/animations/wings.animation.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"format_version\":\"1.8.0\",\"animations\":{"
                + "\"animation.wings.rest\":{\"loop\":true,\"animation_length\":1,\"bones\":{}},"
                + "\"animation.wings.hover\":{\"loop\":true,\"animation_length\":1,\"bones\":{}}}}");
        String classPath = System.getProperty("java.class.path");
        // Prepending the directory makes this file come first on the class path, so only the rest
        // and hover clips exist for the run.
        System.setProperty("java.class.path", dir + File.pathSeparator + classPath);
        ScriptRun run;
        try {
            run = ScriptRun.run(String.join("\n", "join Steve", "player add Alex 2.5 64 3.5", "perspective back",
                    form(STEVE, "\"w\":true,\"wm\":20,\"wk\":\"harpy\""), "tick 5", "frame 1", "tick 25", "key down jump",
                    "tick 30", "frame 2", "key up jump", "key down sneak", "tick 3", "frame 3"));
        } finally {
            // The property is restored even if the run throws, so later tests see the shipped
            // class path.
            System.setProperty("java.class.path", classPath);
        }
        String steve = "geo votivemagicskills:geo/wings.geo.json Steve base=";
        // grow falls back to rest, climb past flap to hover; dive has no rest in its chain and stops
        assertTrue(run.after("frame 1").contains(steve + "animation.wings.rest"), String.join("\n", run.lines));
        assertTrue(run.after("frame 2").contains(steve + "animation.wings.hover"), String.join("\n", run.lines));
        // A base of `-` means no clip played, because the dive chain has none that the file holds.
        assertTrue(run.after("frame 3").contains(steve + "-"), String.join("\n", run.lines));
    }

    @Test
    void hornTransitionShrinksTheOldHornFor12TicksThenShowsTheNewOneUntil72() {
        // Switches from variant 0 to variant 1, starting at tick 100.
        HornTransition t = new HornTransition(0, 1, 100);
        // Before the start, the old horn shows at full size.
        assertEquals(new HornTransition.Frame(0, 1f, false), t.frame(90));
        // Tick 106 is 6 of the 12 shrink ticks, which matches a scale of 0.5.
        assertEquals(new HornTransition.Frame(0, 0.5f, false), t.frame(106));
        assertEquals(new HornTransition.Frame(1, 0.001f, true), t.frame(112.5));
        assertEquals(new HornTransition.Frame(1, 1f, true), t.frame(113));
        // At tick 172 (100 + 72) the flag drops and the transition counts as finished.
        assertEquals(new HornTransition.Frame(1, 1f, false), t.frame(172));
        assertFalse(t.finished(171.9));
        assertTrue(t.finished(172));
        // Construction is refused when both variants are equal, and also for 0 to 2.
        assertThrows(IllegalArgumentException.class, () -> new HornTransition(1, 1, 0));
        assertThrows(IllegalArgumentException.class, () -> new HornTransition(0, 2, 0));
    }
}
