/*
 * Drives the Delirium client through scripted sessions and checks the lines the session prints:
 * sounds, particles, HUD draws, camera and player state, screen draws and outgoing packets. The
 * shared constants build those scripts, since each packet is the SEND prefix plus a JSON body and
 * START puts Steve in front of Alex. The helpers then count, pick and parse the printed lines.
 * Most assertions pass dump(run) as their message, so a failure shows the whole session output.
 * One test skips the session and feeds DeliriumSink directly.
 */
package daldelin.magic.delirium;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import daldelin.magic.client.delirium.DeliriumSink;
import daldelin.magic.host.ScriptRun;

/** Delirium through the host: holders, fear, climax, feedback, self toggle, the "not afraid" list, disconnect. */
class DeliriumTest {
    /**
     * The UUID that every packet here uses for Alex, and that DeliriumPostTest shares. Packets
     * about a player are matched to him only through this value.
     */
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb";
    static final String SEND = "send votivemagicskills:form ";
    static final String HOLDER = SEND + "{\"dl\":[{\"u\":\"" + ALEX + "\"}]}";
    /**
     * Steve joins, Alex is added at x 0.5, z 6.5, and the view is levelled. Tests that place
     * players differently write their own opening.
     */
    static final String START = "join Steve\nplayer add Alex 0.5 64 6.5\nlook 0 0\n";

    /**
     * Builds a climax with "ag" 0 and "t" 1. Callers that need a longer climax replace the "t":1
     * text, so that exact substring must stay in the template.
     */
    static String climax(String kind) {
        return SEND + "{\"dlClimax\":{\"u\":\"" + ALEX + "\",\"k\":\"" + kind + "\",\"ag\":0,\"t\":1}}";
    }

    /**
     * Counts lines that start with the prefix. Several callers end the prefix with a space, so a
     * sound id matches only itself and not a longer id that begins with it.
     */
    static long count(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }

    static String dump(ScriptRun run) {
        return String.join("\n", run.lines);
    }

    /** The number after a word in a printed line. */
    static double num(String line, String word) {
        // The line is split on single spaces. A word that appears twice yields the number after
        // its first occurrence.
        String[] a = line.split(" ");
        // The loop stops one short of the end, so a word that is the last token has no number and
        // falls through to the AssertionError.
        for (int i = 0; i < a.length - 1; i++) if (a[i].equals(word)) return Double.parseDouble(a[i + 1]);
        throw new AssertionError("no " + word + " in " + line);
    }

