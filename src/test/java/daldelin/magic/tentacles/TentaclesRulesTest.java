package daldelin.magic.tentacles;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import daldelin.magic.client.tentacles.TentaclesPath;
import daldelin.magic.host.ScriptRun;

/** The ground phase machine, the grab's chain choice and drops, climbing's game mode rule and the particle path. */
class TentaclesRulesTest {
    /**
     * Shared with TentaclesJobsTest so the scripts sent and the lines matched use one spelling.
     */
    static final String ALEX = TentaclesJobsTest.ALEX, SEND = TentaclesJobsTest.SEND, GEO = TentaclesJobsTest.GEO;

    /** Base clip of Alex's rig in each printed frame, in order. */
    static List<String> clips(ScriptRun run) {
        List<String> out = new ArrayList<>();
        // The base field is taken as the fourth space-separated token, which holds only while GEO
        // is two words ending in a space; a base clip outside animation.tentacles. would be cut
        // wrongly.
        for (String l : run.lines) if (l.startsWith(GEO + "Alex base=")) out.add(l.split(" ")[3].substring("base=animation.tentacles.".length()));
        return out;
    }

    /** Alex moves along z by this much per tick for n ticks. */
    static void walk(List<String> script, double[] z, double step, int n) {
        for (int i = 0; i < n; i++) {
            // z is a one-element array so the position carries from one walk call to the next.
            z[0] += step;
            // Locale.ROOT keeps the decimal point a dot whatever the JVM's default locale, so the
            // script reads the coordinate.
            script.add(String.format(java.util.Locale.ROOT, "player move Alex 2.5 64 %.2f", z[0]));
            script.add("tick 1");
        }
        // One frame per walk call gives exactly one clip per segment in clips().
        script.add("frame");
    }

    @Test
    void groundPhasesFollowSmoothedSpeedWithHysteresisAndStanceBackDuringUnstance() throws Exception {
        List<String> s = new ArrayList<>(List.of("join Steve", "player add Alex 2.5 64 3.5",
                TentaclesJobsTest.tentacles(ALEX, ",\"wl\":true"), "tick 2", "frame"));
        double[] z = {3.5};
        walk(s, z, 0.4, 4);      // 8 blocks/s: run
        walk(s, z, 0.24, 6);     // 4.8: still run (left below 4.4)
        walk(s, z, 0.1, 3);      // 2: walk
        walk(s, z, 0.24, 8);     // 4.8 again: still walk (run only above 5)
        walk(s, z, 0, 10);       // standing
        // Turning wl back on 5 ticks after turning it off, while the unstance still plays, must
        // give stance; the last 65 ticks let the final unstance run out.
        s.addAll(List.of(TentaclesJobsTest.tentacles(ALEX, ",\"wl\":false"), "tick 5", "frame",
                TentaclesJobsTest.tentacles(ALEX, ",\"wl\":true"), "tick 5", "frame", "tick 60", "frame",
                TentaclesJobsTest.tentacles(ALEX, ",\"wl\":false"), "tick 65", "frame"));
        ScriptRun run = ScriptRun.run(String.join("\n", s));
        // Ten clips: the first frame, five walk segments, then wl off, wl on, 60 ticks settled,
        // and wl off again.
        assertEquals(List.of("stand", "run", "run", "walk", "walk", "stand", "unstance", "stance", "stand", "idle"), clips(run),
                String.join("\n", run.lines));
        // once the unstance has played out the entry is gone: no lift
        List<String> last = run.lines.subList(run.lines.lastIndexOf("> frame"), run.lines.size());
        // Only lines from the last frame echo on are checked, so offsets printed earlier do not
        // count.
        assertTrue(last.stream().noneMatch(l -> l.startsWith("offset ")), last.toString());
    }

