/*
 * Stand-in for net.minecraft.entity.LimbAnimator (class): the walking swing of a living entity's limbs.
 */
package net.minecraft;

public class class_8080 {
    private float prevSpeed;
    private float speed;
    private float pos;

    /** updateLimbs(speed, multiplier): the speed eases towards the new one, the swing advances by it */
    public void updateLimbs(float speed, float multiplier) {
        prevSpeed = this.speed;
        this.speed += (speed - this.speed) * multiplier;
        pos += this.speed;
    }

    /** getSpeed(tickDelta) */
    public float getSpeed(float tickDelta) {
        return class_3532.method_16439(tickDelta, prevSpeed, speed);
    }

    /** getPos(tickDelta) */
    public float getPos(float tickDelta) {
        return pos - speed * (1.0F - tickDelta);
    }
}
