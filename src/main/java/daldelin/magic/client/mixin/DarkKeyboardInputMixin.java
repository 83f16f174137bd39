package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.dark.DarkClient;

/**
 * Freeze the body while looking through a shadow: all movement inputs are cleared
 * as long as Shadow View is active and its state is at most 3 s old.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class DarkKeyboardInputMixin {

    /**
     * Runs after vanilla has read the keys, so the cleared values are the ones movement uses this
     * tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void votivemagicskills$darkFreezeBody(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        DarkClient m = DarkClient.get();
        // Uses the same 3-second freshness rule as the shadow camera, so stale state never locks
        // the player in place.
        if (!m.shadowView || System.currentTimeMillis() - m.lastStateMs > 3000) return;
        class_743 input = (class_743) (Object) this;
        // Both movement axes and all seven boolean key flags are cleared; leaving one set would
        // let that input through.
        input.field_3905 = 0f;
        input.field_3907 = 0f;
        input.field_3910 = false;
        input.field_3909 = false;
        input.field_3908 = false;
        input.field_3906 = false;
        input.field_3904 = false;
    }
}
