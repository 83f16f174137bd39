/*
 * Checks the form channel's visible results from one shared run: start plays a single long script
 * once for the class, and each test reads a slice of its output with after(line, nth), the nth
 * echo of a repeated line such as "frame" or "tick 1". The tests therefore hang on the script's
 * order: frame 1 is Alex's pose, frames 2 and 3 are during and after Bob's morph, and later frames
 * cover walking, the roar and claws, Steve in first person and the reverse morph. Adding or moving
 * any "frame" or "tick 1" line shifts the index every later test uses.
 */
package daldelin.magic.form;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** The form channel's jobs, run from the host with two other players: Alex takes a pose, Bob morphs into a wolf. */
class FormJobsTest {
    /**
     * Form packets name players by these UUIDs, and the host gives Alex and Bob these ids.
     */
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb", BOB = "2fc1c0be-b992-3d70-9697-5cfebf9d5c3b";
    static final String SEND = "send votivemagicskills:form ";
    /**
     * Head of a wolf model line; the player name and clip fields follow.
     */
    static final String WOLF = "geo votivemagicskills:geo/wolf.geo.json ";
    /**
     * Set once in start and read by every test, so tests never run the client themselves.
     */
    static ScriptRun run;

    @BeforeAll
    static void start() throws Exception {
        // Bob's "m":40 starts a 40-tick morph that tick 20 lands inside and ticks 22 and 3 carry
        // past; the packet for uuid ...0001 makes Steve a wolf for the camera checks, and Bob's
        // later null form with m 40 runs the morph back.
        run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 3.5",
                "player add Bob -2.5 64 3.5",
                SEND + "{\"u\":\"" + ALEX + "\",\"f\":\"wolf\",\"p\":\"sit\"}",
                "tick 1",
                "frame",
                SEND + "{\"u\":\"" + BOB + "\",\"f\":\"wolf\",\"m\":40}",
                "tick 20",
                "frame",
                "tick 22",
                "tick 3",
                "frame",
                "player move Bob -2.4 64 3.5 30 20",
                "tick 1",
                "player move Bob -2.3 64 3.5",
                "frame",
                SEND + "{\"u\":\"" + BOB + "\",\"a\":\"roar\"}",
                "tick 1",
                "frame",
                "swing Bob",
                "tick 1",
                "frame",
                "swing Bob",
                "tick 1",
                "frame",
                SEND + "{\"u\":\"00000000-0000-0000-0000-000000000001\",\"f\":\"wolf\"}",
                "perspective back",
                "tick 1",
                "frame",
                "perspective first",
                "frame",
                SEND + "{\"u\":\"" + BOB + "\",\"f\":null,\"m\":40}",
                "tick 26",
                "frame",
                "look 0 60",
                "perspective back",
                "tick 1",
                "frame 40",
                "perspective first",
                "frame 1"));
        // the form jobs' own resources are all there
        assertFalse(run.lines.stream().anyMatch(l -> l.matches("missing .*(wolf|shaders|emotes).*")), String.join("\n", run.lines));
    }

    static List<String> after(String line, int nth) {
        return run.after(line, nth);
    }

    static boolean any(List<String> lines, String regex) {
        // matches needs the whole line to fit the regex, not just a part.
        return lines.stream().anyMatch(l -> l.matches(regex));
    }

    @Test
    void formAndPoseSetTheWolfAndItsPoseClip() {
        List<String> frame = after("frame", 1);
        // Alex's "sit" pose shows as the sit_idle base clip with no action.
        assertTrue(frame.contains(WOLF + "Alex base=sit_idle action=-"), String.join("\n", frame));
        // Bob keeps the player model
        assertTrue(any(frame, "frame \\d+ layer entity_cutout_no_cull texture minecraft:textures/entity/player/wide/steve.png vertices 168"));
    }

    @Test
    void morphSpawnsDustAndPuffsAroundThePlayerOnlyWhileItRuns() {
        List<String> during = after("tick 20", 1);
        // Dust falls in a box around Bob, who stands at -2.5 64 3.5.
        assertTrue(any(during, "particle minecraft:dust at -[1-3]\\.\\d+ 6[45]\\.\\d+ [2-4]\\.\\d+"), String.join("\n", during));
        assertTrue(any(during, "particle minecraft:field_11251 at .*"));
        // By the "tick 3" slice the morph is over and no particle prints.
        assertFalse(any(after("tick 3", 1), "particle .*"));
    }

    @Test
    void wolfDrawsThroughTheRevealLayerDuringTheMorphThenFollowsSpeedAndLook() {
        List<String> during = after("frame", 2);
        assertTrue(any(during, "frame \\d+ layer votivemagic_wolf_reveal texture votivemagicskills:textures/entity/wolf/wolf.png vertices 24"),
                String.join("\n", during));
        assertTrue(any(during, "frame \\d+ layer votivemagic_human_dissolve texture minecraft:textures/entity/player/wide/steve.png vertices 168"));
        // Midway the wolf has barely appeared (amount 0.0x or 0.1x) while the human is nearly
        // dissolved (0.9x).
        assertTrue(any(during, "uniforms votivemagicskills:rendertype_wolf_reveal MorphMode=1\\.000 MorphAmount=0\\.[01]\\d+ MistColor=.* EdgeColor=.*"));
        assertTrue(any(during, "uniforms votivemagicskills:rendertype_wolf_dissolve MorphMode=0\\.000 MorphAmount=0\\.9\\d+ .*"));
        List<String> done = after("frame", 3);
        assertTrue(done.contains(WOLF + "Bob base=idle action=-"), String.join("\n", done));
        assertTrue(any(done, "frame \\d+ layer entity_cutout_no_cull texture votivemagicskills:textures/entity/wolf/wolf.png vertices 48"));
        assertFalse(any(done, ".*votivemagic_.*"));
        List<String> walking = after("frame", 4);
        // Bob has moved and looked 20 down, so the walk clip plays and his neck and h_head take
        // pitches -9 and -11.
        assertTrue(any(walking, "geo .* Bob base=walk action=- neck=\\(-9\\.0,-?\\d+\\.\\d,0\\.0\\) h_head=\\(-11\\.0,-?\\d+\\.\\d,0\\.0\\)"),
                String.join("\n", walking));
    }

    @Test
    void roarPlaysItsClipAndSoundAndSwingsAlternateClaws() {
        // the roar's volume 1.4 plays at the sound system's most, 1
        assertTrue(after("tick 1", 3).contains("sound minecraft:field_15117 players at -2.40 64.00 3.50 volume 1.00 pitch 0.70"),
                String.join("\n", run.lines));
        assertTrue(any(after("frame", 5), "geo .* Bob base=\\w+ action=roar\\b.*"));
        // The first swing plays claw_left and the second claw_right.
        assertTrue(any(after("frame", 6), "geo .* Bob base=\\w+ action=claw_left\\b.*"));
        assertTrue(any(after("frame", 7), "geo .* Bob base=\\w+ action=claw_right\\b.*"));
    }

    @Test
    void firstPersonCameraSitsAtTheWolfHead() {
        // Frame 8 is third person and draws Steve as the wolf.
        assertTrue(any(after("frame", 8), "geo .* Steve base=idle action=-"));
        String camera = after("frame", 9).stream().filter(l -> l.startsWith("camera")).findFirst().orElseThrow();
        // The line reads "camera pos x y z", so field 3 is y.
        double y = Double.parseDouble(camera.split(" ")[3]);
        // the wolf's h_head, above the feet at 64 and below the human eye at 65.62
        assertTrue(y > 64.9 && y < 65.3, camera);
        // looking down lowers the head less than a fifth of a block: the camera still eases after it
        String down = after("frame 1", 1).stream().filter(l -> l.startsWith("camera")).findFirst().orElseThrow();
        // After looking 60 down and 40 more frames, the camera has to sit at least 0.02 lower.
        assertTrue(Double.parseDouble(down.split(" ")[3]) < y - 0.02, down + " after " + camera);
    }

    @Test
    void humanTakesTheCrawlPoseDuringTheMorphOnly() {
        assertTrue(any(after("frame", 2), "parts Bob head\\[pitch=-\\d+\\.\\d y=\\+\\d+\\.\\d z=\\+\\d+\\.\\d\\] .* body\\[pitch=\\+\\d+\\.\\d .*"),
                String.join("\n", after("frame", 2)));
        // After the morph ends, no parts line prints.
        assertFalse(any(after("frame", 3), "parts .*"));
    }

    @Test
    void reverseMorphsHumanRisesOutOfTheCrawl() {
        // both ways the body's pitch is the crawl's 60 degrees eased at the human's phase, 0.55 of its dissolve
        // amount: the wolf-to-human morph (26 of 40 ticks in, phase 1 - t) poses as the forward one at 1 - t
        for (List<String> frame : List.of(after("frame", 2), after("frame", 10))) {
            // For example, a dissolve amount of 0.5 gives phase 0.275, and 60 × 0.0756 × 2.45 ≈
            // 11.1 degrees of body pitch.
            double phase = 0.55 * number(frame, "uniforms \\S+wolf_dissolve .*MorphAmount=(\\S+) .*");
            double pitch = number(frame, "parts Bob .* body\\[pitch=(\\S+) .*");
            assertEquals(60 * phase * phase * (3 - 2 * phase), pitch, 0.2, String.join("\n", frame));
        }
    }

    static double number(List<String> lines, String regex) {
        // Throws with the whole slice when no line matches.
        String line = lines.stream().filter(l -> l.matches(regex)).findFirst().orElseThrow(() -> new AssertionError(String.join("\n", lines)));
        // replaceAll with the whole-line regex leaves only group 1, so the regex must match the
        // full line and capture the number.
        return Double.parseDouble(line.replaceAll(regex, "$1"));
    }
}
