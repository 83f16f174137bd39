/*
 * Checks the tentacle jobs sent on the form channel, from one shared run that start plays once.
 * Each test picks its slice by the nth echo of a repeated script line, so frames 1 to 11 and
 * states 1 to 3 follow the script's order: grow, idle, ground mode with stand, walk and unstance,
 * the grab and the two drops, Steve climbing the wall of blocks, and the final shrink. Adding a
 * "frame", "tick" or "state" line to the script changes which slice each test reads.
 */
package daldelin.magic.tentacles;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** The tentacle jobs from the form channel: Alex grows them, stands on them and grabs; Steve climbs a wall. */
class TentaclesJobsTest {
    /**
     * STEVE is the local player's uuid, so a packet naming it gives tentacles to the player the
     * keys move.
     */
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb", STEVE = "00000000-0000-0000-0000-000000000001";
    static final String SEND = "send votivemagicskills:form ";
    static final String GEO = "geo votivemagicskills:geo/tentacles.geo.json ";
    /**
     * Both the log grab and the log drop name this spot, which picks out the held block.
     */
    static final String SPOT = "\"gx\":1.5,\"gy\":64.5,\"gz\":5.5";
    static ScriptRun run;

    /**
     * more is appended as is inside the object and must start with a comma.
     */
    static String tentacles(String who, String more) {
        return SEND + "{\"u\":\"" + who + "\",\"f\":null,\"w\":true,\"wk\":\"tentacles\"" + more + "}";
    }

