package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import daldelin.magic.client.wings.WingsFlight;

/**
 * The local player never reports a sneaking pose while its wings drive the flight. The local
 * player's class answers from its own override, so that is hooked too.
 */
@Environment(EnvType.CLIENT)
@Mixin({class_1297.class, class_746.class})
public abstract class WingsSneakPoseMixin {

    /**
     * Runs at the head of isInSneakingPose and returns before vanilla's check whenever the wings
     * drive the local player.
     */
    @Inject(method = "isInSneakingPose", at = @At("HEAD"), cancellable = true)
    private void votivemagic$noCrouchInFlight(CallbackInfoReturnable<Boolean> cir) {
        class_1297 self = (class_1297) (Object) this;
        // Other entities and players keep the vanilla answer.
        if (self instanceof class_746 p && WingsFlight.isDriving(p)) {
            cir.setReturnValue(false);
        }
    }
}
