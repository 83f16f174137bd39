package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import daldelin.magic.client.wings.WingsFlight;

/** A rush of speed while flying: widens the FOV by the wings' boost, clamped to 35%.
 *  Only applies when the camera follows the local player. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class WingsFovMixin {

    /**
     * Multiplies the returned FOV, so any narrowing applied earlier is scaled as well.
     */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void votivemagic$wingsFov(class_4184 camera, float tickDelta, boolean changingFov,
                                       CallbackInfoReturnable<Double> cir) {
        // Only a camera following the local player is widened; another focused entity keeps the
        // plain FOV.
        if (camera == null || camera.method_19331() != class_310.method_1551().field_1724) return;
        float boost = WingsFlight.fovBoost(tickDelta);
        // Boosts of 0.01 or less are ignored so tiny fading values leave the FOV as it is.
        if (boost <= 0.01f) return;
        // The boost is clamped to 0 to 0.35; a 70-degree FOV with boost 0.5 becomes 70 times 1.35,
        // which is 94.5.
        double factor = 1.0 + class_3532.method_15363(boost, 0f, 0.35f);
        cir.setReturnValue(cir.getReturnValueD() * factor);
    }
}
