/*
 * Moves the first-person camera to the head position given by HeadAnchor once vanilla has placed
 * it. This applies only to the client's own player, while FormState reports wolf form or
 * MorphState reports an active morph. The hook runs at the end of update, so it overwrites the
 * vanilla eye position. A null anchor keeps that vanilla position.
 */
package daldelin.magic.client.mixin;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.render.HeadAnchor;
import daldelin.magic.client.state.FormState;

/** Move the first-person camera to the wolf head anchor while in wolf form or mid-morph.
 *  Third person is left alone. */
@Environment(EnvType.CLIENT)
@Mixin(value = class_4184.class, priority = 2000)
public abstract class CameraHeadMixin {

    /**
     * Shadowed camera setter; calling it writes the real camera position.
     */
    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Inject(method = "update(Lnet/minecraft/world/BlockView;Lnet/minecraft/entity/Entity;ZZF)V",
            at = @At("TAIL"))
    private void votivemagic$moveCameraToWolfHead(class_1922 area, class_1297 focusedEntity,
                                                   boolean thirdPerson, boolean inverseView,
                                                   float tickDelta, CallbackInfo ci) {
        if (thirdPerson) return;
        class_310 mc = class_310.method_1551();
        if (focusedEntity == null || focusedEntity != mc.field_1724) return;
        UUID id = focusedEntity.method_5667(); // getUuid()
        // Either condition is enough, so the camera follows the anchor during a morph even before
        // wolf form is held.
        if (!FormState.isWolf(id) && !MorphState.active(id)) return;

        class_243 head = HeadAnchor.cameraPos(focusedEntity, tickDelta);
        if (head == null) return;
        this.method_19327(head.field_1352, head.field_1351, head.field_1350); // setPos
    }
}
