package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import daldelin.magic.client.delirium.DeliriumClient;

/** Delirium, FOV: narrows the view by the current loom amount, never below 30 degrees.
 *  Only applies when the FOV is allowed to change. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class DeliriumFovMixin {

    /**
     * Runs on the returned FOV, after vanilla and any earlier modifiers have computed it.
     */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void votivemagic$deliriumLoom(class_4184 camera, float tickDelta, boolean changingFov,
                                          CallbackInfoReturnable<Double> cir) {
        // Calls that are not meant to change the FOV keep the plain value.
        if (!changingFov) return;
        float loom = DeliriumClient.fovLoom();
        if (loom > 0.05f) {
            // Subtracts loom in degrees; a 90-degree FOV with loom 70 gives 20, which is clamped
            // up to 30.
            cir.setReturnValue(Math.max(30.0, cir.getReturnValueD() - loom));
        }
    }
}
