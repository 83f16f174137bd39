package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.wings.WingsTransport;

/**
 * Airships (optional): skips the ship's passenger detection while
 * {@link WingsTransport#suppressBoarding} says so, so a wing flier is not boarded.
 * {@code require = 0}: a build without airships simply skips it.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com.daldelin.airships.client.ships.ShipPassengerManager", remap = false)
public abstract class WingsShipBoardingMixin {

    /**
     * Because of require = 0, a missing target method is skipped instead of failing the mixin.
     */
    @Inject(method = "detectPassengersOnShip", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void votivemagic$explicitWingDeparture(CallbackInfo ci) {
        // While suppressBoarding is true, passenger detection is skipped entirely for that call.
        if (WingsTransport.suppressBoarding()) ci.cancel();
    }
}
