package daldelin.magic.client.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** The light, dark and freecam self-tests in a singleplayer world, each shortened by its own options, run to their end. */
class SelfTestRunsTest {
    /**
     * "tick 100000" is only a ceiling; the quit option stops the host long before it runs out.
     */
    static final String SCRIPT = "join Steve\nplayer add Alex 2.5 64 3.5\ntick 100000";

    /**
     * Runs one self-test in singleplayer with quit-on-end, and adds the extra options from more
     * after the three fixed ones.
     */
    static ScriptRun selfTest(String test, String... more) throws Exception {
        // The +3 leaves slots 0 to 2 for the fixed options; more is copied in starting at index 3.
        String[] props = new String[more.length + 3];
        props[0] = "standin.singleplayer=true";
        props[1] = "votivemagic.selftest=" + test;
        props[2] = "votivemagic.selftest.quit=true";
        System.arraycopy(more, 0, props, 3, more.length);
        // the freecam test's EmoteCraft steps play the first emote of the game directory's emotes/
        ScriptRun run = ScriptRun.run(WingsPoseTest.withWave(), SCRIPT, props);
        String all = String.join("\n", run.lines);
        // the quit stops the host in the middle of "tick 100000"; no step failed on the way
        assertTrue(run.has("[host] stopped"), all);
        // These two phrases are the self-test's failure reports.
        assertFalse(all.contains("шаг упал") || all.contains("не встал"), all);
        return run;
    }

    /** Each screenshot is a PNG of the main framebuffer's size (the host's 854x480 window). */
    static void shots(ScriptRun run, String... names) throws Exception {
        for (String name : names) {
            Path file = run.gameDir.resolve("screenshots").resolve(name + ".png");
            BufferedImage image = ImageIO.read(file.toFile());
            assertNotNull(image, file + "\n" + String.join("\n", run.lines));
            assertEquals(854, image.getWidth());
            assertEquals(480, image.getHeight());
        }
    }

    @Test
    void lightSelfTestSendsItsCommandsAndShootsEachView() throws Exception {
        // packs=off and times=6000 narrow the run to the "off" and "6000" shot names checked
        // below.
        ScriptRun run = selfTest("light", "standin.mods=iris", "votivemagic.selftest.packs=off",
                "votivemagic.selftest.times=6000");
        assertTrue(run.has("command /execute as @p at @s run tp @s ~ ~24 ~") && run.has("command /time set 6000"));
        // with shaders off only variant 0 is shot
        shots(run, "lw_off_6000_back_v0", "lw_off_6000_side_v0", "lw_off_6000_front_v0");
        assertFalse(run.has("file screenshots/lw_off_6000_back_v1"));
    }

    @Test
    void darkSelfTestShootsTheShrinkAndTheGrow() throws Exception {
        ScriptRun run = selfTest("dark", "standin.mods=iris", "votivemagic.selftest.packs=off",
                "votivemagic.selftest.only=grow");
        shots(run, "dw_off_shrink_t06", "dw_off_shrink_t30", "dw_off_grow_t08", "dw_off_grow_t64");
        // "grow" leaves out the forced states and the swap
        assertFalse(run.has("file screenshots/dw_off_rest") || run.has("file screenshots/dw_off_swap"));
    }

    @Test
    void freecamSelfTestRunsItsStepsAndPrintsItsSummary() throws Exception {
        ScriptRun run = selfTest("freecam", "standin.mods=freecam,emotecraft");
        String all = String.join("\n", run.lines);
        assertTrue(run.has("command /execute as @p at @s run tp @s ~ ~47 ~"), all);
        for (String check : new String[]{"Freecam включён", "камера фрикама при этом движется",
                "Freecam выключен, камера снова на игроке"}) {
            assertTrue(all.contains("PASS " + check), all);
        }
        // The summary may have any PASS count but must report 0 FAIL.
        assertTrue(run.lines.stream().anyMatch(l -> l.matches(".*\\[WingsFreecamSelfTest] итог: \\d+ PASS, 0 FAIL")), all);
        shots(run, "fc_hover", "fc_emote", "fc_pose_back", "fc_freecam_move", "fc_after");
    }

    @Test
    void withoutAnIntegratedServerTheSelfTestNeverStarts() throws Exception {
        // Without standin.singleplayer there is no integrated server, so no command is sent, the
        // host is not stopped and no PASS line appears.
        ScriptRun run = ScriptRun.run("join Steve\ntick 110", "votivemagic.selftest=freecam",
                "votivemagic.selftest.quit=true");
        assertFalse(run.has("command /") || run.has("[host] stopped") || run.lines.stream().anyMatch(l -> l.contains("PASS")),
                String.join("\n", run.lines));
    }
}
