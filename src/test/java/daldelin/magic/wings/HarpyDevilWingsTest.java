/*
 * Runs one scripted host session, shared by all tests, that grows harpy wings on Alex, devil wings
 * and then new horns on Bob, and harpy wings on the local player, moving them up and down and
 * printing frames. start builds the script and runs it once, before any test. Each test reads
 * slices of the printed output through after, which picks the n-th echo of a script line. So the
 * tests depend on how many "frame", "tick 2", "tick 10" and "tick 25" lines come earlier in the
 * script; adding or moving a script line shifts every index after it.
 */
package daldelin.magic.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Wing state from the form channel, toggle sounds, harpy wings and devil wings with horns, through the host. */
class HarpyDevilWingsTest {
    /**
     * Form messages for the joined local player use this id; ALEX and BOB are the ids of the two
     * added players.
     */
    static final String STEVE = "00000000-0000-0000-0000-000000000001";
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb", BOB = "2fc1c0be-b992-3d70-9697-5cfebf9d5c3b";
    static final String WINGS = "geo votivemagicskills:geo/wings.geo.json ";
    /**
     * Ends in the clip prefix, so a test only appends the clip name, e.g. BODY + "idle".
     */
    static final String BODY = "geo votivemagicskills:geo/devil_body.geo.json Bob base=animation.devil.";
    /**
     * Set once by start and only read by the tests.
     */
    static ScriptRun run;

    /**
     * rest must be JSON members without braces: rest "\"w\":true" gives
     * {"u":"<uuid>","f":null,"w":true}.
     */
    static String form(String uuid, String rest) {
        return "send votivemagicskills:form {\"u\":\"" + uuid + "\",\"f\":null," + rest + "}";
    }

    @BeforeAll
    static void start() throws Exception {
        // Frames in order: 1 is Alex 10 ticks after his wings start growing, 2 grown, 3 at y 70, 4
        // landed, 5 folded, 6 Bob's devil spawn, 7 idle, 8 and 9 at 5 and 20 ticks into the horn
        // change, 10 and 11 in the air, 12 landed, 13 later, 14 Steve climbing with jump held, 15
        // after both forms turn off.
        run = ScriptRun.run(String.join("\n", "join Steve", "player add Alex 2.5 64 3.5", "player add Bob -2.5 64 3.5",
                "perspective back",
                form(ALEX, "\"w\":true,\"wm\":30,\"wk\":\"harpy\""), "tick 10", "frame", "tick 35", "frame",
                "player move Alex 2.5 70 3.5", "tick 40", "frame", "player move Alex 2.5 64 3.5", "tick 2", "frame",
                form(ALEX, "\"w\":true,\"wk\":\"harpy\",\"wf\":true"), "tick 1", "frame",
                form(BOB, "\"w\":true,\"wm\":20,\"wk\":\"devil\""), "tick 2", "frame", "tick 50", "frame",
                form(BOB, "\"w\":true,\"wk\":\"devil\",\"dh\":1,\"dhm\":1"), "tick 5", "frame", "tick 15", "frame",
                "player move Bob -2.5 70 3.5", "tick 20", "frame", "tick 25", "frame",
                "player move Bob -2.5 64 3.5", "tick 2", "frame", "tick 55", "frame",
                form(STEVE, "\"w\":true,\"wm\":20,\"wk\":\"harpy\""), "tick 24", "key down jump", "tick 30", "frame",
                "key up jump",
                form(ALEX, "\"w\":false,\"wm\":20,\"wk\":\"harpy\""), form(BOB, "\"w\":false,\"wm\":20,\"wk\":\"devil\""),
                "tick 25", "frame"));
        // Fails the whole class at once if the run printed "missing ", with the full log as the
        // message.
        assertFalse(run.has("missing "), String.join("\n", run.lines));
    }

    /** The lines printed after the n-th (from 1) echo of this script line, up to the next script line. */
    static List<String> after(String line, int nth) {
        return run.after(line, nth);
    }

