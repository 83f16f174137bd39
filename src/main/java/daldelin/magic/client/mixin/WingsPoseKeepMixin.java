package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_4050;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.wings.WingsFlight;
import daldelin.magic.client.wings.WingsState;
import daldelin.magic.client.wings.WingsTransport;

/**
 * Keeps a flying player standing instead of crouching. The local player counts as flying
 * while its wings drive it; other players count as flying when they have wings and are
 * neither on the ground nor touching water. A player carrying a passenger keeps its crouch.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class WingsPoseKeepMixin {

    /**
     * Runs after vanilla picks the pose, and only overrides the crouching case.
     */
    @Inject(method = "updatePose", at = @At("TAIL"))
    private void votivemagic$keepStandingInFlight(CallbackInfo ci) {
        class_1657 self = (class_1657) (Object) this;
        if (self.method_18376() != class_4050.field_18081) return; // getPose / CROUCHING
        // A carrier keeps its crouch.
        if (WingsTransport.carries(self)) return;
        // For other players, flight is inferred from wings, not standing on the ground and not
        // touching water.
        boolean flying = self instanceof class_746 own
                ? WingsFlight.isDriving(own)
                : WingsState.has(self.method_5667()) && !self.method_24828() && !self.method_5799(); // onGround / isTouchingWater
        if (!flying) return;
        self.method_18380(class_4050.field_18076); // setPose(STANDING)
    }
}
