/*
 * Stand-in for net.minecraft.entity.player.PlayerEntity (abstract class).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    /** A message given to sendMessage, kept for the host loop to print. */
    public record SentMessage(class_2561 text, boolean overlay) {}

    /** Game mode of this player (null: survival/adventure); decides isSpectator. */
    public class_1934 gameMode;
    /** Messages shown to this player, in order. */
    public final List<SentMessage> sentMessages = new ArrayList<>();

    protected class_1657(class_1937 world, UUID uuid) {
        super(class_1299.field_6097, world);
        this.uuid = uuid;
    }

    @Override
    protected float[] poseDimensions(class_4050 pose) {
        if (pose == class_4050.field_18081) return new float[] {0.6F, 1.5F, 1.27F};
        if (pose == class_4050.field_18077) return new float[] {0.6F, 0.6F, 0.4F};
        return new float[] {0.6F, 1.8F, 1.62F};
    }

    /** tick: the living entity's tick, ended by updatePose */
    @Override
    public void method_5773() {
        super.method_5773();
        method_7318();
    }

    /** tickNewAi: the hand swing advances and the head follows the look */
    @Override
    protected void tickNewAi() {
        super.tickNewAi();
        tickHandSwing();
        field_6241 = method_36454();
    }

    /** travel */
    @Override
    public void method_6091(class_243 movementInput) {
        super.method_6091(movementInput);
    }

    /** getOffGroundSpeed: a little more while sprinting */
    @Override
    protected float getOffGroundSpeed() {
        return method_5624() ? 0.025999999F : 0.02F;
    }

    /**
     * updatePose: fall flying, else crouching while sneaking, else standing; a pose whose box does not fit
     * here falls back to crouching (no swimming pose in this stand-in).
     */
    protected void method_7318() {
        class_4050 pose;
        if (method_6128()) pose = class_4050.field_18077;
        else if (method_5715()) pose = class_4050.field_18081;
        else pose = class_4050.field_18076;
        // If crouching does not fit either, the wanted pose stays; the real player falls back to
        // swimming instead.
        if (!method_7325() && !method_5765() && !wouldPoseNotCollide(pose) && wouldPoseNotCollide(class_4050.field_18081)) {
            pose = class_4050.field_18081;
        }
        method_18380(pose);
    }

    /** isSpectator */
    @Override
    public boolean method_7325() { return gameMode == class_1934.field_9219; }

    /** sendMessage(Text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
        sentMessages.add(new SentMessage(message, overlay));
    }
}