    /**
     * String.matches needs the regex to match the whole line, so patterns end in ".*" where the
     * line goes on.
     */
    static boolean any(List<String> lines, String regex) {
        return lines.stream().anyMatch(l -> l.matches(regex));
    }

    static long count(List<String> lines, String regex) {
        return lines.stream().filter(l -> l.matches(regex)).count();
    }

    @Test
    void wingStateGrowsTheExtentOverWmTicks() {
        // 10 of 30 ticks: the reveal shader's amount is the extent
        String uniforms = after("frame", 1).stream().filter(l -> l.startsWith("uniforms votivemagicskills:rendertype_wing_reveal"))
                .findFirst().orElseThrow(() -> new AssertionError(String.join("\n", run.lines)));
        // Replaces the whole line with the captured value; if MorphAmount is absent the line is
        // left as it is and parseDouble throws.
        double amount = Double.parseDouble(uniforms.replaceAll(".*MorphAmount=(\\S+) .*", "$1"));
        // 10 of 30 ticks is about 0.333; the range leaves room of about a tick either way.
        assertTrue(amount > 0.3 && amount < 0.4, uniforms);
        // grown: the plain layer, no reveal
        assertFalse(any(after("frame", 2), ".*votivemagic_wing_reveal.*"));
    }

    @Test
    void toggleSoundsAreVanillaForHarpyAndDevilFxForDevil() {
        // The only "tick 10" follows Alex's wing form; sounds play at y 65, one block above his
        // feet at 64.
        List<String> on = after("tick 10", 1);
        assertTrue(on.contains("sound minecraft:field_14941 players at 2.50 65.00 3.50 volume 0.90 pitch 1.15"), String.join("\n", on));
        assertTrue(on.contains("sound minecraft:field_26980 players at 2.50 65.00 3.50 volume 0.55 pitch 1.30"));
        // The second "tick 2" comes right after Bob's devil form.
        List<String> devil = after("tick 2", 2);
        assertTrue(devil.contains("sound minecraft:field_15013 players at -2.50 65.00 3.50 volume 1.00 pitch 0.60"), String.join("\n", devil));
        assertTrue(devil.contains("sound minecraft:field_14970 players at -2.50 65.00 3.50 volume 0.90 pitch 0.55"));
        // The devil toggle does not use the harpy toggle sound.
        assertFalse(any(devil, "sound minecraft:field_14941 .*"));
        // the rest of the sequence within 46 ticks, in order
        List<String> later = after("tick 50", 1).stream().filter(l -> l.startsWith("sound ")).map(l -> l.split(" ")[1]).toList();
        // Only sound ids are kept, in printed order, so both order and count must match.
        assertEquals(List.of("minecraft:field_15231", "minecraft:field_14993", "minecraft:field_14734", "minecraft:field_14576",
                "minecraft:field_14803"), later);
        // The second "tick 25" is the last one, after both forms set "w" to false.
        List<String> off = after("tick 25", 2);
        assertTrue(off.contains("sound minecraft:field_14941 players at 2.50 65.00 3.50 volume 0.90 pitch 0.85"), String.join("\n", off));
        assertTrue(off.contains("sound minecraft:field_19344 players at 2.50 65.00 3.50 volume 0.55 pitch 1.60"));
        assertTrue(off.contains("sound minecraft:field_15102 players at -2.50 65.00 3.50 volume 0.90 pitch 0.70"));
        assertTrue(off.contains("sound minecraft:field_14842 players at -2.50 65.00 3.50 volume 0.50 pitch 0.60"));
        // collapse burst: 30 in four kinds (8 flames) and 8 smoke
        assertEquals(8, count(off, "particle minecraft:flame at .*"));
        // Only flame and large_smoke are counted here, 8 of each.
        assertEquals(8, count(off, "particle minecraft:large_smoke at .*"));
    }

