package daldelin.magic.client.mixin;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.render.WolfRenderer;
import daldelin.magic.client.state.FormState;
import daldelin.magic.client.tentacles.TentaclesGround;

/** Wolf-form rendering. While morphing, the wolf and human passes are drawn according to
 *  their thresholds; in full wolf form only the {@link WolfRenderer} pass is drawn and the
 *  vanilla player render is cancelled. */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {

    /**
     * One wolf renderer per player renderer instance, created in the constructor.
     */
    @Unique private WolfRenderer votivemagic$wolfRenderer;

    /**
     * Built at the end of the constructor so the renderer context is fully set up.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void votivemagic$initWolfRenderer(class_5617.class_5618 ctx, boolean slim, CallbackInfo ci) {
        // `slim` (model variant) is unused: the wolf model does not depend on the player's skin.
        this.votivemagic$wolfRenderer = new WolfRenderer(ctx);
    }

    /**
     * Runs at the head of render, so cancelling here suppresses the whole vanilla player model.
     */
    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"), cancellable = true)
    private void votivemagic$renderWolfForm(class_742 player,
                                             float yaw, float tickDelta,
                                             class_4587 matrices,
                                             class_4597 vertexConsumers,
                                             int light, CallbackInfo ci) {
        // If the wolf renderer was never created, the player always renders as the normal human.
        if (this.votivemagic$wolfRenderer == null) return;
        // Tentacle ground state and lift apply before either form is drawn.
        TentaclesGround.update(player, tickDelta);
        // The lift is applied to the shared matrix stack, so both the wolf pass and the human
        // render see the offset.
        TentaclesGround.lift(player, tickDelta, matrices);
        UUID id = player.method_5667(); // getUuid()

        // Morph takes precedence over the held form, so a player mid-morph is never drawn as a
        // plain full wolf.
        if (MorphState.active(id)) {
            // Mid-morph: draw the wolf pass if its threshold is reached, and cancel the
            // human render if its threshold is not.
            float wolfThreshold = MorphState.wolfThreshold(id, tickDelta);
            // A negative threshold means that form is hidden this frame; a value of 0 or above
            // means it is drawn.
            float humanThreshold = MorphState.humanThreshold(id, tickDelta);
            boolean drawWolf = wolfThreshold >= 0F;
            boolean drawHuman = humanThreshold >= 0F;
            if (drawWolf) this.votivemagic$wolfRenderer.method_3936(player, yaw, tickDelta, matrices, vertexConsumers, light);
            // When both thresholds are negative, neither form is drawn this frame.
            if (!drawHuman) ci.cancel();
            return;
        }
        // No morph: a full wolf pass while the form is held, the normal human otherwise.
        if (!FormState.isWolf(id)) return;
        // Full wolf form: only the wolf is drawn, and the vanilla model is cancelled below.
        this.votivemagic$wolfRenderer.method_3936(player, yaw, tickDelta, matrices, vertexConsumers, light); // render
        ci.cancel();
    }
}
