/*
 * Stand-in for net.minecraft.client.network.ClientPlayerEntity (class).
 */
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    /** input */
    public class_744 field_3913 = new class_743();
    /** inSneakingPose: set by the movement tick */
    private boolean field_23093;

    public class_746(class_638 world, UUID uuid) {
        super(world, uuid);
    }

    /** The local player moves itself. */
    @Override
    protected boolean isLogicalSideForUpdatingMovement() {
        return true;
    }

    /**
     * tickMovement: the sneaking pose is worked out (off a vehicle, where a crouching box fits, when sneaking
     * or a standing box does not fit; no abilities' flying, swimming or sleeping in this stand-in), the input
     * reads the keys (slowed to 0.3 in the sneaking pose), using an item slows it to 0.2, the sprint key
     * starts sprinting when walking forward and it stops without forward input or against a wall; then the
     * player's movement tick.
     */
    @Override
    public void method_6007() {
        field_23093 = !method_5765() && wouldPoseNotCollide(class_4050.field_18081)
                && (method_5715() || !wouldPoseNotCollide(class_4050.field_18076));
        // The factor is fixed at 0.3; vanilla raises it with Swift Sneak.
        field_3913.method_3129(shouldSlowDown(), 0.3F);
        if (method_6115() && !method_5765()) {
            field_3913.field_3907 *= 0.2F;
            field_3913.field_3905 *= 0.2F;
        }
        class_315 options = class_310.method_1551().field_1690;
        boolean walking = field_3913.field_3905 >= 0.8F;
        // Vanilla also needs food above 6 or flight allowed, and no blindness, to start sprinting;
        // neither is checked here.
        if (!method_5624() && walking && !method_5715() && !method_6115() && !method_6128()
                && options.field_1867.method_1434()) {
            method_5728(true);
        }
        if (method_5624() && (!field_3913.method_20622() || field_5976)) {
            method_5728(false);
        }
        super.method_6007();
    }

    /** isInSneakingPose: the pose the movement tick worked out */
    @Override
    public boolean method_18276() {
        return field_23093;
    }

    /** shouldSlowDown: in the sneaking pose */
    public boolean shouldSlowDown() {
        return method_18276();
    }

    /** tickNewAi: the movement wishes come from the input while this player is the camera */
    @Override
    protected void tickNewAi() {
        super.tickNewAi();
        class_310 client = class_310.method_1551();
        if (client.field_1719 == null || client.field_1719 == this) {
            field_6212 = field_3913.field_3907;
            field_6250 = field_3913.field_3905;
            field_6282 = field_3913.field_3904;
        }
    }

    /** isSneaking: the local player sneaks while its input says so */
    @Override
    public boolean method_5715() {
        return field_3913 != null && field_3913.field_3903;
    }
}
