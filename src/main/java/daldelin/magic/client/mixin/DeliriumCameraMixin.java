/*
 * Hooks the client camera's update so Delirium's camera effects run each time the view is
 * recomputed. The hook sits at the tail, after the update has placed and turned the camera, so the
 * update does not overwrite whatever DeliriumClient changes.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.delirium.DeliriumClient;

/** Delirium, camera: the fear tremor and the climax shake, after the camera update has set the view. */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class DeliriumCameraMixin {

    @Inject(method = "update(Lnet/minecraft/world/BlockView;Lnet/minecraft/entity/Entity;ZZF)V",
            at = @At("TAIL"))
    private void votivemagic$deliriumTremor(class_1922 area, class_1297 focusedEntity, boolean thirdPerson,
                                            boolean inverseView, float tickDelta, CallbackInfo ci) {
        // Passes the camera, the entity it follows and the third-person flag. The other update
        // arguments are not forwarded.
        DeliriumClient.applyCamera((class_4184) (Object) this, focusedEntity, thirdPerson);
    }
}
