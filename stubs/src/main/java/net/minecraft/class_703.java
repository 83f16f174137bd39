/*
 * Stand-in for net.minecraft.client.particle.Particle (abstract class): position, velocity, age, colour and
 * the vanilla tick/move (gravity, friction, block collisions through the world's collision shapes).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_703 {
    private static final class_238 EMPTY_BOUNDING_BOX = new class_238(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    private static final double MAX_SQUARED_COLLISION_CHECK_DISTANCE = 100.0 * 100.0;

    protected final class_638 world;
    /** prevPosX */
    protected double field_3858;
    /** prevPosY */
    protected double field_3838;
    /** prevPosZ */
    protected double field_3856;
    /** x */
    protected double field_3874;
    /** y */
    protected double field_3854;
    /** z */
    protected double field_3871;
    /** velocityX */
    protected double field_3852;
    /** velocityY */
    protected double field_3869;
    /** velocityZ */
    protected double field_3850;
    private class_238 boundingBox = EMPTY_BOUNDING_BOX;
    /** onGround */
    protected boolean field_3845;
    /** collidesWithWorld */
    protected boolean field_3862 = true;
    private boolean stopped;
    protected boolean dead;
    protected float spacingXZ = 0.6F;
    protected float spacingY = 1.8F;
    /** random */
    protected final class_5819 field_3840 = class_5819.method_43047();
    /** age */
    protected int field_3866;
    /** maxAge */
    protected int field_3847;
    /** gravityStrength */
    protected float field_3844;
    /** red */
    protected float field_3861 = 1.0F;
    /** green */
    protected float field_3842 = 1.0F;
    /** blue */
    protected float field_3859 = 1.0F;
    /** alpha */
    protected float field_3841 = 1.0F;
    /** angle */
    protected float field_3839;
    /** prevAngle */
    protected float field_3857;
    /** velocityMultiplier */
    protected float field_28786 = 0.98F;
    protected boolean ascending = false;

    protected class_703(class_638 world, double x, double y, double z) {
        this.world = world;
        setBoundingBoxSpacing(0.2F, 0.2F);
        setPos(x, y, z);
        this.field_3858 = x;
        this.field_3838 = y;
        this.field_3856 = z;
        this.field_3847 = (int) (4.0F / (this.field_3840.method_43057() * 0.9F + 0.1F));
    }

    protected class_703(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        this(world, x, y, z);
        this.field_3852 = velocityX + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.field_3869 = velocityY + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.field_3850 = velocityZ + (Math.random() * 2.0 - 1.0) * 0.4F;
        double d = (Math.random() + Math.random() + 1.0) * 0.15F;
        double e = Math.sqrt(this.field_3852 * this.field_3852 + this.field_3869 * this.field_3869 + this.field_3850 * this.field_3850);
        this.field_3852 = this.field_3852 / e * d * 0.4F;
        this.field_3869 = this.field_3869 / e * d * 0.4F + 0.1F;
        this.field_3850 = this.field_3850 / e * d * 0.4F;
    }

    /** getType: the texture sheet the particle is drawn with */
    public abstract class_3999 method_18122();

    /** tick */
    public void method_3070() {
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;
        if (this.field_3866++ >= this.field_3847) {
            method_3085();
        } else {
            this.field_3869 -= 0.04 * this.field_3844;
            method_3069(this.field_3852, this.field_3869, this.field_3850);
            if (this.ascending && this.field_3854 == this.field_3838) {
                this.field_3852 *= 1.1;
                this.field_3850 *= 1.1;
            }
            this.field_3852 *= this.field_28786;
            this.field_3869 *= this.field_28786;
            this.field_3850 *= this.field_28786;
            if (this.field_3845) {
                this.field_3852 *= 0.7F;
                this.field_3850 *= 0.7F;
            }
        }
    }

    /** markDead */
    public void method_3085() {
        this.dead = true;
    }

    /** isAlive */
    public boolean method_3086() {
        return !this.dead;
    }

    /**
     * getBrightness: packed lightmap coordinates (sky light in the high half, block light in the low half).
     * The stand-in world keeps no light levels, so this is full sky light and no block light.
     */
    public int method_3068(float tint) {
        // Unlike vanilla, which reads the light at the particle's block and gives 0 when that
        // chunk is not loaded, this always returns the same value, whatever the position, world or
        // tint: 15 << 20 is 15728640 (0xF00000), sky light 15 with block light 0.
        return 15 << 20;
    }

    /** setBoundingBoxSpacing */
    protected void setBoundingBoxSpacing(float spacingXZ, float spacingY) {
        if (spacingXZ != this.spacingXZ || spacingY != this.spacingY) {
            this.spacingXZ = spacingXZ;
            this.spacingY = spacingY;
            class_238 b = this.boundingBox;
            double cx = (b.field_1323 + b.field_1320 - spacingXZ) / 2.0;
            double cz = (b.field_1321 + b.field_1324 - spacingXZ) / 2.0;
            this.boundingBox = new class_238(cx, b.field_1322, cz, cx + spacingXZ, b.field_1322 + spacingY, cz + spacingXZ);
        }
    }

    /** setPos */
    public void setPos(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
        float f = this.spacingXZ / 2.0F;
        this.boundingBox = new class_238(x - f, y, z - f, x + f, y + this.spacingY, z + f);
    }

    /** move: vanilla's, collisions resolved Y first, then the larger of X and Z */
    public void method_3069(double dx, double dy, double dz) {
        if (this.stopped) return;
        double ox = dx, oy = dy, oz = dz;
        if (this.field_3862 && this.world != null && (dx != 0.0 || dy != 0.0 || dz != 0.0)
                && dx * dx + dy * dy + dz * dz < MAX_SQUARED_COLLISION_CHECK_DISTANCE) {
            double[] v = adjustMovementForCollisions(dx, dy, dz);
            dx = v[0];
            dy = v[1];
            dz = v[2];
        }
        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            this.boundingBox = this.boundingBox.method_989(dx, dy, dz);
            this.field_3874 = (this.boundingBox.field_1323 + this.boundingBox.field_1320) / 2.0;
            this.field_3854 = this.boundingBox.field_1322;
            this.field_3871 = (this.boundingBox.field_1321 + this.boundingBox.field_1324) / 2.0;
        }
        if (Math.abs(oy) >= 1.0E-5F && Math.abs(dy) < 1.0E-5F) this.stopped = true;
        this.field_3845 = oy != dy && oy < 0.0;
        if (ox != dx) this.field_3852 = 0.0;
        if (oz != dz) this.field_3850 = 0.0;
    }

    private double[] adjustMovementForCollisions(double dx, double dy, double dz) {
        class_238 box = this.boundingBox;
        class_238 swept = new class_238(
                Math.min(box.field_1323, box.field_1323 + dx), Math.min(box.field_1322, box.field_1322 + dy),
                Math.min(box.field_1321, box.field_1321 + dz), Math.max(box.field_1320, box.field_1320 + dx),
                Math.max(box.field_1325, box.field_1325 + dy), Math.max(box.field_1324, box.field_1324 + dz));
        List<class_238> boxes = new ArrayList<>();
        for (class_265 shape : this.world.method_20812(null, swept)) boxes.addAll(shape.method_1090());
        if (boxes.isEmpty()) return new double[]{dx, dy, dz};
        if (dy != 0.0) {
            dy = maxOffset(1, box, boxes, dy);
            if (dy != 0.0) box = box.method_989(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = maxOffset(2, box, boxes, dz);
            if (dz != 0.0) box = box.method_989(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = maxOffset(0, box, boxes, dx);
            if (!zFirst && dx != 0.0) box = box.method_989(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) dz = maxOffset(2, box, boxes, dz);
        return new double[]{dx, dy, dz};
    }

    /** How far the box may move along an axis (0 x, 1 y, 2 z) before touching one of the boxes. */
    private static double maxOffset(int axis, class_238 box, List<class_238> boxes, double offset) {
        final double eps = 1.0E-7;
        for (class_238 b : boxes) {
            if (Math.abs(offset) < eps) return 0.0;
            boolean overlaps = true;
            for (int other = 0; other < 3 && overlaps; other++) {
                if (other == axis) continue;
                overlaps = max(b, other) > min(box, other) + eps && min(b, other) < max(box, other) - eps;
            }
            if (!overlaps) continue;
            if (offset > 0.0 && min(b, axis) >= max(box, axis) - eps) {
                offset = Math.min(offset, min(b, axis) - max(box, axis));
            } else if (offset < 0.0 && max(b, axis) <= min(box, axis) + eps) {
                offset = Math.max(offset, max(b, axis) - min(box, axis));
            }
        }
        return offset;
    }

    private static double min(class_238 b, int axis) {
        return axis == 0 ? b.field_1323 : axis == 1 ? b.field_1322 : b.field_1321;
    }

    private static double max(class_238 b, int axis) {
        return axis == 0 ? b.field_1320 : axis == 1 ? b.field_1325 : b.field_1324;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + field_3874 + "," + field_3854 + "," + field_3871 + "), RGBA ("
                + field_3861 + "," + field_3842 + "," + field_3859 + "," + field_3841 + "), Age " + field_3866;
    }
}