    /** Dust motes flowing to the eye, not frost sparks on the ground. */
    static long motes(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("particle minecraft:dust") && !l.contains(" 64.06 ")).count();
    }

    /** A text-like layer gives position and uv per vertex and no normal: its last quad is still captured. */
    @Test
    void captureKeepsTheLastQuadOfVerticesWithoutANormal() {
        DeliriumSink sink = new DeliriumSink();
        // Four vertices are given x = i and uv (i, 1), and no normal. That is exactly one quad.
        for (int i = 0; i < 4; i++) sink.method_22912(i, 0, 0).method_22913(i, 1);
        assertEquals(1, sink.quadCount());
        // Both x and u of the fourth vertex were set to 3, so finding 3f at index 15 shows that
        // the fourth vertex reached the copied data.
        assertEquals(3f, sink.copyData()[15]);
    }

    @Test
    void gazeRaisesFearToOneHitThatDropsBackWithoutAClimax() throws Exception {
        ScriptRun run = ScriptRun.run(START + String.join("\n", "block 0 65 3", HOLDER, "tick 80",
                "block 0 65 3 air", "tick 100", "tick 90",
                SEND + "{\"dl\":[{\"u\":\"" + ALEX + "\",\"st\":\"rage\",\"t\":20000}],\"aft\":20000,\"afk\":\"rage\"}",
                "tick 101", "frame", SEND + "{\"dl\":[]}", "tick 40", "tick 20"));
        // The exact packet line sent for a fear hit. count() and contains() compare whole lines
        // against it.
        String hit = SEND + "{\"dlHit\":\"" + ALEX + "\"}";
        // a wall between the eye and the holder: no clear line, no fear
        assertEquals(0, count(run.after("tick 80"), "sound votivemagicskills:delirium.heart"), dump(run));
        // Lines after "tick 80" cover the eighty ticks with the block at 0 65 3 still standing.
        assertFalse(run.after("tick 80").contains(hit));
        // seen: the riser past 0.8, then one hit at 1
        List<String> seen = run.after("tick 100");
        assertEquals(1, count(seen, hit), dump(run));
        // The first hit must come after the first riser line, because the riser plays while fear
        // rises and the hit comes once it tops out.
        assertTrue(seen.indexOf(hit) > seen.indexOf(seen.stream().filter(l -> l.startsWith(
                "sound votivemagicskills:delirium.riser")).findFirst().orElseThrow()));
        // no climax within 2.5 s: fear drops back to 0.7 and climbs to a second hit in under 1.5 s
        assertEquals(1, count(run.after("tick 90"), hit), dump(run));
        // locked in the rage after-state: fear drains, the after-glow takes its tint
        assertEquals(0, count(run.after("tick 101"), hit), dump(run));
        // The "2a0505" colour must show on the frame drawn while the rage after-state is set.
        assertTrue(run.after("frame").stream().anyMatch(l -> l.matches("hud draw .* color 2a0505 alpha .*")), dump(run));
        // an empty list clears the holders
        assertEquals(0, count(run.after("tick 20"), "sound votivemagicskills:delirium.heart"), dump(run));
    }

    @Test
    void terrorClimaxPlaysItsSequenceAndAPacketMissingAFieldIsDropped() throws Exception {
        // The first climax has no "t" field and must produce nothing. The second is the same
        // climax with "t" raised to 60000.
        ScriptRun run = ScriptRun.run(START + String.join("\n", "player add Bob 4.5 64 0.5", HOLDER, "tick 2",
                SEND + "{\"dlClimax\":{\"u\":\"" + ALEX + "\",\"k\":\"terror\",\"ag\":0}}", "tick 10",
                climax("terror").replace("\"t\":1", "\"t\":60000"), "tick 12", "camera", "tick 13", "tick 40", "state"));
        // No boom after the incomplete packet shows that it was dropped rather than played with a
        // default duration.
        assertEquals(0, count(run.after("tick 10"), "sound votivemagicskills:delirium.boom"), dump(run));
        List<String> on = run.after("tick 12");
        for (String s : List.of("boom", "growl", "howl"))
            assertTrue(count(on, "sound votivemagicskills:delirium." + s + " ") > 0, s + "\n" + dump(run));
        // the ring and the line come 0.4 s after the boom (a slow frame may bring them into the same tick)
        List<String> later = new java.util.ArrayList<>(on);
        later.addAll(run.after("tick 13"));
        assertTrue(count(later, "sound votivemagicskills:delirium.ring ") > 0, dump(run));
        assertTrue(later.contains("chat Ты уже смотришь в сторону. Когда отвернулся, не помнишь."), dump(run));
        // a whisper where each clone stands: on the ground (y 64) around the player
        List<String> whispers = on.stream().filter(l -> l.startsWith("sound votivemagicskills:delirium.whisper")).toList();
        assertFalse(whispers.isEmpty(), dump(run));
        // Index 5 is the y value, after "sound", the id, "players", "at" and x. Every whisper must
        // print 65.60 there.
        for (String w : whispers) assertEquals("65.60", w.split(" ")[5], w);
        // the shake moves the camera and the FOV kick narrows it
        String cam = run.after("camera").get(0);
        assertTrue(num(cam, "shake") > 0.2 && num(cam, "fov") < 70, cam);
        // the forced turn: 65 degrees aside, 18 down
        String st = run.after("state").get(0);
        // The absolute yaw is taken, so a turn to either side passes.
        assertEquals(65, Math.abs(num(st, "yaw")), 0.01, st);
        assertEquals(18, num(st, "pitch"), 0.01, st);
    }

    @Test
    void disbeliefEndsAfterUnderTwoSecondsAndStuporFreezesForLonger() throws Exception {
        // After disbelief, motes are absent across the 21 ticks of "tick 1" and "tick 20" and
        // present within the next 30. After stupor, they are absent across the 59 ticks of "tick
        // 40" and "tick 19", then present within 35.
        ScriptRun run = ScriptRun.run(START + String.join("\n", HOLDER, climax("disbelief"), "tick 1", "tick 20",
                "tick 30", climax("stupor"), "tick 2", "state", "key down forward", "tick 40", "state Steve",
                "key up forward", "tick 19", "tick 35"));
        // while a climax runs no mote flows; once it ends the holder is seen again
        assertEquals(0, motes(run.after("tick 20")), dump(run));
        assertTrue(motes(run.after("tick 30")) > 0, dump(run));
        assertEquals(0, motes(run.after("tick 40")) + motes(run.after("tick 19")), dump(run));
        assertTrue(motes(run.after("tick 35")) > 0, dump(run));
        // stupor freezes the legs
        String before = run.after("state").get(0), frozen = run.after("state Steve").get(0);
        // Only the text before " vel " is compared, so any change in position over the 40 ticks of
        // held forward fails the test.
        assertEquals(before.split(" vel ")[0], frozen.split(" vel ")[0], dump(run));
    }

    @Test
    void fearBeatsTheHeartNarrowsTheViewSlowsTheLegsAndDucksOtherSounds() throws Exception {
        // Steve first strafes left while calm, which gives the baseline distance. After fear has
        // built for 80 ticks he strafes right for a similar span, so the two displacements can be
        // compared.
        ScriptRun run = ScriptRun.run(START + String.join("\n", SEND + "{\"u\":\"" + ALEX + "\",\"w\":true,\"wm\":10}",
                "sound minecraft:ambient.cave", "tick 3",
                "key down left", "tick 4", "key up left", "tick 10", "state", "player move Alex 1.357 64 6.5", HOLDER,
                "tick 80", SEND + "{\"u\":\"" + ALEX + "\",\"w\":false,\"wm\":10}", "tick 1", "frame", "sound minecraft:ambient.basalt_deltas.loop",
                "key down right", "tick 4", "key up right", "tick 11", "state Steve",
                SEND + "{\"dl\":[{\"u\":\"" + ALEX + "\",\"st\":\"panic\",\"t\":20000}]}", "tick 20", "camera"));
        List<String> afraid = run.after("tick 80");
        List<Double> hearts = afraid.stream().filter(l -> l.startsWith("sound votivemagicskills:delirium.heart"))
                .map(l -> num(l, "volume")).toList();
        // More than two heartbeats, and the last one louder than the first, shows the volume
        // rising with fear.
        assertTrue(hearts.size() > 2 && hearts.get(hearts.size() - 1) > hearts.get(0), dump(run));
        assertTrue(motes(afraid) > 5, dump(run));
        // other sounds duck while Delirium's own do not: the riser keeps its 0.9
        assertTrue(afraid.stream().anyMatch(l -> l.matches("sound votivemagicskills:delirium.riser .* volume 0.90 .*")),
                dump(run));
        // Ducked levels are printed as "sound volume <id> <value>", so num() reads the value after
        // the id. The lowest value must drop under 0.5.
        assertTrue(afraid.stream().filter(l -> l.startsWith("sound volume minecraft:ambient.cave"))
                .mapToDouble(l -> num(l, "minecraft:ambient.cave")).min().orElse(1) < 0.5, dump(run));
        // a sound the world plays (the wings' fold) goes through the sound system too: full when calm, ducked in fear
        assertTrue(run.after("tick 3").contains("sound minecraft:field_14941 players at 0.50 65.00 6.50 volume 0.90 pitch 1.15"),
                dump(run));
        // The fold plays when the wings packet turns "w" to false during fear. Its volume is read
        // from the first such line.
        String fold = run.after("tick 1").stream().filter(l -> l.startsWith("sound minecraft:field_14941 ")).findFirst().orElseThrow();
        assertTrue(num(fold, "volume") < 0.5, fold);
        // a sound started while muffled starts ducked
        assertTrue(num(run.after("sound minecraft:ambient.basalt_deltas.loop").get(0), "volume") < 0.5, dump(run));
        List<String> frame = run.after("frame");
        assertTrue(frame.stream().anyMatch(l -> l.matches("hud draw .* color 040208 alpha .*")), dump(run));
        // The last line after the frame is read as the camera line, and it must carry both fov and
        // shake.
        String cam = frame.get(frame.size() - 1);
        assertTrue(num(cam, "fov") < 65 && num(cam, "shake") > 0, cam);
        // Alex started at x 0.5, so this is how far the calm strafe moved him along the first
        // "pos" number.
        double calm = num(run.after("state").get(0), "pos") - 0.5;
        // This is the distance back over the afraid strafe. For example, a calm strafe of 1.0
        // allows at most 0.8 here.
        double slowed = num(run.after("state").get(0), "pos") - num(run.after("state Steve").get(0), "pos");
        assertTrue(calm > 0.3 && slowed < 0.8 * calm, calm + " " + slowed);
        // in the panic after-state the view is pushed off the holder, with a whisper at it
        assertTrue(run.after("tick 20").stream().anyMatch(l -> l.startsWith(
                "sound votivemagicskills:delirium.whisper players at 1.36 65.20 6.50")), dump(run));
        String cam2 = run.after("camera").get(0);
        assertTrue(Math.abs(num(cam2, "yaw")) + Math.abs(num(cam2, "pitch")) > 5, cam2);
    }

    @Test
    void selfToggleSoundsOnAChangeUnlessQuiet() throws Exception {
        // True sounds on, and a repeated true is silent because nothing changes. False with
        // "quiet" is silent, then true and false each sound.
        ScriptRun run = ScriptRun.run(String.join("\n", "join Steve", SEND + "{\"dlSelf\":true}", "tick 1",
                SEND + "{\"dlSelf\":true}", "tick 2", SEND + "{\"dlSelf\":false,\"quiet\":1}", "tick 3",
                SEND + "{\"dlSelf\":true}", "tick 4", SEND + "{\"dlSelf\":false}", "tick 5"));
        assertEquals(List.of("sound votivemagicskills:delirium.toggle_on players at 0.00 0.00 0.00 volume 0.60 pitch 1.00"),
                run.after("tick 1"));
        // An empty list means the repeated true printed nothing at all, not just no sound.
        assertEquals(List.of(), run.after("tick 2"));
        assertEquals(List.of(), run.after("tick 3"));
        assertTrue(run.after("tick 4").get(0).startsWith("sound votivemagicskills:delirium.toggle_on "), dump(run));
        assertTrue(run.after("tick 5").get(0).startsWith("sound votivemagicskills:delirium.toggle_off "), dump(run));
    }

    /**
     * The list packet fills three sections: "mine" with Alex, "ly" with Wolfy marked "k", and "on"
     * with Bob at "d" 4. "open" true shows the screen at once.
     */
    static final String LIST = SEND + "{\"dlList\":{\"mine\":[{\"u\":\"" + ALEX + "\",\"n\":\"Alex\",\"d\":6}],"
            + "\"ly\":[{\"u\":\"00000000-0000-0000-0000-0000000000aa\",\"n\":\"Wolfy\",\"k\":true}],"
            + "\"on\":[{\"u\":\"11111111-0000-0000-0000-000000000001\",\"n\":\"Bob\",\"d\":4}]},\"open\":true}";

    /** The list opened, the field clicked, "B" typed and its suggestion taken, "Zed" added, Alex's row clicked. */
    static ScriptRun list(String field, String row, String... properties) throws Exception {
        // The field and row are screen coordinates that differ between layouts. The properties are
        // passed straight to ScriptRun.run, which selects the layout.
        return ScriptRun.run(START + String.join("\n", "player add Bob 3.5 64 2.5", LIST, "tick 1", "frame",
                "screen click " + field, "screen type B", "frame 1", "key down 257", "screen type Zed", "key down 335",
                "screen move " + row, "screen click " + row, SEND + "{\"dlErr\":\"уже в списке\"}", "tick 2", "frame 2",
                "key down 256", "frame 3"), properties);
    }

    static void assertListWorks(ScriptRun run, String row) {
        String shown = String.join("\n", run.after("frame"));
        for (String s : List.of("drawText[ТВОЙ СПИСОК", "drawText[Alex,", "drawText[ЛИКАНЫ И КИНФОЛКИ", "drawText[Wolfy,",
                "drawText[кинфолк,", "drawText[добавить…,"))
            assertTrue(shown.contains("screen " + s), s + "\n" + dump(run));
        // Bob's "d" of 4 must appear as the "4 м" suggestion text once "B" is typed.
        assertTrue(run.after("frame 1").stream().anyMatch(l -> l.startsWith("screen drawText[4 м,")), dump(run));
        // The only output of the first key press is a dlAdd for Bob. This shows the typed "B" was
        // completed from the suggestion before sending.
        assertEquals(List.of(SEND + "{\"dlAdd\":\"Bob\"}"), run.after("key down 257"));
        assertEquals(List.of(SEND + "{\"dlAdd\":\"Zed\"}"), run.after("key down 335"));
        // Clicking Alex's row sends dlDel with his UUID, not his name.
        assertEquals(List.of(SEND + "{\"dlDel\":\"" + ALEX + "\"}"), run.after("screen click " + row));
        // The "dlErr" text sent from outside must be drawn on the screen in the next frame.
        assertTrue(run.after("frame 2").stream().anyMatch(l -> l.startsWith("screen drawText[уже в списке,")), dump(run));
        // No screen lines after the last key press shows that the screen closed.
        assertTrue(run.after("frame 3").stream().noneMatch(l -> l.startsWith("screen ")), dump(run));
    }

    @Test
    void notAfraidListOpensItsOwnScreen() throws Exception {
        ScriptRun run = list("203.5 163.5", "198.5 94");
        assertListWorks(run, "198.5 94");
        assertTrue(run.after("frame").stream().anyMatch(l -> l.startsWith(
                "screen drawTexture[votivemagicskills:textures/gui/delirium_window.png, 0, 0, 0.0, 0.0, 140, 205")), dump(run));
        assertTrue(run.lines.stream().noneMatch(l -> l.startsWith("missing") && l.contains("delirium")), dump(run));
    }

    @Test
    void notAfraidListOpensAsAnOblikPanelWithTheMod() throws Exception {
        // With the "votiveoblik" mod property, the same steps run at the coordinates of the other
        // layout.
        ScriptRun run = list("193 214", "183 75", "standin.mods=votiveoblik");
        assertListWorks(run, "183 75");
        assertTrue(run.after("frame").stream().noneMatch(l -> l.contains("delirium_window.png")), dump(run));
        // Oblik's suggestions are the players around, nearest first, with their distance
        assertTrue(run.after("frame 1").stream().anyMatch(l -> l.startsWith("screen drawText[Bob, 162, 183,")), dump(run));
    }

    @Test
    void listFieldTakesNameCharactersUpToSixteen() throws Exception {
        // "a-b!c d_é" is filtered to "abcd_". The next 15 characters make 20, which is capped at
        // the 16 of "abcd_0123456789X". Key 259 then drops the X, so the 15 characters left are
        // sent.
        ScriptRun run = ScriptRun.run(String.join("\n", "join Steve", LIST, "tick 1", "screen type a-b!c d_é",
                "frame", "screen type 0123456789XYZWQ", "frame 1", "key down 259", "key down 257", "screen type x",
                "key down 335", "frame 2"));
        assertTrue(run.after("frame").contains("screen drawText[abcd_, 8, 188, -4148070, false]"), dump(run));
        assertTrue(run.after("frame 1").contains("screen drawText[abcd_0123456789X, 8, 188, -4148070, false]"), dump(run));
        // The sent name ends at 9, which confirms the X was removed before the packet.
        assertEquals(List.of(SEND + "{\"dlAdd\":\"abcd_0123456789\"}"), run.after("key down 257"));
        // too short a name is refused here
        assertEquals(List.of(), run.after("key down 335"));
        assertTrue(run.after("frame 2").stream().anyMatch(l -> l.startsWith("screen drawText[нет такого ника,")), dump(run));
    }

    @Test
    void disconnectClearsTheStateAndStopsItsSounds() throws Exception {
        // Fear builds for 85 ticks, then the player disconnects and rejoins with Alex present
        // again but no holder packet.
        ScriptRun run = ScriptRun.run(START + String.join("\n", HOLDER, "tick 85", "disconnect", "tick 1",
                "join Steve", "player add Alex 0.5 64 6.5", "tick 40", "frame"));
        assertTrue(count(run.after("tick 85"), "sound votivemagicskills:delirium.riser ") > 0, dump(run));
        // The riser that was playing must get an explicit stop line on disconnect.
        assertTrue(run.after("tick 1").contains("sound stop votivemagicskills:delirium.riser"), dump(run));
        // The "votivemagicskills:" prefix catches every Delirium sound, so none may play in the 40
        // ticks after rejoining.
        assertEquals(0, count(run.after("tick 40"), "sound votivemagicskills:"), dump(run));
        assertTrue(run.after("frame").stream().noneMatch(l -> l.startsWith("hud draw")), dump(run));
    }
}
