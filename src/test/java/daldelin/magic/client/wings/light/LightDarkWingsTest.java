/*
 * Runs one long script before all tests and checks its shared log. The script covers light wings
 * growing on Alex, dark wings on Bob (opened, folded, removed and regrown), and the local player
 * flapping while jump is held. Helpers slice the log by echoed script lines, sum vertex counts per
 * layer and texture, and count particle or sound lines. Only the shader-pack test starts its own
 * run. Since every other test reads the static run, the order and the number of "frame", "tick 5",
 * "tick 20" and "tick 30" lines decide what each after(line, n) call returns.
 */
package daldelin.magic.client.wings.light;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Light and dark wings from the shipped rigs, through the host: layers drawn per frame, particles, flap sounds. */
class LightDarkWingsTest {
    static final String STEVE = "00000000-0000-0000-0000-000000000001";
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb";
    static final String BOB = "2fc1c0be-b992-3d70-9697-5cfebf9d5c3b";
    static final String LIGHT = "votivemagicskills:textures/wings_light/";
    static final String DARK = "votivemagicskills:textures/wings_dark/";
    /**
     * Written once in start and only read by the tests.
     */
    static ScriptRun run;

    static String form(String uuid, String rest) {
        return "send votivemagicskills:form {\"u\":\"" + uuid + "\"," + rest + "}";
    }

    @BeforeAll
    static void start() throws Exception {
        List<String> s = new ArrayList<>(List.of("join Steve", "player add Alex 2.5 64 0.5", "player add Bob -1.5 64 0.5",
                "perspective back",
                form(ALEX, "\"w\":true,\"wk\":\"light\",\"wm\":20"), "tick 5", "frame", "tick 30", "frame", "reload", "frame",
                form(BOB, "\"w\":true,\"wk\":\"dark\""), "tick 2", "frame",
                form(BOB, "\"w\":true,\"wk\":\"dark\",\"wf\":true"), "tick 30", "frame",
                form(BOB, "\"w\":false,\"wk\":\"dark\",\"wm\":20"), "tick 20",
                form(BOB, "\"w\":true,\"wk\":\"dark\",\"wf\":false,\"wm\":20"), "tick 30",
                form(STEVE, "\"w\":true,\"wk\":\"light\""), "key down jump"));
        // Sixty single ticks after the jump press, so the flap test can count ticks between sounds
        // from the "> tick 1" echoes.
        for (int i = 0; i < 60; i++) s.add("tick 1");
        run = ScriptRun.run(String.join("\n", s));
    }

    /** The lines printed after the n-th (from 1) script line equal to this one. */
    static List<String> after(String line, int n) {
        List<String> out = new ArrayList<>();
        int seen = 0;
        for (String l : run.lines) {
            // Only echoed script lines start with "> ". Collection begins after the n-th matching
            // echo and stops at the next echo. For example, after("frame", 2) returns only what
            // the second frame printed.
            if (l.startsWith("> ")) {
                if (seen == n) break;
                if (l.equals("> " + line)) seen++;
            } else if (seen == n) out.add(l);
        }
        // Empty when the line occurs fewer than n times.
        return out;
    }