    @Test
    void harpyWingsPlayTheirStateGrowRestHoverLandFoldedClimb() {
        List<String> growing = after("frame", 1);
        // Frame 1 falls inside the 30-tick growth, so the wings draw on the reveal layer.
        assertTrue(any(growing, "frame \\d+ layer votivemagic_wing_reveal texture votivemagicskills:textures/entity/wings/wings.png vertices 48"),
                String.join("\n", growing));
        assertTrue(growing.contains(WINGS + "Alex base=animation.wings.grow"));
        assertTrue(any(after("tick 10", 1), "particle votivemagicskills:wing_spark at .*"));
        assertTrue(any(after("frame", 2), "frame \\d+ layer entity_cutout_no_cull texture votivemagicskills:textures/entity/wings/wings.png vertices 48"));
        assertTrue(after("frame", 2).contains(WINGS + "Alex base=animation.wings.rest"));
        // Frame 3 comes 40 ticks after Alex is moved to y 70.
        assertTrue(after("frame", 3).contains(WINGS + "Alex base=animation.wings.hover"), String.join("\n", after("frame", 3)));
        assertTrue(after("frame", 4).contains(WINGS + "Alex base=animation.wings.land"));
        // Frame 5 follows the form with "wf" true.
        assertTrue(after("frame", 5).contains(WINGS + "Alex base=animation.wings.folded"));
        // no sparks once grown
        assertFalse(any(after("tick 40", 1), "particle votivemagicskills:wing_spark at .*"));
        // the local player moving up in the air
        assertTrue(after("frame", 14).contains(WINGS + "Steve base=animation.wings.climb"), String.join("\n", after("frame", 14)));
    }

    @Test
    void devilBodyFollowsTheWingStateAndHornsChangeThroughTheTransition() {
        // Frame 6 is two ticks after Bob's devil form with wm 20.
        List<String> grow = after("frame", 6);
        assertTrue(grow.contains(BODY + "spawn"), String.join("\n", grow));
        assertTrue(grow.contains("geo votivemagicskills:geo/devil_head.geo.json Bob base=animation.devil.spawn"));
        assertTrue(any(grow, "frame \\d+ layer entity_cutout_no_cull texture votivemagicskills:textures/entity/devil/devil.png vertices 96"));
        assertTrue(after("frame", 7).contains(BODY + "idle"));
        assertTrue(after("frame", 7).contains("geo votivemagicskills:geo/devil_head.geo.json Bob base=animation.devil.static"));
        // grown: ambient sparks
        assertTrue(any(after("tick 50", 1), "particle minecraft:(dust|small_flame) at -.*"));
        // 5 ticks into the horn change the old horn still shows; after 12 the other one, playing spawn
        assertTrue(after("frame", 8).contains("geo votivemagicskills:geo/devil_head.geo.json Bob base=animation.devil.static"));
        // Frame 9 is 5 + 15 = 20 ticks after the horn form.
        List<String> swapped = after("frame", 9);
        assertTrue(swapped.contains("geo votivemagicskills:geo/devil_head_alt.geo.json Bob base=animation.devil.spawn"), String.join("\n", swapped));
        assertTrue(any(swapped, "frame \\d+ layer entity_cutout_no_cull texture votivemagicskills:textures/entity/devil/devil_horns_alt.png vertices 48"));
        // take-off: the fly_start connector into fly_idle, and a ring of 14 with 4 embers
        assertTrue(after("frame", 10).contains(BODY + "fly_start"), String.join("\n", after("frame", 10)));
        assertTrue(after("frame", 11).contains(BODY + "fly_idle"));
        // Both particle ids count toward the 14; "tick 20" occurs once, right after Bob is moved
        // up.
        assertEquals(14, count(after("tick 20", 1), "particle minecraft:field_(17430|11204) at .*"));
        // landing: land, and a ring of 22
        assertTrue(after("frame", 12).contains(BODY + "land"));
        // The third "tick 2" follows Bob's move back to y 64.
        assertEquals(22, count(after("tick 2", 3), "particle minecraft:field_(17430|11204) at .*"));
        // 72 ticks after the change the head is back to static
        assertTrue(after("frame", 12).contains("geo votivemagicskills:geo/devil_head_alt.geo.json Bob base=animation.devil.spawn"));
        assertTrue(after("frame", 13).contains("geo votivemagicskills:geo/devil_head_alt.geo.json Bob base=animation.devil.static"));
    }
}
