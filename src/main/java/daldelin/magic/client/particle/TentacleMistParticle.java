/*
 * Defines a translucent mist puff particle and the factory that builds one per request from a
 * sprite provider. The constructor randomizes lifetime, size, peak opacity and a green-tinted
 * color, and starts fully transparent. On each tick the base update moves the particle first. Size
 * and opacity are then recomputed from the fraction of lifetime elapsed, so both curves scale with
 * the lifetime fixed at spawn.
 */
package daldelin.magic.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Облачко тумана: медленно поднимается, разрастается, плавно проявляется и гаснет; светится в полную яркость
 * и не сталкивается с блоками.
 */
@Environment(EnvType.CLIENT)
public class TentacleMistParticle extends class_4003 {

    private final float baseScale;
    private final float peakAlpha;

    protected TentacleMistParticle(class_638 world, double x, double y, double z,
                                   double vx, double vy, double vz, FabricSpriteProvider sprites) {
        super(world, x, y, z, 0, 0, 0);
        method_18141(sprites.method_18139(field_3840));

        field_3852 = vx; field_3869 = vy; field_3850 = vz;
        // Lifetime is 20 to 33 ticks, since the random bound 14 yields 0 to 13.
        field_3847 = 20 + field_3840.method_43048(14);
        field_3844 = -0.002f;             // пар парит вверх
        field_28786 = 0.94f;
        baseScale = 0.16f + field_3840.method_43057() * 0.2f;
        field_17867 = baseScale;
        peakAlpha = 0.3f + field_3840.method_43057() * 0.2f;
        field_3861 = 0.3f + field_3840.method_43057() * 0.15f;
        field_3842 = 0.95f;
        field_3859 = 0.4f + field_3840.method_43057() * 0.15f;
        // Starts invisible and is faded in by the tick update, so it never appears at full
        // opacity.
        field_3841 = 0f;
        field_3862 = false;               // без столкновений с блоками
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    @Override
    public int method_3068(float tickDelta) {
        return 0x00F000F0; // полная яркость
    }

    @Override
    public void method_3070() {
        super.method_3070();
        // This runs after the base update, so age already includes this tick. Example: lifetime 24
        // and age 12 give life 0.5, a size of 1.15 times the base and opacity at two thirds of the
        // peak.
        float life = field_3866 / (float) field_3847;
        field_17867 = baseScale * (0.7f + 0.9f * life); // облачко разрастается
        // Opacity ramps linearly up to the peak over the first quarter of life, then falls
        // linearly to zero at the end.
        field_3841 = peakAlpha * (life < 0.25f ? life / 0.25f : 1f - (life - 0.25f) / 0.75f);
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements class_707<class_2400> {
        private final FabricSpriteProvider sprites;

        public Factory(FabricSpriteProvider sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z, double vx, double vy, double vz) {
            return new TentacleMistParticle(world, x, y, z, vx, vy, vz, sprites);
        }
    }
}
