/*
 * Checks which playerAnimator clip the client prints for winged players. Form packets switch wings
 * on and off, fold them, or move players into the air, and the local player can play an emote.
 * Each test sends form packets keyed by a player's UUID, lets ticks pass, and reads the "pose"
 * lines printed after numbered frames. withWave supplies a game directory with an Emotecraft file,
 * used here and by SelfTestRunsTest.
 */
package daldelin.magic.client.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Wing poses: the clip of a winged player's state plays on its playerAnimator layer (priority 2500). */
class WingsPoseTest {
    /**
     * Form-packet prefix for the UUID the tests see as Alex, with "f" null; callers append the
     * wing fields and the closing brace.
     */
    static final String WINGS = "send votivemagicskills:form {\"u\":\"a08372b7-0196-321a-9229-cf04db6b7ceb\",\"f\":null,";
    /** An Emotecraft file: a 40-tick emote raising the right arm. */
    static final String WAVE = "{\"name\":\"wave\",\"emote\":{\"endTick\":40,\"moves\":[{\"tick\":5,\"rightArm\":{\"pitch\":-2.8}}]}}";

    /** A game directory whose emotes/ holds WAVE. */
    static Path withWave() throws Exception {
        // A new temporary directory on each call, so every run gets its own emotes/ folder.
        Path dir = Files.createTempDirectory("run");
        Files.createDirectories(dir.resolve("emotes"));
        Files.writeString(dir.resolve("emotes/wave.json"), WAVE);
        return dir;
    }

    @Test
    void hoveringPlayerWearsTheHoverClipUntilTheWingsGo() throws Exception {
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 0.5",
                "player add Bob -1.5 64 0.5",
                WINGS + "\"w\":true,\"wm\":20,\"wk\":\"harpy\"}",
                "send votivemagicskills:form {\"u\":\"2fc1c0be-b992-3d70-9697-5cfebf9d5c3b\",\"f\":null,\"w\":true,\"wm\":20,\"wk\":\"dark\"}",
                "tick 30",
                "player move Alex 2.5 70 0.5",
                "player move Bob -1.5 70 0.5",
                "tick 40",
                "frame 1",
                WINGS + "\"w\":false,\"wm\":0}",
                "tick 10",
                "frame 2"));
        // Once Alex is lifted to y 70 and 40 ticks pass, the harpy wings show the hover clip on
        // layer 2500.
        assertTrue(run.after("frame 1").contains("pose Alex layer 2500 wings_hover"), String.join("\n", run.lines));
        // dark wings are an angel kind: their own light_ clip
        assertTrue(run.after("frame 1").contains("pose Bob layer 2500 light_hover"), String.join("\n", run.lines));
        // With "w" false, no Alex pose is left after 10 ticks.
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
        // Two ticks after the fold ("wf" true), the layer prints "-" with a fractional fade weight
        // from wings_rest, so the pose eases out instead of cutting off.
        assertTrue(run.after("frame 2").stream().anyMatch(l -> l.matches("pose Alex layer 2500 - fade 0\\.\\d+ from wings_rest")),
                String.join("\n", run.lines));
        // Ten ticks later the fade has finished and no Alex pose is printed.
        assertTrue(run.after("frame 3").stream().noneMatch(l -> l.startsWith("pose Alex")), String.join("\n", run.lines));
        assertTrue(run.after("frame 4").stream().anyMatch(l -> l.startsWith("pose Alex layer 2500 wings_rest fade ")),
                String.join("\n", run.lines));
    }

    @Test
    void wingPoseYieldsWhileAnEmotePlaysAndComesBackAfterIt() throws Exception {
        ScriptRun run = ScriptRun.run(withWave(), String.join("\n",
                "join Steve",
                "send votivemagicskills:form {\"u\":\"00000000-0000-0000-0000-000000000001\",\"f\":null,\"w\":true,\"wm\":20,\"wk\":\"harpy\"}",
                "tick 40",
                "frame 1",
                "emote wave",
                "tick 5",
                "frame 2",
                "emote stop",
                "tick 5",
                "frame 3"), "standin.mods=emotecraft");
        String all = String.join("\n", run.lines);
        // The UUID ending in 1 is the local player Steve, so his own wings rest on layer 2500.
        assertTrue(run.after("frame 1").contains("pose Steve layer 2500 wings_rest"), all);
        assertTrue(run.after("frame 2").contains("pose Steve layer 1000 wave"), all);
        // While the emote plays on layer 1000, layer 2500 prints nothing.
        assertTrue(run.after("frame 2").stream().noneMatch(l -> l.startsWith("pose Steve layer 2500")), all);
        // After "emote stop" the wing pose comes back with a fade and no wave line remains.
        assertTrue(run.after("frame 3").stream().anyMatch(l -> l.startsWith("pose Steve layer 2500 wings_rest")), all);
        assertTrue(run.after("frame 3").stream().noneMatch(l -> l.contains(" wave")), all);
    }
}
