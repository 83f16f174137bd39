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
    /** limbAnimator */ public final class_8080 field_42108 = new class_8080();

    /** jumping */ public boolean field_6282;
    /** sidewaysSpeed */ public float field_6212;
    /** upwardSpeed */ public float field_6227;
    /** forwardSpeed */ public float field_6250;
    /** jumpingCooldown */ protected int jumpingCooldown;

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

    // ---- tick ----

    /**
     * tick: Entity's part (prev values, age), then tickMovement, then the body turning towards where the
     * entity went (vanilla's simple case) and the prev angles kept within 180 degrees of the current ones.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        method_6007();
        double dx = method_23317() - field_6014;
        double dz = method_23321() - field_5969;
        float moved = (float) (dx * dx + dz * dz);
        float body = field_6283;
        if (moved > 0.0025000002F) {
            float dir = (float) class_3532.method_15349(dz, dx) * 57.295776F - 90.0F;
            float off = Math.abs(class_3532.method_15393(method_36454()) - dir);
            body = 95.0F < off && off < 265.0F ? dir - 180.0F : dir;
        }
        if (field_6251 > 0.0F) body = method_36454();
        turnHead(body);
        while (method_36454() - field_5982 < -180.0F) field_5982 -= 360.0F;
        while (method_36454() - field_5982 >= 180.0F) field_5982 += 360.0F;
        while (field_6283 - field_6220 < -180.0F) field_6220 -= 360.0F;
        while (field_6283 - field_6220 >= 180.0F) field_6220 += 360.0F;
        while (method_36455() - field_6004 < -180.0F) field_6004 -= 360.0F;
        while (method_36455() - field_6004 >= 180.0F) field_6004 += 360.0F;
        while (field_6241 - field_6259 < -180.0F) field_6259 -= 360.0F;
        while (field_6241 - field_6259 >= 180.0F) field_6259 += 360.0F;
    }

    /** baseTick: the body and head angles of the last tick */
    @Override
    public void baseTick() {
        super.baseTick();
        field_6220 = field_6283;
        field_6259 = field_6241;
    }

    /** turnHead: the body eases 30% towards the wanted yaw and stays within 50 degrees of the look */
    protected void turnHead(float bodyRotation) {
        field_6283 += class_3532.method_15393(bodyRotation - field_6283) * 0.3F;
        float rel = class_3532.method_15393(method_36454() - field_6283);
        if (Math.abs(rel) > 50.0F) field_6283 += rel - Math.signum(rel) * 50.0F;
    }

    /** isLogicalSideForUpdatingMovement: this client moves the entity itself (false for other players) */
    protected boolean isLogicalSideForUpdatingMovement() {
        return true;
    }

    /** tickMovement: small velocities dropped, the AI/input step, the jump, then travel */
    public void method_6007() {
        if (jumpingCooldown > 0) jumpingCooldown--;
        class_243 v = method_18798();
        method_18800(Math.abs(v.field_1352) < 0.003 ? 0.0 : v.field_1352, Math.abs(v.field_1351) < 0.003 ? 0.0 : v.field_1351,
                Math.abs(v.field_1350) < 0.003 ? 0.0 : v.field_1350);
        tickNewAi();
        if (field_6282) {
            if (method_24828() && jumpingCooldown == 0) {
                method_6043();
                jumpingCooldown = 10;
            }
        } else {
            jumpingCooldown = 0;
        }
        field_6212 *= 0.98F;
        field_6250 *= 0.98F;
        method_6091(new class_243(field_6212, field_6227, field_6250));
    }

    /** tickNewAi: where the movement wishes come from (AI, or the input for the local player) */
    protected void tickNewAi() {
    }

    /** jump: 0.42 up, and a push along the look while sprinting */
    protected void method_6043() {
        float f = getJumpVelocity();
        if (f <= 1.0E-5F) return;
        class_243 v = method_18798();
        method_18800(v.field_1352, Math.max(f, v.field_1351), v.field_1350);
        if (method_5624()) {
            float g = method_36454() * 0.017453292F;
            method_5762(-class_3532.method_15374(g) * 0.2F, 0.0, class_3532.method_15362(g) * 0.2F);
        }
    }

    /** getJumpVelocity: the jump strength attribute (0.42) */
    protected float getJumpVelocity() {
        // Fixed here; the real value also scales with the block's jump factor and Jump Boost.
        return 0.42F;
    }

    /**
     * travel: walking and falling. The block below gives the slipperiness (0.6 for every stand-in block);
     * on ground the speed is the movement speed scaled by 0.21600002 / slipperiness^3, in the air the
     * off-ground speed; after the move come gravity 0.08 and drag 0.98 on Y and the friction on X and Z.
     */
    public void method_6091(class_243 movementInput) {
        // Only walking and falling are handled; the real travel also covers water, lava, climbing,
        // levitation and elytra flight.
        if (isLogicalSideForUpdatingMovement()) {
            float slipperiness = 0.6F; // getVelocityAffectingPos' block: AbstractBlock.slipperiness default
            float friction = method_24828() ? slipperiness * 0.91F : 0.91F;
            method_5724(getMovementSpeed(slipperiness), movementInput);
            method_5784(class_1313.field_6308, method_18798());
            class_243 v = method_18798();
            double y = v.field_1351 - 0.08;
            method_18800(v.field_1352 * friction, y * 0.98F, v.field_1350 * friction);
        }
        updateLimbs();
    }

    /** getMovementSpeed(slipperiness): on ground scaled by the slipperiness, else the off-ground speed */
    protected float getMovementSpeed(float slipperiness) {
        return method_24828() ? getMovementSpeed() * (0.21600002F / (slipperiness * slipperiness * slipperiness))
                : getOffGroundSpeed();
    }

    /** getMovementSpeed: the movement speed attribute, 30% more while sprinting */
    public float getMovementSpeed() {
        // The 0.1 base is fixed, whereas the real entity reads its movement speed attribute.
        return 0.1F * (method_5624() ? 1.3F : 1.0F);
    }

    /** getOffGroundSpeed */
    protected float getOffGroundSpeed() {
        return 0.02F;
    }

    /** getStepHeight: the step height attribute */
    @Override
    public float getStepHeight() {
        return 0.6F;
    }

    /** updateLimbs: the limbs swing with the distance moved this tick */
    protected void updateLimbs() {
        double dx = method_23317() - field_6014, dz = method_23321() - field_5969;
        float posDelta = (float) Math.sqrt(dx * dx + dz * dz);
        field_42108.updateLimbs(Math.min(posDelta * 4.0F, 1.0F), 0.4F);
    }

    // ---- hand ----

    /** swingHand(Hand, boolean) */
    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
        // fromServerPlayer is ignored; the real method also sends the swing from the server to
        // watching clients.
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

    /**
     * Always 6, whereas the real duration changes with Haste and Mining Fatigue.
     */
    private int getHandSwingDuration() { return 6; }

    /** isUsingItem */
    public boolean method_6115() { return usingItem; }

    /** isFallFlying */
    public boolean method_6128() { return fallFlying; }
}
