/*
 * Stand-in for net.minecraft.entity.LivingEntity (abstract class).
 */
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    /** bodyYaw */ public float field_6283;
    /** prevBodyYaw */ public float field_6220;
    /** headYaw */ public float field_6241;
    /** prevHeadYaw */ public float field_6259;
    /** handSwingProgress */ public float field_6251;

    // swing state (handSwinging, handSwingTicks, preferredHand)
    protected boolean handSwinging;
    protected int handSwingTicks;
    protected class_1268 preferredHand;
    // flags set by the host loop
    protected boolean usingItem;
    protected boolean fallFlying;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    /** travel: vanilla movement; kept empty here, the host loop drives motion */
    public void method_6091(class_243 movementInput) {
    }

    /** swingHand(Hand, boolean) */
    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
        if (!handSwinging || handSwingTicks >= getHandSwingDuration() / 2 || handSwingTicks < 0) {
            handSwingTicks = -1;
            handSwinging = true;
            preferredHand = hand;
        }
    }

    /** tickHandSwing: advances the swing and recomputes handSwingProgress */
    protected void tickHandSwing() {
        int duration = getHandSwingDuration();
        if (handSwinging) {
            if (++handSwingTicks >= duration) {
                handSwingTicks = 0;
                handSwinging = false;
            }
        } else {
            handSwingTicks = 0;
        }
        field_6251 = (float) handSwingTicks / (float) duration;
    }

    private int getHandSwingDuration() { return 6; }

    /** isUsingItem */
    public boolean method_6115() { return usingItem; }

    /** isFallFlying */
    public boolean method_6128() { return fallFlying; }
}
