package daldelin.magic.client.wings;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Wing poses: the clip of a winged player's state plays on its playerAnimator layer (priority 2500). */
class WingsPoseTest {
    static final String WINGS = "send votivemagicskills:form {\"u\":\"a08372b7-0196-321a-9229-cf04db6b7ceb\",\"f\":null,";

    @Test
    void hoveringPlayerWearsTheHoverClipUntilTheWingsGo() throws Exception {
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 0.5",
                WINGS + "\"w\":true,\"wm\":20,\"wk\":\"harpy\"}",
                "tick 30",
                "player move Alex 2.5 70 0.5",
                "tick 40",
                "frame 1",
                WINGS + "\"w\":false,\"wm\":0}",
                "tick 10",
                "frame 2"));
        assertTrue(run.after("frame 1").contains("pose Alex layer 2500 wings_hover"), String.join("\n", run.lines));
        assertTrue(run.after("frame 2").stream().noneMatch(l -> l.startsWith("pose Alex")), String.join("\n", run.lines));
    }

    @Test
    void restingPoseFadesOutWhenTheWingsFoldAndReturnsWhenTheyOpen() throws Exception {
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 0.5",
                WINGS + "\"w\":true,\"wm\":20,\"wk\":\"harpy\"}",
                "tick 40",
                "frame 1",
                WINGS + "\"w\":true,\"wm\":0,\"wk\":\"harpy\",\"wf\":true}",
                "tick 2",
                "frame 2",
                "tick 10",
                "frame 3",
                WINGS + "\"w\":true,\"wm\":0,\"wk\":\"harpy\",\"wf\":false}",
                "tick 2",
                "frame 4"));
        assertTrue(run.after("frame 1").contains("pose Alex layer 2500 wings_rest"), String.join("\n", run.lines));
        assertTrue(run.after("frame 2").stream().anyMatch(l -> l.matches("pose Alex layer 2500 - fade 0\\.\\d+ from wings_rest")),
                String.join("\n", run.lines));
        assertTrue(run.after("frame 3").stream().noneMatch(l -> l.startsWith("pose Alex")), String.join("\n", run.lines));
        assertTrue(run.after("frame 4").stream().anyMatch(l -> l.startsWith("pose Alex layer 2500 wings_rest fade ")),
                String.join("\n", run.lines));
    }
}
