/*
 * Rolls the first-person camera by the wing bank angle after each camera update. The hook runs at
 * the end of update, so the roll is added on top of the yaw and pitch rotation that vanilla has
 * just set.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.wings.WingsFlight;

/** Roll the first-person camera by the wing bank angle while flying. */
@Environment(EnvType.CLIENT)
@Mixin(value = class_4184.class, priority = 2100)
public abstract class CameraBankMixin {

    @Inject(method = "update(Lnet/minecraft/world/BlockView;Lnet/minecraft/entity/Entity;ZZF)V",
            at = @At("TAIL"))
    private void votivemagic$bankOnWings(class_1922 area, class_1297 focusedEntity, boolean thirdPerson,
                                         boolean inverseView, float tickDelta, CallbackInfo ci) {
        if (thirdPerson || !WingsFlight.flying()) return;
        class_310 mc = class_310.method_1551();
        // Only the client's own player gets banked, so spectating another entity leaves the view
        // level.
        if (focusedEntity == null || focusedEntity != mc.field_1724) return;

        float bank = WingsFlight.bank(tickDelta);        // signed roll in degrees
        // Angles under 0.05 degrees are skipped. rotateZ takes radians, so a bank of 30 degrees
        // becomes about 0.524 rad, and it is negated before the rotation.
        if (Math.abs(bank) < 0.05f) return;
        ((class_4184) (Object) this).method_23767()
                .rotateZ(-bank * (float) (Math.PI / 180.0)); // method_23767() = getRotation()
    }
}