    static int vertices(List<String> lines, String layer, String texture) {
        // layer and texture are regex fragments, so callers may pass "\\w+" or ".+". The last
        // number of each matching line is summed over every frame line in the slice.
        return lines.stream().filter(l -> l.matches("frame \\d+ layer " + layer + " texture " + texture + " vertices \\d+"))
                .mapToInt(l -> Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1))).sum();
    }

    static long count(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    void rigsLoadAtStartAndAgainOnReload() {
        String all = String.join("\n", run.lines);
        assertFalse(all.contains("missing votivemagicskills:wings_"), all);
        assertFalse(all.contains("крылья не загрузились") || all.contains("нет ассетов") || all.contains("нет сетки"), all);
        // 24 quads a wing, two wings, four vertices each; the halo is 10 rings of 40
        for (int n : new int[]{2, 3}) {
            List<String> f = after("frame", n);
            assertEquals(192, vertices(f, "votivemagic_light_wings_body", LIGHT + "body.png"), all);
            assertEquals(1600, vertices(f, "votivemagic_light_halo_body", LIGHT + "halo_body.png"), all);
        }
    }

    @Test
    void lightWingsGrowIntoTheDeferredLayersWithSparks() {
        String all = String.join("\n", run.lines);
        // a quarter grown: only the quads behind the front, no halo yet
        List<String> growing = after("frame", 1);
        int body = vertices(growing, "votivemagic_light_wings_body", LIGHT + "body.png");
        assertTrue(body > 0 && body < 192, all);
        // While growing, the glow layer draws exactly the quads the body draws.
        assertEquals(body, vertices(growing, "votivemagic_light_wings_glow", LIGHT + "glow.png"), all);
        assertEquals(0, vertices(growing, "votivemagic_light_halo_\\w+", ".+"), all);
        assertTrue(count(after("tick 5", 1), "particle votivemagicskills:light_spark") > 0, all);
        // growth crosses 0.97: a burst of 46 on top of the front's trickle
        assertTrue(count(after("tick 30", 1), "particle votivemagicskills:light_spark") >= 46, all);
        // After 35 ticks the wings are grown: glow and halo glow are full, and no suffixed body
        // layer draws.
        List<String> grown = after("frame", 2);
        assertEquals(192, vertices(grown, "votivemagic_light_wings_glow", LIGHT + "glow.png"), all);
        assertEquals(1600, vertices(grown, "votivemagic_light_halo_glow", LIGHT + "halo_glow.png"), all);
        assertEquals(0, vertices(grown, "votivemagic_light_wings_body_\\w+", ".+"), all);
    }

    @Test
    void darkWingsDrawTheFlyRigOpenAndTheRestRigFolded() {
        String all = String.join("\n", run.lines);
        // Frames 4 and 5 follow Bob's open and folded packets: 192 vertices for the fly rig, 96
        // for the rest rig.
        List<String> open = after("frame", 4);
        assertEquals(192, vertices(open, "entity_cutout_no_cull", DARK + "body.png"), all);
        assertEquals(0, vertices(open, "entity_\\w+", DARK + "rest_body.png"), all);
        List<String> folded = after("frame", 5);
        assertEquals(96, vertices(folded, "entity_cutout_no_cull", DARK + "rest_body.png"), all);
        assertEquals(0, vertices(folded, "entity_\\w+", DARK + "body.png"), all);
        // shrinking sheds shards, growing smokes, with a burst of 28 when grown
        List<String> shrink = after("tick 20", 1);
        assertTrue(count(shrink, "particle votivemagicskills:dark_shard") > 0, all);
        assertEquals(0, count(shrink, "particle votivemagicskills:dark_smoke"), all);
        // The third "tick 30" follows Bob's wings reopening with "wm" 20.
        assertTrue(count(after("tick 30", 3), "particle votivemagicskills:dark_smoke") >= 28, all);
    }

    @Test
    void angelFlapsFollowTheLightClipsPeriods() {
        List<Integer> at = new ArrayList<>();
        int tick = 0;
        // Starting at the jump press, each "> tick 1" echo advances the tick count, and each flap
        // sound records the current tick.
        for (String l : run.lines.subList(run.lines.indexOf("> key down jump"), run.lines.size())) {
            if (l.equals("> tick 1")) tick++;
            else if (l.startsWith("sound minecraft:field_14869 ")) at.add(tick);
        }
        // The loop starts at i 2, so the first gap between sounds is not checked.
        assertTrue(at.size() >= 3, String.join("\n", run.lines));
        // climbing, seen from behind: "animation.wings.climb": 18 in wings_light/clips.json, not the table's 20
        for (int i = 2; i < at.size(); i++) assertEquals(18, at.get(i) - at.get(i - 1), at.toString());
    }

    @Test
    void aLateShaderPackDrawsTheBeamLayersAfterTranslucent() throws Exception {
        // A separate run with Iris and a shader pack set, one tick and one frame after the light
        // wings appear.
        ScriptRun late = ScriptRun.run(String.join("\n", "join Steve", "player add Alex 2.5 64 0.5", "perspective back",
                form(ALEX, "\"w\":true,\"wk\":\"light\""), "tick 1", "frame"),
                "standin.mods=iris", "standin.iris.pack=ComplementaryReimagined");
        List<String> f = late.after("frame");
        String all = String.join("\n", late.lines);
        assertEquals(192, vertices(f, "votivemagic_light_wings_body_beam", LIGHT + "body.png"), all);
        assertEquals(192, vertices(f, "votivemagic_light_wings_glow", LIGHT + "glow.png"), all);
        assertEquals(1600, vertices(f, "votivemagic_light_halo_body_beam", LIGHT + "halo_body.png"), all);
        // With this pack the body draws on the _beam layer, and the plain body layer draws
        // nothing.
        assertEquals(0, vertices(f, "votivemagic_light_wings_body", LIGHT + "body.png"), all);
    }
}
