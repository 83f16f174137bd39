package daldelin.magic.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** The Oblivion aura line goes to chat when a holder is seen, once per cooldown. */
class OblivionAuraTest {
    /**
     * This must be the joined player's UUID, or the "me never" check tests nothing.
     */
    static final String ME = "00000000-0000-0000-0000-000000000001";
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb";
    static final String BOB = "2fc1c0be-b992-3d70-9697-5cfebf9d5c3b";

    private static long chats(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("chat ")).count();
    }

    @Test
    void visibleHolderGetsOneLineAndAHolderBehindABlockNone() throws Exception {
        // The two stacked blocks at x 0, z 4 hide Bob at x 0.5, z 8.5 but not Alex at x 3.5.
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 3.5 64 8.5",
                "player add Bob 0.5 64 8.5",
                "block 0 65 4", "block 0 66 4",
                "send votivemagicskills:form {\"aura\":[\"" + ALEX + "\",\"" + BOB + "\"]}",
                "tick 5",
                "block 0 65 4 air", "block 0 66 4 air",
                "tick 10",
                "tick 20"));
        String all = String.join("\n", run.lines);
        // Alex is seen, Bob is behind the blocks
        assertEquals(1, chats(run.after("tick 5")), all);
        // the blocks gone, Bob is seen; Alex is on cooldown
        assertEquals(1, chats(run.after("tick 10")), all);
        // Within the default cooldown neither holder is reported again.
        assertEquals(0, chats(run.after("tick 20")), all);
    }

    @Test
    void rangeViewSelfReplacedHoldersCooldownAndDisconnect() throws Exception {
        // With auraR 4, Alex at z 8.5 is out of range. auraCd 1 is the 1 s cooldown the later
        // check relies on.
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 0.5 64 8.5",
                "player add Bob 0.5 64 -8.5",
                "send votivemagicskills:form {\"aura\":[\"" + ME + "\",\"" + ALEX + "\",\"" + BOB + "\"],\"auraText\":\"gone\",\"auraCd\":1,\"auraR\":4}",
                "tick 10",
                "send votivemagicskills:form {\"aura\":[\"bad\",\"" + ALEX + "\",\"" + BOB + "\"],\"auraR\":12}",
                "tick 5",
                "tick 25",
                "send votivemagicskills:form {\"aura\":[\"" + BOB + "\"]}",
                "tick 30",
                "look 180 0",
                "tick 6",
                "disconnect",
                "join Steve",
                "player add Bob 0.5 64 8.5",
                "tick 7"));
        String all = String.join("\n", run.lines);
        // Alex beyond the 4-block radius, Bob behind me, me never
        assertEquals(0, chats(run.after("tick 10")), all);
        // a bad entry is skipped; the text stays from the earlier packet
        assertEquals(List.of("chat gone"), run.after("tick 5").stream().filter(l -> l.startsWith("chat ")).toList(), all);
        // a 1 s cooldown runs out within 25 ticks
        assertTrue(chats(run.after("tick 25")) >= 1, all);
        // the set is replaced: Alex no longer counts, Bob is behind
        assertEquals(0, chats(run.after("tick 30")), all);
        // After look 180 0 the viewer faces Bob, who was behind, and he is reported once.
        assertEquals(1, chats(run.after("tick 6")), all);
        // disconnect cleared the holders
        assertEquals(0, chats(run.after("tick 7")), all);
    }
}
