/*
 * Starts the wolf claw animation whenever a living entity in wolf form swings a hand.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.state.FormState;

/** When an entity in wolf form swings, play the claw animation. */
@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public abstract class LivingEntitySwingMixin {

    /**
     * Injected at HEAD without cancelling, so the vanilla swing still runs after the claw is
     * triggered.
     */
    @Inject(method = "swingHand(Lnet/minecraft/util/Hand;Z)V", at = @At("HEAD"))
    private void votivemagic$clawInsteadOfSwing(class_1268 hand, boolean fromServerPlayer, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        // The form check is keyed by UUID, so every living entity is tested on each swing, not
        // only players.
        if (!FormState.isWolf(self.method_5667())) return;
        WolfAnimatable.playClaw(self.method_5667());
    }
}
