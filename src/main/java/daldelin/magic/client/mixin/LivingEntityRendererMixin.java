package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.morph.CrawlPose;
import daldelin.magic.client.morph.MorphRenderLayers;
import daldelin.magic.client.morph.MorphShaders;
import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.morph.post.MorphCapture;
import daldelin.magic.client.tentacles.TentaclesPose;

/** The human half of a morph: the crawl pose on the posed model and the dissolve layer, or the capture under a shader pack. */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    /** The head's and body's pivot z before the crawl pose shifted them: setAngles never sets them, so the draw's end puts them back. */
    @Unique private float[] votivemagic$crawlFrom;

    @Inject(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/entity/model/EntityModel;setAngles(Lnet/minecraft/entity/Entity;FFFFF)V", shift = At.Shift.AFTER))
    private void votivemagic$crawlPose(class_1309 entity, float yaw, float tickDelta, class_4587 matrices,
                                       class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // A negative progress means no morph is running, and then the crawl pose is skipped
        // entirely.
        float phase = MorphState.progress(entity.method_5667(), tickDelta);
        // A reverse morph runs the crawl backwards, as the dissolve does: the human rises out of it.
        if (phase >= 0f && ((class_3883<?, ?>) this).method_4038() instanceof class_591<?> model) {
            // The pivots are saved before CrawlPose shifts them. The model belongs to the renderer
            // and is reused for every entity it draws, so an unrestored shift would carry into the
            // next draw.
            votivemagic$crawlFrom = new float[]{model.field_3398.field_3655, model.field_3391.field_3655};
            // Towards the wolf the crawl follows the phase; back to human it runs 1 - phase. For
            // example, phase 0.25 poses the crawl at 0.75.
            CrawlPose.apply(model, MorphState.toWolf(entity.method_5667()) ? phase : 1f - phase);
        }
        // The tentacle pose applies whether or not a morph is running. Like the crawl, it comes
        // after setAngles so setAngles cannot overwrite it.
        if (((class_3883<?, ?>) this).method_4038() instanceof class_591<?> model) TentaclesPose.apply(model, entity);
    }

    @Inject(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("RETURN"))
    private void votivemagic$crawlPoseEnd(class_1309 entity, float yaw, float tickDelta, class_4587 matrices,
                                          class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Null means the crawl did not run in this draw, so the pivots are left as they are.
        if (votivemagic$crawlFrom != null && ((class_3883<?, ?>) this).method_4038() instanceof class_591<?> model) {
            model.field_3398.field_3655 = votivemagic$crawlFrom[0];
            model.field_3391.field_3655 = votivemagic$crawlFrom[1];
        }
        // Always cleared, so a later draw without the crawl cannot restore stale pivots.
        votivemagic$crawlFrom = null;
    }

    /** While a morph capture frame is active, the human's buffers go through the capture wrapper. */
    @ModifyVariable(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"), argsOnly = true)
    private class_4597 votivemagic$humanCapture(class_4597 vertexConsumers, class_1309 entity, float yaw, float tickDelta) {
        // Swapped at HEAD, so everything the method later draws through this provider goes through
        // the wrapper.
        return MorphCapture.shouldCapture(entity, tickDelta) ? MorphCapture.wrap(vertexConsumers) : vertexConsumers;
    }

    /**
     * STORE catches the layer render picks into its local. Returning a different layer changes
     * what the body is drawn with.
     */
    @ModifyVariable(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("STORE"))
    @SuppressWarnings("unchecked")
    private class_1921 votivemagic$humanDissolve(class_1921 layer, class_1309 entity, float yaw, float tickDelta) {
        float threshold = MorphState.humanThreshold(entity.method_5667(), tickDelta);
        // A null layer stays null, and a negative threshold or unready shaders keep the layer
        // render chose.
        if (layer == null || threshold < 0f || !MorphShaders.ready()) return layer;
        class_2960 skin = ((class_897<class_1309>) (Object) this).method_3931(entity);
        // Inside a capture frame the human is submitted to the capture pass and drawn with the human marker.
        if (MorphCapture.shouldCapture(entity, tickDelta)) {
            MorphCapture.submitHuman(skin, threshold);
            return MorphCapture.HUMAN_MARKER;
        }
        // The threshold is set on the shader before the layer that uses it is handed back.
        MorphShaders.setHuman(threshold);
        return MorphRenderLayers.human(skin);
    }
}
