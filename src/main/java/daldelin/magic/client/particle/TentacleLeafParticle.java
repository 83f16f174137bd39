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
 * Падающий лист: случайный спрайт, тёмно-зелёный оттенок, колыхание и вращение в полёте,
 * мягкое затухание в конце жизни; на земле перестаёт крутиться и быстро растворяется.
 */
@Environment(EnvType.CLIENT)
public class TentacleLeafParticle extends class_4003 {

    private final float swayPhase;
    private final float swayAmp;
    private final float spin;

    protected TentacleLeafParticle(class_638 world, double x, double y, double z,
                                   double vx, double vy, double vz, FabricSpriteProvider sprites) {
        super(world, x, y, z, 0, 0, 0);
        // The sprite is chosen once at random and never changes afterwards.
        method_18141(sprites.method_18139(field_3840));

        field_3852 = vx; field_3869 = vy; field_3850 = vz;
        // Lifetime is 38 to 61 ticks.
        field_3847 = 38 + field_3840.method_43048(24);
        field_3844 = 0.10f;                  // падает
        field_28786 = 0.86f;
        // маленькие листья
        field_17867 = 0.05f + field_3840.method_43057() * 0.035f;

        // тёмный лист; R и G варьируют, чтобы листья различались
        float t = field_3840.method_43057();
        // The same t drives R and G. t=0 gives R 0.22, G 0.96; t=1 gives R 0.60, G 0.824, so
        // redder leaves are a little less green.
        field_3861 = 0.22f + t * 0.38f;
        field_3842 = 0.62f + 0.34f * (1f - 0.4f * t);
        field_3859 = 0.18f + field_3840.method_43057() * 0.15f;
        field_3841 = 1f;

        // колыхание: амплитуда/фаза — разные, чтобы листья не шли строем
        swayPhase = field_3840.method_43057() * 6.2832f;
        // Amplitude is 0.0035 to 0.007, added to horizontal velocity every tick.
        swayAmp = 0.0035f + field_3840.method_43057() * 0.0035f;
        // вращение в полёте
        spin = (field_3840.method_43057() - 0.5f) * 0.28f;
        // The previous angle is set equal to the start angle so the first frame does not
        // interpolate from zero.
        field_3839 = field_3840.method_43057() * 6.2832f;
        field_3857 = field_3839;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    @Override
    public int method_3068(float tickDelta) {
        // Light packs sky light in the high 16 bits and block light in the low 16. Only the low
        // half is floored, e.g. 0x00F00020 becomes 0x00F00090.
        int packed = super.method_3068(tickDelta);
        // поднимаем только блок-свет до минимума, чтобы листья не пропадали в темноте
        return (packed & 0xFFFF0000) | Math.max(packed & 0xFFFF, 0x90);
    }

    @Override
    public void method_3070() {
        // Phase advances 0.32 per tick. Z sways at 0.8× the frequency so the path is not a
        // straight diagonal.
        float ph = field_3866 * 0.32f + swayPhase;
        field_3852 += Math.sin(ph) * swayAmp;
        field_3850 += Math.cos(ph * 0.8f) * swayAmp;
        // The angle is stored before spin is added so rendering can interpolate between ticks.
        // Spin stops on the ground.
        field_3857 = field_3839;
        field_3839 += field_3845 ? 0f : spin;
        super.method_3070();
        // мягкий фейд в последние 12 тиков
        if (field_3866 > field_3847 - 12) field_3841 = Math.max(0f, (field_3847 - field_3866) / 12f);
        if (field_3845) { // на земле: не движется, растворяется на месте
            field_3852 = 0; field_3850 = 0;
            // Min keeps the earlier end if the particle was already due to expire sooner than 8
            // ticks.
            field_3847 = Math.min(field_3847, field_3866 + 8);
        }
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements class_707<class_2400> {
        private final FabricSpriteProvider sprites;

        public Factory(FabricSpriteProvider sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z, double vx, double vy, double vz) {
            return new TentacleLeafParticle(world, x, y, z, vx, vy, vz, sprites);
        }
    }
}
