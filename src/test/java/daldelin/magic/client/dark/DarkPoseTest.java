/*
 * Drives the host with scripts that send dark-skill packets on votivemagic:s2c for another player,
 * then checks which playerAnimator layer poses the client prints. Each test builds one script and
 * runs it once through ScriptRun. It then inspects the lines printed after each "frame N" marker,
 * passing the whole log as the failure message.
 */
package daldelin.magic.client.dark;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import daldelin.magic.host.ScriptRun;

/** Dark skill poses on playerAnimator layers: body 2590, right arm 2600, left arm 2601 (Alex is entity 2). */
class DarkPoseTest {
    /**
     * Hex tail shared by the packets below, appended unchanged to each of them.
     */
    static final String AT = "400400000000000040500000000000003fe0000000000000";

    @Test
    void packHoldsTheRightArmACatchTakesTheLeftAndThePackEndReleasesOnlyItsArm() throws Exception {
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 0.5",
                "send votivemagic:s2c 02000000010a00000002" + AT,
                "tick 8",
                "frame 1",
                "send votivemagic:s2c 050600000002" + AT + "0000000041000000",
                "tick 6",
                "frame 2",
                "send votivemagic:s2c 0400000001" + "00" + AT,
                "tick 4",
                "frame 3"));
        String all = String.join("\n", run.lines);
        assertTrue(run.after("frame 1").containsAll(java.util.List.of(
                "pose Alex layer 2590 dark_pack_hold__bodyR", "pose Alex layer 2600 dark_pack_hold__armR")), all);
        assertTrue(run.after("frame 2").containsAll(java.util.List.of("pose Alex layer 2590 dark_hand_hold__bodyL",
                "pose Alex layer 2600 dark_pack_hold__armR", "pose Alex layer 2601 dark_hand_hold__armL")), all);
        assertTrue(run.after("frame 3").contains("pose Alex layer 2601 dark_hand_hold__armL"), all);
        // Once the pack ends, only the right-arm layer 2600 is gone, while the left-arm pose from
        // the catch stays.
        assertTrue(run.after("frame 3").stream().noneMatch(l -> l.startsWith("pose Alex layer 2600")), all);
        assertFalse(run.has("missing votivemagicskills:emotes/dark"), all);
    }

    @Test
    void healHoldsBothArmsWithOneClipUntilItsTimeIsUp() throws Exception {
        ScriptRun run = ScriptRun.run(String.join("\n",
                "join Steve",
                "player add Alex 2.5 64 0.5",
                "send votivemagic:s2c 050500000002" + AT + "3f80000041000000",
                "tick 4",
                "frame 1",
                "tick 24",
                "frame 2"));
        String all = String.join("\n", run.lines);
        assertTrue(run.after("frame 1").contains("pose Alex layer 2600 dark_heal_hold__arm2"), all);
        assertTrue(run.after("frame 1").stream().noneMatch(l -> l.startsWith("pose Alex layer 2601")), all);
        // After 24 more ticks no Alex pose line is printed at all, so the heal clip has run out
        // and freed every layer.
        assertTrue(run.after("frame 2").stream().noneMatch(l -> l.startsWith("pose Alex")), all);
    }
}
