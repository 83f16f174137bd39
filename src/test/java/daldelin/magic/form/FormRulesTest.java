package daldelin.magic.form;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.host.ScriptRun;

/** How form entries and snapshots set each player's form and pose, and how a morph splits into its human and wolf halves. */
class FormRulesTest {
    static final String ALEX = FormJobsTest.ALEX, BOB = FormJobsTest.BOB, SEND = FormJobsTest.SEND;

    @Test
    void entriesSnapshotsAndBadPackets() throws Exception {
        // Frames: 1 both players are wolves, 2 after the clears, 3 after the snapshot, 4 after the
        // last two packets.
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 3.5",
                "player add Bob -2.5 64 3.5",
                SEND + "{\"u\":\"" + ALEX + "\",\"f\":\"wolf\",\"p\":\"lay\"}",
                SEND + "{\"u\":\"" + BOB + "\",\"f\":\"wolf\"}",
                "tick 1",
                "frame",
                // a missing p clears the pose, a null f the form
                SEND + "{\"u\":\"" + ALEX + "\",\"f\":\"wolf\"}",
                SEND + "{\"u\":\"" + BOB + "\",\"f\":null}",
                "tick 2",
                "frame",
                // the snapshot replaces every form; its entries without u or with a bad uuid are skipped
                SEND + "{\"u\":\"" + BOB + "\",\"f\":\"wolf\"}",
                SEND + "{\"all\":[{\"u\":\"" + ALEX + "\",\"f\":\"wolf\",\"p\":\"sit\"},{\"f\":\"wolf\"},{\"u\":\"Bob\",\"f\":\"wolf\"}]}",
                "tick 3",
                "frame",
                // a missing f clears the form; a packet that is not JSON changes nothing
                SEND + "{\"u\":\"" + ALEX + "\"}",
                SEND + "{\"u\":\"" + BOB + "\",\"f\":\"wolf\",",
                "tick 4",
                "frame"));
        String wolf = FormJobsTest.WOLF;
        // The geo lines come Alex first, then Bob.
        assertEquals(List.of(wolf + "Alex base=lay_idle action=-", wolf + "Bob base=idle action=-"), geo(run.after("frame", 1)));
        assertEquals(List.of(wolf + "Alex base=idle action=-"), geo(run.after("frame", 2)));
        assertEquals(List.of(wolf + "Alex base=sit_idle action=-"), geo(run.after("frame", 3)));
        assertEquals(List.of(), geo(run.after("frame", 4)));
        // No wolves are left, so both players are drawn as player models: 2 * 168 = 336 vertices.
        assertTrue(run.after("frame", 4).stream().anyMatch(l -> l.matches("frame \\d+ layer entity_cutout_no_cull texture minecraft:.* vertices 336")));
    }

    static List<String> geo(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("geo ")).toList();
    }

    @Test
    void morphThresholds() {
        // Random uuids belong to no player; MorphState is looked up by uuid alone.
        UUID toWolf = UUID.randomUUID(), toHuman = UUID.randomUUID();
        MorphState.begin(toWolf, 40, true);
        MorphState.begin(toHuman, 40, false);
        // the human dissolves over the first 55 %, the wolf shows over the last 55 %
        assertEquals(0f, MorphState.humanThreshold(toWolf, 0f));
        assertEquals(-1f, MorphState.wolfThreshold(toWolf, 0f));
        assertEquals(1f, MorphState.wolfThreshold(toHuman, 0f), 1e-6f);
        assertEquals(-1f, MorphState.humanThreshold(toHuman, 0f));
        // Each WolfAnimatable.tick() advances the morphs one tick. 20 of 40 ticks is t 0.5: the
        // human is at 0.5 / 0.55 and the wolf, starting at 0.45, is at (0.5 - 0.45) / 0.55.
        for (int i = 0; i < 20; i++) WolfAnimatable.tick();
        assertEquals(0.5f / 0.55f, MorphState.humanThreshold(toWolf, 0f), 1e-6f);
        assertEquals(0.05f / 0.55f, MorphState.wolfThreshold(toWolf, 0f), 1e-6f);
        assertEquals(0.5f / 0.55f, MorphState.humanThreshold(toHuman, 0f), 1e-6f);
        // At 29 ticks t is 0.725. The wolf is at (0.725 - 0.45) / 0.55 = 0.5, and the human, past
        // 0.55, reads -1.
        for (int i = 0; i < 9; i++) WolfAnimatable.tick();
        assertEquals(0.5f, MorphState.wolfThreshold(toWolf, 0f), 1e-6f);
        assertEquals(-1f, MorphState.humanThreshold(toWolf, 0f));
        // a morph ends at its last tick: neither half is drawn as a morph any more
        for (int i = 0; i < 11; i++) WolfAnimatable.tick();
        // The morph ends only when MorphState.tick() runs after the 40th tick.
        MorphState.tick();
        assertEquals(-1f, MorphState.wolfThreshold(toWolf, 0f));
        assertFalse(MorphState.active(toWolf));
    }
}
