package daldelin.magic.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import daldelin.magic.host.ScriptRun;

/** The wing seat editor: its key, the arrows and End, the saved file and the clipboard, read back at a new start. */
class WingsEditorTest {
    static final String EDITOR = "daldelin.wingsEditor=true";

    /** A press of a GLFW key (with held modifiers) over one tick. */
    static String press(int key, int... mods) {
        // Modifiers go down before the key and up after it, so the key's tick sees them held.
        StringBuilder sb = new StringBuilder();
        for (int m : mods) sb.append("key down ").append(m).append('\n');
        sb.append("key down ").append(key).append("\ntick 1\nkey up ").append(key);
        for (int m : mods) sb.append("\nkey up ").append(m);
        return sb.toString();
    }

    @Test
    void editsAreCopiedSavedAfterFortyTicksAndReadBack() throws Exception {
        Path dir = Files.createTempDirectory("run");
        Path file = dir.resolve("config/votivemagicskills/wings_seat.json");
        ScriptRun run = ScriptRun.run(dir, String.join("\n", "join Steve", "tick 1", press(346), press(262),
                "tick 38", "tick 1", press(269)), EDITOR);
        // nothing is written for 39 ticks after the edit, then the file
        int wait = run.lines.indexOf("> tick 38");
        // The tick 1 echo directly after tick 38 shows tick 38 printed nothing; the file line then
        // follows 39 ticks after the edit.
        assertEquals(java.util.List.of("> tick 1", "file config/votivemagicskills/wings_seat.json"),
                run.lines.subList(wait + 1, wait + 3), String.join("\n", run.lines));
        // The printed clipboard shows newlines as literal backslash-n, hence the escaped
        // backslash.
        assertTrue(run.lines.stream().anyMatch(l -> l.startsWith("clipboard {\\n  \"hover\": {\\n    \"up\": 0.5,")),
                String.join("\n", run.lines));
        assertTrue(Files.readString(file).contains("\"up\": 0.5"));

        // a new start reads the file; Ctrl steps finely, Shift coarsely, Del resets, Home holds the picked state
        ScriptRun again = ScriptRun.run(dir, String.join("\n", "join Steve", press(346), "frame", press(262, 341),
                press(264), press(262, 340), "frame", press(261), press(267), press(268), "frame 1", press(346)), EDITOR);
        // The first frame shows 0.50 px read back from the file, before any edit.
        assertTrue(again.after("frame").contains("hud drawText[▸ выше / ниже               0.50 px, 12, 116, -11398, true]"),
                String.join("\n", again.lines));
        String second = String.join("\n", again.lines.subList(again.lines.lastIndexOf("> frame"), again.lines.size()));
        // up has gone from 0.50 to 0.60 in one fine step; back/forward reads 2.00 here, before the
        // reset brings it to 0 in the file.
        assertTrue(second.contains("  выше / ниже               0.60 px") && second.contains("▸ назад / вперёд            2.00 px"), second);
        assertTrue(again.after("frame 1").stream().anyMatch(l -> l.startsWith("hud drawText[Посадка крыльев   сейчас: flap,")));
        // closing the editor saves at once
        assertEquals("file config/votivemagicskills/wings_seat.json", again.lines.get(again.lines.lastIndexOf("> tick 1") + 1));
        JsonObject hover = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("hover");
        assertEquals(0.6f, hover.get("up").getAsFloat(), 1e-6);
        assertEquals(0f, hover.get("back").getAsFloat());
    }
}
