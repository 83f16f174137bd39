/*
 * Stand-in for net.minecraft.entity.Entity (abstract class).
 */
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private final class_1937 world;
    private final int id = CURRENT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();

    private class_243 pos = new class_243(0.0, 0.0, 0.0);
    private class_243 velocity = new class_243(0.0, 0.0, 0.0);
    private float yaw;
    private float pitch;
    private class_4050 pose = class_4050.field_18076;
    private float width;
    private float height;
    private float standingEyeHeight;
    protected class_1297 vehicle;

    // entity flags and world state (set by the host loop)
    protected boolean onGround;
    protected boolean touchingWater;
    private boolean sneaking;
    private boolean sprinting;
    private boolean invisible;

    /** prevX */ public double field_6014;
    /** prevY */ public double field_6036;
    /** prevZ */ public double field_5969;
    /** prevYaw */ public float field_5982;
    /** prevPitch */ public float field_6004;
    /** lastRenderX */ public double field_6038;
    /** lastRenderY */ public double field_5971;
    /** lastRenderZ */ public double field_5989;
    /** horizontalCollision */ public boolean field_5976;
    /** verticalCollision */ public boolean field_5992;
    /** age */ public int field_6012;
    /** fallDistance */ public float field_6017;
    /** noClip: moves through blocks */ public boolean noClip;
    /** groundCollision: the last move was stopped going down */ public boolean groundCollision;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        calculateDimensions();
    }

    /** getWorld */
    public class_1937 method_37908() { return world; }

    /** getId */
    public int method_5628() { return id; }

    /** getUuid */
    public UUID method_5667() { return uuid; }

    // ---- position ----

    /** getPos */
    public final class_243 method_19538() { return pos; }

    /** getX */
    public final double method_23317() { return pos.field_1352; }

    /** getY */
    public final double method_23318() { return pos.field_1351; }

    /** getZ */
    public final double method_23321() { return pos.field_1350; }

    /** setPosition(DDD) */
    public void method_5814(double x, double y, double z) { pos = new class_243(x, y, z); }

    /** getLerpedPos */
    public final class_243 method_30950(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, method_23317()),
                lerp(tickDelta, field_6036, method_23318()),
                lerp(tickDelta, field_5969, method_23321()));
    }

    /** getEyePos */
    public final class_243 method_33571() {
        return new class_243(method_23317(), method_23318() + standingEyeHeight, method_23321());
    }

    /** getCameraPosVec */
    public final class_243 method_5836(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, method_23317()),
                lerp(tickDelta, field_6036, method_23318()) + standingEyeHeight,
                lerp(tickDelta, field_5969, method_23321()));
    }

    /** squaredDistanceTo(DDD) */
    public double method_5649(double x, double y, double z) {
        double dx = method_23317() - x, dy = method_23318() - y, dz = method_23321() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** squaredDistanceTo(Entity) */
    public double method_5858(class_1297 entity) {
        return method_5649(entity.method_23317(), entity.method_23318(), entity.method_23321());
    }

    /** getBoundingBox: from position and current dimensions */
    public final class_238 method_5829() {
        double hw = width / 2.0;
        double x = method_23317(), y = method_23318(), z = method_23321();
        return new class_238(x - hw, y, z - hw, x + hw, y + height, z + hw);
    }

    /** The box this entity would have here in a pose (EntityDimensions.getBoxAt). */
    protected final class_238 boxInPose(class_4050 pose) {
        float[] d = poseDimensions(pose);
        double hw = d[0] / 2.0;
        double x = method_23317(), y = method_23318(), z = method_23321();
        return new class_238(x - hw, y, z - hw, x + hw, y + d[1], z + hw);
    }

    /** wouldPoseNotCollide: the pose's box fits here without entering a block */
    public boolean wouldPoseNotCollide(class_4050 pose) {
        return world == null || world.method_8587(this, boxInPose(pose).method_1011(1.0E-7));
    }

    // ---- movement ----

    /** getVelocity */
    public class_243 method_18798() { return velocity; }

    /** setVelocity(Vec3d) */
    public void method_18799(class_243 v) { velocity = v; }

    /** setVelocity(DDD) */
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }

    /** addVelocity(DDD) */
    public void method_5762(double x, double y, double z) {
        method_18800(velocity.field_1352 + x, velocity.field_1351 + y, velocity.field_1350 + z);
    }

    /** updateVelocity: adds the input, scaled by speed and turned by yaw, to the velocity */
    public void method_5724(float speed, class_243 movementInput) {
        double ix = movementInput.field_1352, iy = movementInput.field_1351, iz = movementInput.field_1350;
        double d = ix * ix + iy * iy + iz * iz;
        if (d < 1.0E-7) return;
        double scale = (d > 1.0 ? 1.0 / Math.sqrt(d) : 1.0) * speed;
        ix *= scale; iy *= scale; iz *= scale;
        float s = class_3532.method_15374(yaw * 0.017453292F);
        float c = class_3532.method_15362(yaw * 0.017453292F);
        method_5762(ix * c - iz * s, iy, iz * c + ix * s);
    }

    /**
     * move: the movement cut short by the world's block collision shapes (Y first, then the larger of X and Z,
     * with a step up to getStepHeight when walking into something low), then the flags, fall distance and
     * velocity follow from what was blocked. Entities outside a world, or with noClip, just move.
     */
    public void method_5784(class_1313 type, class_243 movement) {
        if (noClip || world == null) {
            method_5814(method_23317() + movement.field_1352, method_23318() + movement.field_1351,
                    method_23321() + movement.field_1350);
            return;
        }
        // Vanilla first applies sneaking edge checks, piston limits and the block movement
        // multiplier to the movement; this stub applies none of them.
        class_243 moved = adjustMovementForCollisions(movement);
        if (moved.method_1027() > 1.0E-7) {
            method_5814(method_23317() + moved.field_1352, method_23318() + moved.field_1351, method_23321() + moved.field_1350);
        }
        boolean blockedX = Math.abs(moved.field_1352 - movement.field_1352) >= 1.0E-5F;
        boolean blockedZ = Math.abs(moved.field_1350 - movement.field_1350) >= 1.0E-5F;
        field_5976 = blockedX || blockedZ;
        field_5992 = movement.field_1351 != moved.field_1351;
        groundCollision = field_5992 && movement.field_1351 < 0.0;
        method_24830(groundCollision);
        fall(moved.field_1351, onGround);
        if (field_5976) {
            class_243 v = method_18798();
            method_18800(blockedX ? 0.0 : v.field_1352, v.field_1351, blockedZ ? 0.0 : v.field_1350);
        }
        // Every block acts as a plain one here; in vanilla, slime blocks and beds bounce the
        // entity instead.
        if (field_5992) {
            // Block.onEntityLand (and a ceiling hit): the vertical velocity is gone
            class_243 v = method_18798();
            method_18800(v.field_1352, 0.0, v.field_1350);
        }
    }

    /** adjustMovementForCollisions(Vec3d), with the step up of vanilla */
    private class_243 adjustMovementForCollisions(class_243 movement) {
        class_238 box = method_5829();
        // Only block shapes stop the move here; vanilla also collides with entity shapes, such as
        // boats, and with the world border.
        class_243 moved = movement.method_1027() == 0.0 ? movement : adjustMovementForCollisions(this, movement, box, world);
        boolean blockedX = movement.field_1352 != moved.field_1352;
        boolean blockedY = movement.field_1351 != moved.field_1351;
        boolean blockedZ = movement.field_1350 != moved.field_1350;
        boolean grounded = onGround || blockedY && movement.field_1351 < 0.0;
        float step = getStepHeight();
        if (step > 0.0F && grounded && (blockedX || blockedZ)) {
            class_243 up = adjustMovementForCollisions(this, new class_243(movement.field_1352, step, movement.field_1350), box, world);
            class_243 upOnly = adjustMovementForCollisions(this, new class_243(0.0, step, 0.0),
                    box.method_1012(movement.field_1352, 0.0, movement.field_1350), world);
            if (upOnly.field_1351 < step) {
                class_243 across = adjustMovementForCollisions(this, new class_243(movement.field_1352, 0.0, movement.field_1350),
                        box.method_997(upOnly), world).method_1019(upOnly);
                if (horizontalLengthSquared(across) > horizontalLengthSquared(up)) up = across;
            }
            if (horizontalLengthSquared(up) > horizontalLengthSquared(moved)) {
                return up.method_1019(adjustMovementForCollisions(this, new class_243(0.0, -up.field_1351 + movement.field_1351, 0.0),
                        box.method_997(up), world));
            }
        }
        return moved;
    }

    /** adjustMovementForCollisions(entity, movement, box, world): against the block shapes along the way */
    public static class_243 adjustMovementForCollisions(class_1297 entity, class_243 movement, class_238 box, class_1937 world) {
        return adjustMovementForCollisions(movement, box, world.method_20812(entity, box.method_1012(movement.field_1352,
                movement.field_1351, movement.field_1350)));
    }

    /** adjustMovementForCollisions(movement, box, shapes): Y first, then the larger horizontal axis */
    public static class_243 adjustMovementForCollisions(class_243 movement, class_238 box, Iterable<class_265> shapes) {
        if (!shapes.iterator().hasNext()) return movement;
        double x = movement.field_1352, y = movement.field_1351, z = movement.field_1350;
        if (y != 0.0) {
            y = class_259.method_1085(class_2350.class_2351.field_11052, box, shapes, y);
            if (y != 0.0) box = box.method_989(0.0, y, 0.0);
        }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0.0) {
            z = class_259.method_1085(class_2350.class_2351.field_11051, box, shapes, z);
            if (z != 0.0) box = box.method_989(0.0, 0.0, z);
        }
        if (x != 0.0) {
            x = class_259.method_1085(class_2350.class_2351.field_11048, box, shapes, x);
            if (!zFirst && x != 0.0) box = box.method_989(x, 0.0, 0.0);
        }
        if (!zFirst && z != 0.0) {
            z = class_259.method_1085(class_2350.class_2351.field_11051, box, shapes, z);
        }
        return new class_243(x, y, z);
    }

    private static double horizontalLengthSquared(class_243 v) {
        return v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350;
    }

    /** getStepHeight: how high a move may step up; none for a plain entity */
    public float getStepHeight() { return 0.0F; }

    /** fall: landing resets the fall distance, going down adds to it */
    protected void fall(double heightDifference, boolean onGround) {
        if (onGround) {
            field_6017 = 0.0F; // onLanding (no fall damage here)
        } else if (heightDifference < 0.0) {
            field_6017 -= (float) heightDifference;
        }
    }

    // ---- tick ----

    /**
     * tick: the host calls it once per tick for each entity. It starts with what ClientWorld.tickEntity does
     * before vanilla's Entity.tick (resetPosition, age++), then baseTick.
     */
    public void method_5773() {
        resetPosition();
        field_6012++;
        // baseTick is empty in this stub, while vanilla's updates water state, fire, portals and
        // more.
        baseTick();
    }

    /** resetPosition: this tick starts where the last one ended */
    public void resetPosition() {
        field_6014 = field_6038 = method_23317();
        field_6036 = field_5971 = method_23318();
        field_5969 = field_5989 = method_23321();
        field_5982 = yaw;
        field_6004 = pitch;
    }

    /** baseTick */
    public void baseTick() {
    }

    /** isOnGround */
    public boolean method_24828() { return onGround; }

    /** setOnGround */
    public void method_24830(boolean onGround) { this.onGround = onGround; }

    /** isTouchingWater */
    public boolean method_5799() { return touchingWater; }

    // ---- rotation ----

    /** getYaw */
    public float method_36454() { return yaw; }

    /** getPitch */
    public float method_36455() { return pitch; }

    /** setYaw */
    public void method_36456(float yaw) {
        // Vanilla reports a non-finite rotation and keeps the old value rather than throwing.
        if (!Float.isFinite(yaw)) throw new IllegalStateException("Invalid entity rotation: " + yaw);
        this.yaw = yaw;
    }

    /** setPitch */
    public void method_36457(float pitch) {
        if (!Float.isFinite(pitch)) throw new IllegalStateException("Invalid entity rotation: " + pitch);
        // Vanilla stores pitch as given; here it is wrapped, then clamped, so 100 becomes 90 and
        // 370 becomes 10.
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch % 360.0F));
    }

    /** getYaw(tickDelta) */
    public float method_5705(float tickDelta) {
        return tickDelta == 1.0F ? yaw : (float) lerp(tickDelta, field_5982, yaw);
    }

    /** getPitch(tickDelta) */
    public float method_5695(float tickDelta) {
        return tickDelta == 1.0F ? pitch : (float) lerp(tickDelta, field_6004, pitch);
    }

    /** getRotationVec */
    public class_243 method_5828(float tickDelta) {
        return method_5631(method_5695(tickDelta), method_5705(tickDelta));
    }

    /** getRotationVector(pitch, yaw) */
    protected final class_243 method_5631(float pitch, float yaw) {
        float f = pitch * 0.017453292F;
        float g = -yaw * 0.017453292F;
        float h = (float) Math.cos(g), i = (float) Math.sin(g);
        float j = (float) Math.cos(f), k = (float) Math.sin(f);
        return new class_243(i * j, -k, h * j);
    }

    /** changeLookDirection: mouse deltas scaled by 0.15 */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        float f = (float) cursorDeltaY * 0.15F;
        float g = (float) cursorDeltaX * 0.15F;
        method_36457(method_36455() + f);
        method_36456(method_36454() + g);
        field_6004 = Math.max(-90.0F, Math.min(90.0F, field_6004 + f));
        field_5982 += g;
    }

    // ---- pose and dimensions ----

    /** getPose */
    public class_4050 method_18376() { return pose; }

    /** setPose */
    public void method_18380(class_4050 pose) {
        this.pose = pose;
        calculateDimensions();
    }

    /** isInSneakingPose */
    public boolean method_18276() { return pose == class_4050.field_18081; }

    /** {width, height, eyeHeight} for a pose; the default is the type's size with eyes at 0.85 of the height */
    protected float[] poseDimensions(class_4050 pose) {
        return new float[] {type.width, type.height, type.height * 0.85F};
    }

    private void calculateDimensions() {
        float[] d = poseDimensions(pose);
        width = d[0];
        height = d[1];
        standingEyeHeight = d[2];
    }

    /** getHeight */
    public final float method_17682() { return height; }

    /** getStandingEyeHeight (eye height of the current pose) */
    public final float method_5751() { return standingEyeHeight; }

    // ---- flags ----

    /** isSneaking */
    public boolean method_5715() { return sneaking; }

    /** setSneaking */
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    /** isSprinting */
    public boolean method_5624() { return sprinting; }

    /** setSprinting */
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }

    /** isInvisible */
    public boolean method_5767() { return invisible; }

    /** setInvisible */
    public void method_5648(boolean invisible) { this.invisible = invisible; }

    /** isInvisibleTo: spectators see everything, otherwise invisibility decides (no teams here) */
    public boolean method_5756(class_1657 player) {
        if (player.method_7325()) return false;
        return method_5767();
    }

    /** isSpectator */
    public boolean method_7325() { return false; }

    // ---- vehicle ----

    /** hasVehicle */
    public boolean method_5765() { return vehicle != null; }

    /** getVehicle */
    public class_1297 method_5854() { return vehicle; }

    /** startRiding (set by the host): this entity rides the vehicle and sits on it */
    public void startRiding(class_1297 vehicle) {
        this.vehicle = vehicle;
        updatePassengerPosition();
    }

    /** stopRiding (set by the host): off the vehicle, where it sat */
    public void stopRiding() {
        vehicle = null;
    }

    /** tickRiding: ticked after its vehicle with no velocity of its own, then put back on the vehicle */
    public void tickRiding() {
        method_18800(0.0, 0.0, 0.0);
        method_5773();
        if (vehicle != null) updatePassengerPosition();
    }

    /** the vehicle's updatePassengerPosition: the rider sits on top of the vehicle */
    private void updatePassengerPosition() {
        // Vanilla seats the rider at the vehicle's passenger attachment point; here it always sits
        // at the vehicle's position raised by its height.
        method_5814(vehicle.method_23317(), vehicle.method_23318() + vehicle.method_17682(), vehicle.method_23321());
    }

    private static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
