/*
 * Sends pursuit marks as JSON on votivemagicskills:form and checks the "map" lines the client
 * prints for whichever Xaero map mod is enabled. One shared script sends marks, then replaces
 * them, then disconnects and rejoins. The tests run that script with xaerominimap, with
 * xaeroworldmap and with neither, and compare the distinct map lines after each frame.
 */
package daldelin.magic.client.pursuit;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Pursuit marks reach Xaero's maps as tracked players through the registered tracker. */
class PursuitMarksTest {
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb";
    static final String OTHER = "00000000-0000-0000-0000-000000000002";
    /**
     * Four entries: a valid overworld mark for ALEX, one whose "u" is "bad", one for OTHER with no
     * "d", and a nether mark for OTHER; only the first and last are expected on the map.
     */
    static final String MARKS = "send votivemagicskills:form {\"pursuit\":[{\"u\":\"" + ALEX + "\",\"x\":10.5,\"y\":64,\"z\":-3,\"d\":\"minecraft:overworld\"},"
            + "{\"u\":\"bad\",\"x\":1,\"y\":2,\"z\":3,\"d\":\"minecraft:overworld\"},{\"u\":\"" + OTHER + "\",\"x\":-100,\"y\":70,\"z\":5},"
            + "{\"u\":\"" + OTHER + "\",\"x\":-100,\"y\":70,\"z\":5,\"d\":\"minecraft:the_nether\"}]}";
    static final String SCRIPT = String.join("\n",
            "join Steve",
            "player add Alex 2.5 64 0.5",
            MARKS,
            "tick 1",
            "frame 1",
            "send votivemagicskills:form {\"pursuit\":[{\"u\":\"" + ALEX + "\",\"x\":1,\"y\":2,\"z\":3,\"d\":\"minecraft:overworld\"}]}",
            "tick 2",
            "frame 2",
            "disconnect",
            "join Steve",
            "frame 3");

    /** The map lines, once each ("frame N" prints N frames). */
    private static List<String> maps(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("map ")).distinct().toList();
    }

    @Test
    void minimapListsTheMarksUntilDisconnect() throws Exception {
        ScriptRun run = ScriptRun.run(SCRIPT, "standin.mods=xaerominimap");
        String all = String.join("\n", run.lines);
        // entries without a uuid or a dimension are skipped
        assertEquals(List.of("map minimap daldelin_pursuit " + ALEX + " 10.50 64.00 -3.00 minecraft:overworld",
                "map minimap daldelin_pursuit " + OTHER + " -100.00 70.00 5.00 minecraft:the_nether"), maps(run.after("frame 1")), all);
        // a new packet replaces the marks
        assertEquals(List.of("map minimap daldelin_pursuit " + ALEX + " 1.00 2.00 3.00 minecraft:overworld"), maps(run.after("frame 2")), all);
        // After the disconnect and rejoin no map line is printed, so the marks do not outlive the
        // session.
        assertEquals(List.of(), maps(run.after("frame 3")), all);
    }

    @Test
    void worldMapAloneGetsItsOwnTrackerAndNoMapNone() throws Exception {
        ScriptRun world = ScriptRun.run(SCRIPT, "standin.mods=xaeroworldmap");
        assertEquals(List.of("map worldmap daldelin_pursuit " + ALEX + " 1.00 2.00 3.00 minecraft:overworld"),
                maps(world.after("frame 2")), String.join("\n", world.lines));
        ScriptRun none = ScriptRun.run(SCRIPT);
        // Without either map mod, no map line appears anywhere in the run.
        assertEquals(List.of(), maps(none.lines), String.join("\n", none.lines));
    }
}
