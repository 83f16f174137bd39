/*
 * Defines a short-lived spark particle with two factories. The plain factory keeps the
 * constructor's settings, while the light factory overrides color, lifetime and vertical drift
 * right after construction. The sprite provider is kept so the frame can be reselected from age on
 * every tick, which animates the sprite over the lifetime. Size and opacity are recomputed each
 * tick from the elapsed fraction of lifetime.
 */
package daldelin.magic.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

import daldelin.magic.client.morph.MorphShaders;

/**
 * Искра крыльев: анимированный спрайт в цвете кромки морфа, полная яркость,
 * короткое раздувание, затем сжатие и линейный фейд.
 */
@Environment(EnvType.CLIENT)
public class WingSparkParticle extends class_4003 {

    private final FabricSpriteProvider sprites;
    private final float baseScale;

    protected WingSparkParticle(class_638 world, double x, double y, double z,
                                double vx, double vy, double vz, FabricSpriteProvider sprites) {
        super(world, x, y, z, 0, 0, 0);
        this.sprites = sprites;
        this.field_3852 = vx; this.field_3869 = vy; this.field_3850 = vz;
        // Lifetime is 10 to 17 ticks, and the negative gravity makes the spark drift upward.
        this.field_3847 = 10 + this.field_3840.method_43048(8);
        this.field_3844 = -0.008f;
        this.field_28786 = 0.92f;
        this.baseScale = 0.045f + this.field_3840.method_43057() * 0.035f;
        this.field_17867 = this.baseScale;
        // цвет кромки из MorphShaders
        this.field_3861 = MorphShaders.edgeR();
        this.field_3842 = MorphShaders.edgeG();
        this.field_3859 = MorphShaders.edgeB();
        this.field_3841 = 1.0f;
        method_18142(sprites);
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
        // Reselects the frame from the current age, which advances the sprite animation.
        this.method_18142(this.sprites);
        // Example: lifetime 10 and age 2 give life 0.2, a size of 0.86 times the base and opacity
        // of about 0.94.
        float life = this.field_3866 / (float) this.field_3847;
        if (life < 0.30f) {
            // короткое раздувание от 0.6× почти до 1×
            field_17867 = baseScale * (0.6f + life * 1.3f);
        } else {
            // сжатие от 1× до 0.35×
            field_17867 = baseScale * class_3532.method_16439((life - 0.30f) / 0.70f, 1.0f, 0.35f);
        }
        // Opacity rises linearly to 1 by 15 percent of life, then falls linearly to zero at the
        // end.
        field_3841 = life < 0.15f ? life / 0.15f : 1f - (life - 0.15f) / 0.85f;
    }

    // светлый вариант: тёплый белый вместо цвета кромки, живёт дольше и медленно опускается
    @Environment(EnvType.CLIENT)
    public static class LightFactory implements class_707<class_2400> {
        private final FabricSpriteProvider sprites;
        public LightFactory(FabricSpriteProvider sprites) { this.sprites = sprites; }
        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z, double vx, double vy, double vz) {
            WingSparkParticle p = new WingSparkParticle(world, x, y, z, vx, vy, vz, sprites);
            // These writes replace the constructor's edge color, lifetime and gravity. Because the
            // tick update reads the new lifetime, the growth and fade curves stretch over 18 to 31
            // ticks, and the positive gravity makes the spark sink.
            p.field_3861 = 1f; p.field_3842 = 0.86f; p.field_3859 = 0.55f;   // тёплый белый
            p.field_3847 = 18 + p.field_3840.method_43048(14);
            p.field_3844 = 0.004f;
            return p;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements class_707<class_2400> {
        private final FabricSpriteProvider sprites;

        public Factory(FabricSpriteProvider sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world,
                                               double x, double y, double z,
                                               double vx, double vy, double vz) {
            return new WingSparkParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