    @Test
    void grabsTakeTheNearestFreeChainAndDropsEndTheirOwn() throws Exception {
        // This grab is sent first and third, so two chains hold the same spot; the drop at SPOT
        // must end only the first of them.
        String grab = SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"grab\"," + TentaclesJobsTest.SPOT + ",\"gd\":200}";
        // Steve has wc set and walks forward into the three-block column at x 0, z 2; the two
        // state lines set creative against survival.
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve", "player add Alex 2.5 64 3.5", "perspective back",
                "block 0 64 2", "block 0 65 2", "block 0 66 2",
                TentaclesJobsTest.tentacles(ALEX, ""),
                TentaclesJobsTest.tentacles(TentaclesJobsTest.STEVE, ",\"wc\":true"),
                "gamemode creative",
                "key down forward",
                "tick 10",
                "state",
                "gamemode survival",
                "tick 8",
                "state",
                "key up forward",
                grab,
                SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"grab\",\"gt\":\"player\",\"gp\":\"" + TentaclesJobsTest.STEVE + "\",\"gd\":200}",
                grab,
                "tick 30",
                "frame",
                SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"drop\"," + TentaclesJobsTest.SPOT + "}",
                "tick 15",
                "frame",
                SEND + "{\"u\":\"" + ALEX + "\",\"a\":\"drop\"}",
                "tick 15",
                "frame"));
        // in creative the wall is not climbed; in survival it is
        assertTrue(run.after("state").get(0).matches("state \\S+ pos 0\\.500 64\\.000 1\\.700 .* onGround true .*"), run.after("state").toString());
        // Index 1 is the state line right after the last state echo, taken after 8 survival ticks.
        List<String> survival = run.lines.subList(run.lines.lastIndexOf("> state"), run.lines.size());
        assertTrue(survival.get(1).matches("state \\S+ pos 0\\.500 6[5-9]\\.\\d+ 1\\.700 .* onGround false .*"), survival.toString());
        // the log in front, right, then Steve behind, right, then the log again: tentacle4, tentacle, tentacle3
        String[] frames = run.lines.stream().filter(l -> l.startsWith(GEO + "Alex")).toArray(String[]::new);
        assertTrue(frames[0].matches(".* tentacle=.* tentacle3=.* tentacle4=.*") && !frames[0].contains(" tentacle2="), frames[0]);
        // Each carried log adds 24 block-atlas vertices: 48 is two logs, 24 one after the spot
        // drop, 0 after the plain drop.
        assertEquals(List.of(48, 24, 0), carried(run), String.join("\n", run.lines));
        // a drop at the spot ends the first grab there only
        assertTrue(frames[1].matches(".* tentacle=.* tentacle3=.*") && !frames[1].contains(" tentacle4="), frames[1]);
        // A drop with no spot ends every grab, leaving only the idle base and the svet layer.
        assertEquals(GEO + "Alex base=animation.tentacles.idle svet=animation.tentacles.svet", frames[2]);
    }

    /** Joint j of each chain in the shipped geo file at rest, baked and posed as GeckoLib does, is sample j of the particle path at full extent. */
    @Test
    void particlePathFollowsTheGeoChainsAndGrowsFromTheRoot() throws Exception {
        JsonObject geo;
        try (var in = getClass().getClassLoader().getResourceAsStream("assets/votivemagicskills/geo/tentacles.geo.json")) {
            geo = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Map<String, JsonObject> bones = new HashMap<>();
        // Bones are keyed by name from the first geometry only; a repeated name keeps the last
        // one.
        for (JsonElement b : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones"))
            bones.put(b.getAsJsonObject().get("name").getAsString(), b.getAsJsonObject());
        // Joint j above 0 of chain c is bone t(12c+j): chain 2 runs t25 to t36.
        String[] roots = {"tentacle", "tentacle2", "tentacle3", "tentacle4"};
        float[] out = new float[3];
        for (int c = 0; c < 4; c++) {
            Matrix4f m = new Matrix4f();
            for (int j = 0; j < 13; j++) {
                JsonObject b = bones.get(j == 0 ? roots[c] : "t" + (12 * c + j));
                // Each joint must hang from the one before it, so the chain is a single line from
                // the root.
                if (j > 0) assertEquals(j == 1 ? roots[c] : "t" + (12 * c + j - 1), b.get("parent").getAsString());
                float[] p = vec(b, "pivot"), r = vec(b, "rotation");
                // x is mirrored here and mirrored back in the comparison, so expected values keep
                // the geo file's x sense; dividing by 16 turns pixels into blocks.
                Vector3f pivot = new Vector3f(-p[0], p[1], p[2]);
                // The pivot is moved only by the ancestors' rotations, before this joint's own
                // rotation joins the matrix.
                Vector3f at = m.transformPosition(new Vector3f(pivot));
                TentaclesPath.at(c, j, 1f, out);
                assertArrayEquals(new float[]{-at.x / 16f, at.y / 16f, at.z / 16f}, out, 1e-3f, roots[c] + " joint " + j);
                // Rotation about the pivot in Z, Y, X order with Y and X negated; negate() changes
                // pivot in place, which is harmless only because this is its last use.
                m.translate(pivot).rotateZ((float) Math.toRadians(r[2])).rotateY((float) Math.toRadians(-r[1]))
                        .rotateX((float) Math.toRadians(-r[0])).translate(pivot.negate());
            }
        }
        // at extent 0 every sample sits on the root; growing, the grown part stands still while the tip moves on
        float[] root = new float[3], a = new float[3], b = new float[3];
        TentaclesPath.at(2, 0, 1f, root);
        TentaclesPath.at(2, 12, 0f, a);
        assertArrayEquals(root, a, 1e-6f);
        // At half extent sample 3 already stands where it will at full extent.
        TentaclesPath.at(2, 3, 0.5f, a);
        TentaclesPath.at(2, 3, 1f, b);
        assertArrayEquals(b, a, 1e-6f);
        // Past the grown length, samples 11 and 12 coincide at the moving tip.
        TentaclesPath.at(2, 12, 0.5f, a);
        TentaclesPath.at(2, 11, 0.5f, b);
        assertArrayEquals(b, a, 1e-6f);
    }

    /** Vertices drawn in the block atlas (carried logs) in each printed frame. */
    static List<Integer> carried(ScriptRun run) {
        List<Integer> out = new ArrayList<>();
        for (String l : run.lines) {
            // Each frame echo opens a new total and block-atlas vertex lines add to the latest;
            // such a line before any frame echo would throw on the empty list.
            if (l.equals("> frame")) out.add(0);
            else if (l.matches("frame \\d+ layer .* texture minecraft:textures/atlas/blocks.png vertices \\d+")) out.add(out.remove(out.size() - 1) + Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1)));
        }
        return out;
    }

    /**
     * Every chain bone needs both a pivot and a rotation array of at least three numbers, or
     * reading it throws.
     */
    static float[] vec(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }
}
