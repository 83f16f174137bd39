package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.delirium.DeliriumClient;

/** Delirium, legs: hands the keyboard input to {@link DeliriumClient#applyInput} after
 *  every tick so it can alter the movement. */
@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class DeliriumInputMixin {

    /**
     * Runs after vanilla has filled in the input, so applyInput sees and can overwrite this tick's
     * final movement values.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void votivemagic$deliriumLegs(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        // Called every tick; any check for whether delirium is active has to live in applyInput.
        DeliriumClient.applyInput((class_743) (Object) this);
    }
}
