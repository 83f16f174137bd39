package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.tentacles.TentaclesClimb;
import daldelin.magic.client.wings.WingsFlight;

/**
 * Replaces the local player's vanilla {@code travel} while tentacles climb or wings fly;
 * the tentacle climb takes precedence. Cancelling means the vanilla movement logic never runs.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class PlayerWingsTravelMixin {

    /**
     * Runs at the head of travel; cancelling skips all vanilla movement for that tick.
     */
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void votivemagic$wingsTravel(class_243 movementInput, CallbackInfo ci) {
        class_1657 self = (class_1657) (Object) this;
        // Climbing is checked first, so flight never runs while tentacles climb.
        if (self instanceof class_746 cp && TentaclesClimb.isDriving(cp)) {
            TentaclesClimb.applyTravel(cp, movementInput);
            ci.cancel();
            return;
        }
        // Only the local player is driven here; other players travel normally.
        if (self instanceof class_746 p && WingsFlight.isDriving(p)) {
            WingsFlight.applyTravel(p);
            ci.cancel();
        }
    }
}