    @BeforeAll
    static void start() throws Exception {
        // The five blocks stacked at x 0, z 2 form the wall Steve later climbs; "wm":40 starts the
        // grow, which tick 10 lands inside and ticks 35 and 30 carry past.
        run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 3.5",
                "perspective back",
                "block 0 64 2", "block 0 65 2", "block 0 66 2", "block 0 67 2", "block 0 68 2",
                tentacles(ALEX, ",\"wm\":40"),
                "tick 10",
                "frame",
                "tick 35",
                "tick 30",
                "frame",
                tentacles(ALEX, ",\"wl\":true"),
                "tick 5",
                "frame",
                "player move Alex 2.5 64 3.6", "tick 1", "player move Alex 2.5 64 3.7", "tick 1", "player move Alex 2.5 64 3.8", "tick 1",
                "frame",
                tentacles(ALEX, ",\"wl\":false"),
                "tick 4",
                "frame",
                "tick 60",
                "frame",
                SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"grab\"," + SPOT + ",\"gn\":\"minecraft:oak_log\",\"gd\":120}",
                SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"grab\",\"gt\":\"player\",\"gp\":\"" + STEVE + "\",\"gd\":120}",
                "tick 30",
                "frame",
                SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"drop\",\"gt\":\"player\"}",
                "tick 15",
                "frame",
                SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"drop\"," + SPOT + "}",
                "tick 16",
                "frame",
                tentacles(STEVE, ",\"wc\":true"),
                "tick 5",
                "key down forward",
                "tick 20",
                "state",
                "frame",
                "key up forward",
                "tick 6",
                "state",
                "key down jump",
                "tick 1",
                "key up jump",
                "tick 7",
                "state",
                SEND + "{\"u\":\"" + ALEX + "\",\"f\":null,\"w\":false,\"wk\":\"tentacles\",\"wm\":20}",
                "tick 2",
                "frame"));
        // Fails on any resource the client reported missing.
        assertFalse(run.has("missing "), String.join("\n", run.lines));
    }

    /** The lines printed after the n-th (from 1) echo of this script line, up to the next one. */
    static List<String> after(String line, int nth) {
        return run.after(line, nth);
    }

    static String line(List<String> lines, String prefix) {
        // Throws with the prefix and the whole slice when no line matches.
        return lines.stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError(prefix + " in\n" + String.join("\n", lines)));
    }

    static double[] state(int nth) {
        String[] s = line(after("state", nth), "state ").split(" ");
        // Fields 3 to 5 of a state line are x, y and z, and field 11 is the on-ground flag,
        // returned as 1 or 0.
        return new double[]{Double.parseDouble(s[3]), Double.parseDouble(s[4]), Double.parseDouble(s[5]), s[11].equals("true") ? 1 : 0};
    }

    @Test
    void rigDrawsWithTheGrowIdleAndShrinkClips() {
        // Frame 1 falls inside the grow, frame 2 after it, and frame 11 comes after the packet
        // with w false and wm 20.
        List<String> growing = after("frame", 1);
        assertTrue(growing.contains(GEO + "Alex base=animation.tentacles.spawn svet=animation.tentacles.svet_spawn"), String.join("\n", growing));
        assertTrue(growing.stream().anyMatch(l -> l.matches("frame \\d+ layer entity_cutout_no_cull texture votivemagicskills:textures/entity/wings/tentacles.png vertices [1-9]\\d*")));
        assertTrue(after("frame", 2).contains(GEO + "Alex base=animation.tentacles.idle svet=animation.tentacles.svet"));
        assertTrue(after("frame", 11).contains(GEO + "Alex base=animation.tentacles.despawn svet=animation.tentacles.svet"), String.join("\n", after("frame", 11)));
    }

    @Test
    void groundModeLiftsTheRenderAndStepsWithSpeed() {
        List<String> stand = after("frame", 3);
        assertTrue(stand.contains(GEO + "Alex base=animation.tentacles.stand svet=animation.tentacles.svet"), String.join("\n", stand));
        // On the offset line field 3 is the lift in y, which stands about one block high.
        double lift = Double.parseDouble(line(stand, "offset Alex 0.000 ").split(" ")[3]);
        assertTrue(lift > 0.9 && lift < 1.1, stand.toString());
        // Moving 0.1 a tick for three ticks switches the stand clip to walk.
        assertTrue(line(after("frame", 4), GEO + "Alex").startsWith(GEO + "Alex base=animation.tentacles.walk "));
        List<String> unstance = after("frame", 5);
        assertTrue(line(unstance, GEO + "Alex").startsWith(GEO + "Alex base=animation.tentacles.unstance "));
        assertTrue(unstance.stream().anyMatch(l -> l.startsWith("offset Alex ")));
        // After "wl":false and 60 more ticks the offset is gone and the idle clip is back.
        List<String> down = after("frame", 6);
        assertTrue(down.contains(GEO + "Alex base=animation.tentacles.idle svet=animation.tentacles.svet"), String.join("\n", down));
        assertTrue(down.stream().noneMatch(l -> l.startsWith("offset ")));
    }

    @Test
    void mistAndLeavesRiseAlongTheGrowingChainsThenOnlyLeavesFall() {
        List<String> growing = after("tick 10", 1);
        assertTrue(growing.stream().anyMatch(l -> l.startsWith("particle votivemagicskills:tent_mist at ")), String.join("\n", growing));
        assertTrue(growing.stream().anyMatch(l -> l.startsWith("particle votivemagicskills:tent_leaf at ")));
        // This slice is the third tick line, once the grow is over.
        List<String> grown = after("tick 30", 1);
        assertTrue(grown.stream().anyMatch(l -> l.startsWith("particle votivemagicskills:tent_leaf at ")), String.join("\n", grown));
        assertTrue(grown.stream().noneMatch(l -> l.startsWith("particle votivemagicskills:tent_mist")));
        // every one on a chain: within two blocks of Alex, from a block below his feet to his shoulders
        for (String l : growing) {
            if (!l.startsWith("particle ")) continue;
            String[] p = l.split(" ");
            double dx = Double.parseDouble(p[3]) - 2.5, y = Double.parseDouble(p[4]), dz = Double.parseDouble(p[5]) - 3.5;
            // The bound is 2.2 around Alex at 2.5, 3.5, and heights run from 62.9 to 65.5.
            assertTrue(Math.hypot(dx, dz) < 2.2 && y > 62.9 && y < 65.5, l);
        }
    }

    @Test
    void bodyTakesTheAdditivePoseOnTheTentaclesAndTheClimbPoseOnTheWall() {
        // While he stands on the ground, Alex's body gets no parts line.
        assertTrue(after("frame", 2).stream().noneMatch(l -> l.startsWith("parts ")));
        // On the tentacles each limb takes a small fixed sign of pitch or roll.
        assertTrue(line(after("frame", 3), "parts Alex ").matches("parts Alex body\\[pitch=\\+\\d\\.\\d\\] right_arm\\[pitch=\\+\\d\\.\\d roll=\\+\\d\\.\\d\\] "
                + "left_arm\\[pitch=\\+\\d\\.\\d roll=-\\d\\.\\d\\] right_leg\\[pitch=\\+\\d\\.\\d roll=\\+\\d\\.\\d\\] left_leg\\[roll=-\\d\\.\\d\\]"));
        // climbing: the legs drawn in a little (z) as the climb pose blends in
        assertTrue(line(after("frame", 10), "parts Steve ").matches(".* right_leg\\[.* z=\\+0\\.1\\] left_leg\\[.* z=\\+0\\.1\\]"));
    }

    @Test
    void grabBendsTheNearestChainsCarriesTheLogAndDropsRelease() {
        List<String> holding = after("frame", 7);
        String alex = line(holding, GEO + "Alex");
        // the log in front, right: tentacle4 (t37..t48); Steve behind, right: tentacle (t1..t12)
        assertTrue(alex.matches(".* tentacle=\\(.* t12=\\(.* tentacle4=\\(.* t48=\\(.*"), alex);
        assertFalse(alex.contains(" tentacle2=") || alex.contains(" tentacle3="), alex);
        assertTrue(holding.stream().anyMatch(l -> l.matches("frame \\d+ layer entity_cutout_no_cull texture minecraft:textures/atlas/blocks.png vertices 24")));
        String log = line(after("frame", 8), GEO + "Alex");
        // After the player drop only tentacle4, holding the log, stays bent.
        assertTrue(log.contains(" tentacle4=") && !log.contains(" tentacle="), log);
        List<String> none = after("frame", 9);
        assertEquals(GEO + "Alex base=animation.tentacles.idle svet=animation.tentacles.svet", line(none, GEO + "Alex"));
        // After the log drop the block texture is gone.
        assertTrue(none.stream().noneMatch(l -> l.contains("atlas/blocks.png")));
    }

    @Test
    void localPlayerCrawlsUpTheWallHangsAndJumpsOff() {
        double[] up = state(1), hang = state(2), off = state(3);
        // After 20 ticks of forward on the wall, Steve has climbed above 65.5 toward z 2 and is
        // off the ground.
        assertTrue(up[1] > 65.5 && up[2] > 1.6 && up[3] == 0, run.after("state").toString());
        // With forward let go he hangs at the same height.
        assertEquals(up[1], hang[1], 1e-6);
        // The jump pushes him back under z 1.0, still in the air.
        assertTrue(off[2] < 1.0 && off[3] == 0, after("state", 3).toString());
        // the four chains plant their tips on the wall by IK
        String steve = line(after("frame", 10), GEO + "Steve");
        assertTrue(steve.matches(".* tentacle=.* tentacle2=.* tentacle3=.* tentacle4=.*"), steve);
        // climbing without ground mode the body sits 0.55 off the wall, as the IK solved for
        assertTrue(after("frame", 10).contains("offset Steve 0.000 0.000 -0.550"), String.join("\n", after("frame", 10)));
        // rising off the ground, his wings state is a flight one: the fly clip
        assertTrue(steve.startsWith(GEO + "Steve base=animation.tentacles.fly "), steve);
    }
}
