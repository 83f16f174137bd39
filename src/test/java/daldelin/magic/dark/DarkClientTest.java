/*
 * Exercises the dark element's client side through the host. The scripts combine hand-built
 * votivemagic:s2c payloads with key, screen, camera and bindings-file steps. The log is then read
 * for sent packets, camera lines, HUD fills, textured layers, particles and chat. Payload writes
 * fields in order into a big-endian buffer and renders it as a "send" line, and the factory
 * methods fix each op's layout. Most runs enable votiveoblik through standin.mods, and the hello
 * test omits it.
 */
package daldelin.magic.dark;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** The dark element through the host: votivemagic:s2c bytes in; sent bytes, camera, HUD, layers, particles and chat out. */
class DarkClientTest {
    /**
     * Script prefix that writes the bindings file; the JSON after it maps verb names to key codes.
     */
    static final String BINDS = "config votiveoblik_spell_binds.json ";
    /**
     * Camera line of the unmoved view at the eye; its absence marks a displaced or shaken camera.
     */
    static final String EYE = "camera pos 0.500 65.620 0.500 ";
    static final String CUT = "layer entity_cutout_no_cull texture votivemagicskills:textures/";
    static final String TRANS = "layer entity_translucent_cull texture votivemagicskills:textures/";

    /** A payload on votivemagic:s2c, built big-endian as the server writes it. */
    static final class Payload {
        /**
         * toString renders bytes up to the write position, while cut(n) renders the first n, which
         * the tests use to send truncated packets.
         */
        private final ByteBuffer buf = ByteBuffer.allocate(256);
        Payload(int op) { buf.put((byte) op); }
        Payload b(int... v) { for (int x : v) buf.put((byte) x); return this; }
        Payload i(int v) { buf.putInt(v); return this; }
        Payload s(int v) { buf.putShort((short) v); return this; }
        Payload f(double... v) { for (double x : v) buf.putFloat((float) x); return this; }
        Payload d(double... v) { for (double x : v) buf.putDouble(x); return this; }
        String cut(int n) { return "send votivemagic:s2c " + HexFormat.of().formatHex(buf.array(), 0, n); }
        @Override public String toString() { return cut(buf.position()); }
    }

    /**
     * The full op-1 payload is 58 bytes: 1+4+24+1+4+2+8+6+8. So cut(20) ends inside the three
     * position doubles.
     */
    static Payload state(int shadowView, int merged, int sunk, int chargeMode, double chargeK, double intercept) {
        return new Payload(1).b(1, 0, 0, shadowView).d(5, 70, 5).b(merged).f(0).b(sunk, chargeMode).f(chargeK, 0)
                .b(0, 0, 0, 0, 0, 0).f(0, intercept);
    }

    static Payload spawn(int id, int type, int owner) { return new Payload(2).i(id).b(type).i(owner).d(2.5, 64, 3.5); }

    static Payload update(int id, int type) { return new Payload(3).i(id).b(type).d(2.5, 64, 3.5); }

    /**
     * Op 4 ends an effect by id with a reason byte and a position; reason 1 is used for the slash
     * impact below.
     */
    static Payload end(int id, int reason, double x, double y, double z) { return new Payload(4).i(id).b(reason).d(x, y, z); }

    static Payload event(int kind, double a, double b) { return new Payload(5).b(kind).i(1).d(0.5, 64, 0.5).f(a, b); }

    static ScriptRun run(String... lines) throws Exception {
        return ScriptRun.run(String.join("\n", lines), "standin.mods=votiveoblik");
    }

