package daldelin.magic.host;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The stand-in client runs a script of host events and shows what the mod did. */
class HostLoopTest {
    static final String ALEX = "a08372b7-0196-321a-9229-cf04db6b7ceb";

    @Test
    void secondPlayerIsDrawnAndAFormPacketReachesTheReceiver() throws Exception {
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 0.5",
                "frame 1",
                "send votivemagicskills:form {\"u\":\"" + ALEX + "\",\"f\":\"wolf\"}",
                "tick 2",
                "frame 2",
                "state"));
        // in first person only Alex is drawn: the player model's layer has vertices
        assertTrue(run.after("frame 1").stream().anyMatch(l -> l.matches("frame \\d+ layer entity_cutout_no_cull texture minecraft:textures/entity/player/.* vertices [1-9]\\d*")),
                String.join("\n", run.lines));
        // Alex in wolf form: the wolf renderer takes the player model's place
        assertTrue(run.after("frame 2").stream().noneMatch(l -> l.contains("textures/entity/player/")), String.join("\n", run.lines));
        // The local player has uuid ...01 and stands at (0.5, 64, 0.5) on the ground.
        assertTrue(run.after("state").get(0).matches("state 0+-0000-0000-0000-0+1 pos 0\\.500 64\\.000 0\\.500 .* onGround true .*"));
    }

    @Test
    void remoteMovesAreMotionAndQueuedPacketsShowInTheNextFrame() throws Exception {
        List<String> script = new ArrayList<>(List.of("join Steve", "player add Alex 2.5 64 0.5",
                "send votivemagicskills:form {\"u\":\"" + ALEX + "\",\"f\":\"wolf\"}", "frame"));
        // Six moves of 0.15 block along z, with a tick after each.
        for (int i = 1; i <= 6; i++) script.addAll(List.of("player move Alex 2.5 64 " + (0.5 + 0.15 * i), "tick 1"));
        script.add("frame");
        ScriptRun run = ScriptRun.run(String.join("\n", script));
        // the packet's task runs before the frame; a player just added stands still
        assertTrue(run.after("frame", 1).contains("geo votivemagicskills:geo/wolf.geo.json Alex base=idle action=-"), String.join("\n", run.lines));
        // 0.15 block a tick, reached inside each tick, reads as walking
        assertTrue(run.after("frame", 2).contains("geo votivemagicskills:geo/wolf.geo.json Alex base=walk action=-"), String.join("\n", run.lines));
    }
}
