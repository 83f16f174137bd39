/*
 * Stand-in for net.minecraft.client.render.Camera (class).
 */
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private static final Vector3f HORIZONTAL = new Vector3f(0.0F, 0.0F, -1.0F);

    private boolean ready;
    private class_1922 area;
    private class_1297 focusedEntity;
    private class_243 pos = class_243.field_1353;
    private final Vector3f horizontalPlane = new Vector3f(HORIZONTAL);
    private float pitch;
    private float yaw;
    private final Quaternionf rotation = new Quaternionf(0.0F, 0.0F, 0.0F, 1.0F);
    private boolean thirdPerson;

    /**
     * update(area, focusedEntity, thirdPerson, inverseView, tickDelta): rotation from the entity's
     * interpolated yaw and pitch, position at its interpolated eye; third person backs off up to
     * 4 blocks, clipped against the world.
     */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.ready = true;
        this.area = area;
        this.focusedEntity = focusedEntity;
        this.thirdPerson = thirdPerson;
        // getPitch(tickDelta) recovered from the interpolated look vector (y = -sin(pitch))
        class_243 look = focusedEntity.method_5828(tickDelta);
        float pitch = (float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -look.field_1351))));
        this.method_19325(focusedEntity.method_5705(tickDelta), pitch);
        class_243 eye = focusedEntity.method_5836(tickDelta);
        this.method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        // This stub has no sleeping case: a sleeping entity seen in first person keeps its own yaw
        // and eye position, while the game's Camera turns to the bed and lifts slightly.
        if (thirdPerson) {
            if (inverseView) {
                this.method_19325(this.yaw + 180.0F, -this.pitch);
            }
            this.moveBy(-this.clipToSpace(4.0F), 0.0F, 0.0F);
        }
    }

    /** setRotation(yaw, pitch) */
    protected void method_19325(float yaw, float pitch) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180.0), -pitch * (float) (Math.PI / 180.0), 0.0F);
        HORIZONTAL.rotate(this.rotation, this.horizontalPlane);
    }

    /** setPos(x, y, z) */
    protected void method_19327(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    /** moveBy: along the view (x forward), up (y) and sideways (z) */
    protected void moveBy(float f, float g, float h) {
        Vector3f v = new Vector3f(h, g, -f).rotate(this.rotation);
        this.method_19327(this.pos.field_1352 + v.x, this.pos.field_1351 + v.y, this.pos.field_1350 + v.z);
    }

    /** clipToSpace: the distance the camera can back off before a block's camera shape is in the way */
    private float clipToSpace(float desired) {
        for (int i = 0; i < 8; i++) {
            float dx = (float) ((i & 1) * 2 - 1);
            float dy = (float) ((i >> 1 & 1) * 2 - 1);
            float dz = (float) ((i >> 2 & 1) * 2 - 1);
            class_243 from = this.pos.method_1031(dx * 0.1F, dy * 0.1F, dz * 0.1F);
            class_243 to = from.method_1019(new class_243(this.horizontalPlane.x, this.horizontalPlane.y, this.horizontalPlane.z).method_1021(-desired));
            class_239 hit = this.area.method_17742(new class_3959(from, to, class_3959.class_3960.field_23142,
                    class_3959.class_242.field_1348, this.focusedEntity));
            if (hit.method_17783() != class_239.class_240.field_1333) {
                float d = (float) hit.method_17784().method_1025(this.pos);
                if (d < desired * desired) desired = (float) Math.sqrt(d);
            }
        }
        return desired;
    }

    /** getPos */
    public final class_243 method_19326() {
        return this.pos;
    }

    /** getPitch */
    public float method_19329() {
        return this.pitch;
    }

    /** getYaw */
    public float method_19330() {
        return this.yaw;
    }

    /** getRotation: the live quaternion (mutations turn the view) */
    public Quaternionf method_23767() {
        return this.rotation;
    }

    /** getFocusedEntity */
    public class_1297 method_19331() {
        return this.focusedEntity;
    }

    /** isReady */
    public boolean method_19332() {
        return this.ready;
    }

    /** isThirdPerson */
    public boolean method_19333() {
        return this.thirdPerson;
    }
}
