/*
 * Stand-in for net.minecraft.client.particle.SpriteBillboardParticle (abstract class; a Particle through BillboardParticle).
 */
package net.minecraft;

public abstract class class_4003 extends class_3940 {
    protected class_1058 sprite;

    protected class_4003(class_638 world, double x, double y, double z) { super(world, x, y, z); }

    protected class_4003(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
    }

    /** setSprite */
    protected void method_18141(class_1058 sprite) {
        this.sprite = sprite;
    }

    /** setSpriteForAge */
    public void method_18142(class_4002 spriteProvider) {
        if (!this.dead) method_18141(spriteProvider.method_18138(this.field_3866, this.field_3847));
    }
}
