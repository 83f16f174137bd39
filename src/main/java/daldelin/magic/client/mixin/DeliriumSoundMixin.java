package daldelin.magic.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import daldelin.magic.client.delirium.DeliriumSounds;

/** Delirium, hearing: other sounds are ducked while the fear muffles the world; Delirium's own are not. */
@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
public abstract class DeliriumSoundMixin {

    /** Runs on the volume the sound system works out for a sound when it ticks or is re-set. */
    @Inject(method = "getAdjustedVolume(Lnet/minecraft/client/sound/SoundInstance;)F", at = @At("RETURN"),
            cancellable = true)
    private void votivemagic$deliriumDuck(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        // The same factor is applied to the recomputed volume here and to the starting volume
        // below. A factor of 1 leaves a sound unchanged.
        cir.setReturnValue(cir.getReturnValueF() * DeliriumSounds.duck(sound));
    }

    /** Runs on the volume a sound starts at, which play works out from its volume and category. */
    @ModifyExpressionValue(method = "play(Lnet/minecraft/client/sound/SoundInstance;)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/sound/SoundSystem;getAdjustedVolume(FLnet/minecraft/sound/SoundCategory;)F"))
    private float votivemagic$deliriumDuckStart(float volume, @Local(argsOnly = true) class_1113 sound) {
        // Without this a newly played sound would start at its undiminished volume until the next
        // recomputation ducked it.
        return volume * DeliriumSounds.duck(sound);
    }
}