    /** What was printed after each occurrence of a script line, in order. */
    static List<List<String>> each(ScriptRun run, String scriptLine) {
        // The k-th list holds what followed the k-th echo of the line, up to the next echo.
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < run.lines.size(); i++) {
            if (!run.lines.get(i).equals("> " + scriptLine)) continue;
            List<String> seg = new ArrayList<>();
            for (int j = i + 1; j < run.lines.size() && !run.lines.get(j).startsWith("> "); j++) seg.add(run.lines.get(j));
            out.add(seg);
        }
        return out;
    }

    static boolean has(List<String> lines, String prefix) {
        // Also matches frame-prefixed lines; the prefix is quoted so its brackets and dots are
        // literal.
        return lines.stream().anyMatch(l -> l.startsWith(prefix) || l.matches("frame \\d+ " + Pattern.quote(prefix) + ".*"));
    }

    static long count(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    void helloOncePerSessionAgainAfterReconnectAndNoKeysWithoutOblik() throws Exception {
        // Without votiveoblik the bound key is held, yet only the hello (01) is sent, once per
        // join.
        ScriptRun run = ScriptRun.run(String.join("\n", "join Steve", BINDS + "{\"dark.dymka\":82}", "key down 82", "tick 2",
                "channels votivemagic:c2s", "tick 3", "disconnect", "tick 1", "join Steve", "channels votivemagic:c2s", "tick 4"));
        assertEquals(List.of("send votivemagic:c2s 01", "send votivemagic:c2s 01"),
                run.lines.stream().filter(l -> l.startsWith("send ")).toList(), String.join("\n", run.lines));
        assertTrue(run.after("tick 3").contains("send votivemagic:c2s 01"));
        assertTrue(run.after("tick 4").contains("send votivemagic:c2s 01"));
    }

    @Test
    void verbKeysSendEdgesOnlyAndFollowTheBindingsFile() throws Exception {
        ScriptRun run = run("join Steve", "player add Alex 2.5 64 3.5", "channels votivemagic:c2s", "key down 82", "tick 2",
                BINDS + "{\"dark.dymka\":82,\"dark.maw\":77}", "tick 45",
                "key down sneak", "key down forward", "look 90 10", "tick 3", "key up 82", "tick 4", "key up sneak", "key up forward",
                "key down 77", "screen open", "tick 5", "key up 77", "screen close", "key down 77", "spectate Alex", "tick 6",
                "spectate", "tick 7", BINDS + "{\"dark.maw\":75}", "tick 46", "tick 8");
        String lines = String.join("\n", run.lines);
        // no file at the first look: nothing; once written it is read, and a held key sends its press once
        assertEquals(List.of("send votivemagic:c2s 01"), run.after("tick 2"), lines);
        assertEquals(List.of("send votivemagic:c2s 020001000000000000000002"), run.after("tick 45"), lines);
        // Holding the key sends nothing further.
        assertTrue(run.after("tick 3").isEmpty(), lines);
        // release: yaw 90, pitch 10, flags sneak|ground|moving
        assertEquals(List.of("send votivemagic:c2s 02000042b400004120000007"), run.after("tick 4"), lines);
        // a screen open holds every verb released; so does a detached camera
        assertTrue(run.after("tick 5").isEmpty(), lines);
        // Spectating Alex detaches the camera, so the held 77 stays released.
        assertTrue(run.after("tick 6").isEmpty(), lines);
        // Back on the player with 77 still held, a press is sent.
        assertEquals(List.of("send votivemagic:c2s 02020142b400004120000002"), run.after("tick 7"), lines);
        // the file changed: maw is no longer on 77, so the held key reads as released
        assertEquals(List.of("send votivemagic:c2s 02020042b400004120000002"), run.after("tick 46"), lines);
    }

    @Test
    void stateMovesTheCameraFreezesMovementTintsTheHudAndLapsesAfterThreeSeconds() throws Exception {
        ScriptRun run = run("join Steve", state(1, 0, 0, 0, 0, 0).cut(20), "tick", "frame",
                state(1, 0, 0, 0, 0, 0).toString(), "key down forward", "tick 10", "frame", "state",
                state(0, 1, 1, 1, 0.5, 0).toString(), "tick 11", "frame",
                state(0, 0, 0, 1, 0.5, 0.25).toString(), "tick 12", "frame", "key up forward", "tick 65", "frame");
        String lines = String.join("\n", run.lines);
        // Frames by index: 0 truncated state, 1 full state, 2 merged, 3 intercept, 4 after 65
        // ticks.
        List<List<String>> frames = each(run, "frame");
        // a short state is dropped and counts for nothing; the next full one is read
        assertFalse(has(frames.get(0), "hud"), lines);
        // 427x240 is half the host's 854x480 window; the full screen is tinted.
        assertTrue(frames.get(1).contains("hud fill[0, 0, 427, 240, " + 0x40201040 + "]"), lines);
        assertTrue(has(frames.get(1), "camera pos 5.000 70.000 5.000 "), lines);
        // Movement is frozen: after 10 ticks holding forward, the player is still at 0.5, 64, 0.5.
        assertTrue(run.after("state").get(0).contains(" pos 0.500 64.000 0.500 "), lines);
        // merged: the camera sinks below the eye; merge and sink tints; the charge ring half full
        List<String> merged = frames.get(2);
        assertTrue(merged.contains("hud fill[0, 0, 427, 240, " + 0x30100820 + "]"), lines);
        assertTrue(merged.contains("hud fillGradient[0, 120, 427, 240, 0, " + 0xE0050208 + "]"), lines);
        assertEquals(12, merged.stream().filter(l -> l.startsWith("hud fill[") && l.endsWith(", " + 0xFFB072FF + "]")).count(), lines);
        Matcher y = Pattern.compile("camera pos \\S+ (\\S+) ").matcher(merged.get(merged.size() - 1));
        // The frame's last line is the camera line, and its y below 65.5 lies under the 65.62 eye.
        assertTrue(y.find() && Double.parseDouble(y.group(1)) < 65.5, lines);
        // intercept progress takes the ring over: a quarter in its own colour
        List<String> intercept = frames.get(3);
        assertEquals(6, intercept.stream().filter(l -> l.startsWith("hud fill[") && l.endsWith(", " + 0xFFFF6F7F + "]")).count(), lines);
        assertFalse(has(intercept, "hud fill[0, 0, 427"), lines);
        // three seconds without state: no tint, no ring, the camera back at the eye
        assertFalse(has(frames.get(4), "hud"), lines);
        // 65 ticks is over three seconds at 20 ticks per second, so the state lapses.
        assertTrue(has(frames.get(4), "camera pos 0.500 65.620 "), lines);
    }

    /**
     * A spawn, an optional update, the ticks before the frame, and the expected layers written as
     * "cut" or "trans" plus a texture path.
     */
    record Effect(Payload spawn, Payload update, int ticks, String... layers) {}

    @Test
    void eachEffectDrawsItsLayersUpdatesFollowTheirIdAndEndsFadeThenRemove() throws Exception {
        List<Effect> effects = List.of(
                new Effect(spawn(104, 4, 2), null, 3),
                new Effect(spawn(100, 0, 2).f(1, 0, 1, 0.3), null, 3, "cut fx/ink_halo", "cut fx/ink_orb"),
                new Effect(spawn(101, 1, 2).f(1, 0, 0, 0, 1, 0, 0, 0, 1, 2).s(3).f(0, 0, 0.5, 0.5, 1, 0), null, 3,
                        "cut fx/ink_ribbon_ghost", "cut fx/ink_ribbon_fly"),
                new Effect(spawn(102, 2, 2).s(4).f(1, 0, 0, 1, -1, 0, 0, -1), update(102, 2).f(1), 3, "cut fx/ink_ribbon_fly"),
                new Effect(spawn(103, 3, 2), null, 8, "trans fx/ink_stain", "cut particle/dark_glow"),
                new Effect(spawn(105, 5, 2).f(2).b(0), update(105, 5).f(0.8).b(0).i(-1), 3, "trans fx/ink_stain_veins", "cut fx/ink_hand"),
                new Effect(spawn(106, 6, 2).i(2), null, 3, "cut fx/ink_whirl", "cut fx/ink_thread"),
                new Effect(spawn(107, 7, 2).i(2), update(107, 7).f(0), 3, "trans fx/ink_stain", "cut fx/ink_shade"),
                new Effect(spawn(108, 8, 2).d(5, 64, 5), null, 3, "trans fx/ink_stain"),
                new Effect(spawn(109, 9, 2).f(1, 0, 0, 0, 1, 0, 0, 0, 1), update(109, 9).b(2, 0).s(3).f(0, 0, 0.5, 0.5, 1, 1), 3,
                        "cut fx/ink_ribbon", "cut fx/ink_runes", "cut fx/ink_orb"),
                new Effect(spawn(110, 10, 2), update(110, 10).b(1).i(2).f(0, 1), 3, "trans fx/ink_stain_boil", "cut fx/ink_ribbon"));
        List<String> script = new ArrayList<>(List.of("join Steve", "player add Alex 2.5 64 3.5"));
        for (Effect e : effects) {
            script.add(e.spawn().toString());
            if (e.update() != null) script.add(e.update().toString());
            // buf.getInt(1) reads the id written just after the op byte, so each effect ends under
            // its own id; the 8 ticks after let it fade and go before the next.
            script.addAll(List.of("tick " + e.ticks(), "frame", end(e.spawn().buf.getInt(1), 0, 2.5, 64, 3.5).toString(), "tick 8"));
        }
        // A shadow (type 3, id 20) gets an update for unknown id 99 and one typed 2, then one
        // typed 3; then a slash (id 30) ends with reason 1.
        script.addAll(List.of(spawn(20, 3, 2).toString(), "tick 8",
                update(99, 3).b(1).f(0, 1).toString(), update(20, 2).b(1).f(0, 1).toString(), "tick 1", "frame 1",
                update(20, 3).b(1).f(0, 1).toString(), "tick 2", "frame 2",
                spawn(30, 1, 2).f(1, 0, 0, 0, 1, 0, 0, 0, 1, 2).s(3).f(0, 0, 0.5, 0.5, 1, 0).toString(), "tick 3",
                end(30, 1, 0.5, 65, 1.5).toString(), "tick 1", "frame 3", "tick 20", "frame 4"));
        ScriptRun run = ScriptRun.run(String.join("\n", script));
        String lines = String.join("\n", run.lines);
        List<List<String>> frames = each(run, "frame");
        // Indices line up with effects because each adds exactly one bare "frame"; "frame
        // 1".."frame 4" never equal "frame".
        for (int k = 0; k < effects.size(); k++) {
            List<String> f = frames.get(k);
            List<String> drawn = f.stream().filter(l -> l.contains("texture votivemagicskills:")).toList();
            for (String layer : effects.get(k).layers()) {
                String[] e = layer.split(" ");
                assertTrue(has(f, (e[0].equals("cut") ? CUT : TRANS) + e[1] + ".png"), "effect " + k + " " + e[1] + "\n" + lines);
            }
            if (effects.get(k).layers().length == 0) assertEquals(List.of(), drawn, lines);
            // every texture drawn ships with the mod
            for (String l : drawn) {
                // Extracts the texture path between "texture votivemagicskills:" and the next
                // space.
                String path = l.replaceAll(".* texture votivemagicskills:(\\S+) .*", "$1");
                assertNotNull(getClass().getResource("/assets/votivemagicskills/" + path), path);
            }
        }
        // updates for an unknown id or of another type leave the shadow shown; its own hides it
        assertTrue(has(run.after("frame 1"), TRANS + "fx/ink_stain.png"), lines);
        assertFalse(has(run.after("frame 2"), TRANS + "fx/ink_stain.png"), lines);
        // a slash impact: ghost ribbon, wave and a shaken camera; gone once its ten end ticks are over
        List<String> impact = run.after("frame 3");
        assertTrue(has(impact, CUT + "fx/ink_ribbon_ghost.png") && has(impact, CUT + "fx/ink_wave.png"), lines);
        assertFalse(has(impact, EYE), lines);
        // 20 ticks later the ghost ribbon is gone and the camera is back at the eye.
        assertFalse(has(run.after("frame 4"), CUT + "fx/ink_ribbon_ghost.png"), lines);
        assertTrue(has(run.after("frame 4"), EYE), lines);
    }

    @Test
    void eventsSpawnDarkParticlesAndServerMessagesReachThePlayer() throws Exception {
        // cut(12) stops the kind-4 event inside its x double. Op 6 carries a 2-byte length, 18,
        // then the UTF-8 bytes of the 18-character message.
        ScriptRun run = run("join Steve", "tick", event(0, 0.5, 10).toString(), "tick 1", event(3, 1, 0).toString(), "tick 2",
                event(2, 0, 0).toString(), "tick 3", "frame", event(1, 0.5, 5).toString(), "tick 4", "frame",
                "send votivemagic:s2c 07", event(4, 0, 0).cut(12), new Payload(6).s(18) + HexFormat.of().formatHex("the shadow answers".getBytes()),
                "tick 5");
        String lines = String.join("\n", run.lines);
        List<List<String>> frames = each(run, "frame");
        assertEquals(4, count(run.after("tick 1"), "particle Smoke at "), lines);
        // Two Glow particles at z 0.61 and 0.39, symmetric about the event's z 0.5, and nothing
        // else that tick.
        assertEquals(List.of("particle Glow at 0.50 64.00 0.61", "particle Glow at 0.50 64.00 0.39"), run.after("tick 2"), lines);
        List<String> burst = run.after("tick 3");
        assertEquals(1, count(burst, "particle Burst at 0.50 64.00 0.50"), lines);
        // Kind 2 gives one Burst at the event position and 28 Shards.
        assertEquals(28, count(burst, "particle Shard at "), lines);
        // burst and swap: a wave and a camera shake
        assertTrue(has(frames.get(0), CUT + "fx/ink_wave.png") && !has(frames.get(0), EYE), lines);
        assertEquals(2, count(run.after("tick 4"), "particle Smoke at "), lines);
        assertTrue(has(frames.get(1), CUT + "fx/ink_wave.png") && !has(frames.get(1), EYE), lines);
        // an unknown op and a short event are dropped; the message after them shows on the action bar
        assertEquals(List.of("actionbar the shadow answers"), run.after("tick 5").stream().filter(l -> !l.startsWith("[")).toList(), lines);
    }
}
