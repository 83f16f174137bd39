/*
 * Draws the wing model through GeckoLib's object renderer at whatever transform the pose stack
 * already holds, and swaps the render type while the wings are only partly grown. Every override
 * reads the player from WingsAnimatable.current(), so that must be set before each draw; with none
 * set, the default render type and instance id 0 are used.
 */
package daldelin.magic.client.wings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

import daldelin.magic.client.morph.MorphRenderLayers;
import daldelin.magic.client.morph.MorphShaders;
import daldelin.magic.client.morph.post.MorphCapture;

/** Draws the wings as a GeckoLib object model. */
@Environment(EnvType.CLIENT)
public final class WingsRenderer extends GeoObjectRenderer<WingsAnimatable> {

    public WingsRenderer() {
        super(new WingsGeoModel());
    }

    /**
     * No translation or rotation is added here, so where the wings sit comes entirely from the
     * stack as the caller passes it in.
     */
    @Override
    public void preRender(class_4587 poseStack, WingsAnimatable animatable, BakedGeoModel model,
            @Nullable class_4597 bufferSource, @Nullable class_4588 buffer,
            boolean isReRender, float partialTick, int packedLight, int packedOverlay,
            int colour) {
        /* Keep the full current transform of the pose stack. */
        this.objectRenderTranslations = new Matrix4f(poseStack.method_23760().method_23761());

        /* Only the scale is applied here; the stack is otherwise left as given. */
        scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }

    @Override
    public class_1921 getRenderType(WingsAnimatable animatable, class_2960 texture,
            class_4597 bufferSource, float partialTick) {
        // With no current player or the wing shader not ready, growth is ignored and the default
        // type is used even mid-growth.
        class_1297 player = WingsAnimatable.current();
        if (player == null || !MorphShaders.wingsReady()) {
            return super.getRenderType(animatable, texture, bufferSource, partialTick);
        }

        /* While the wings are not fully out, a shader layer shows only the grown part. */
        float reveal = WingsState.extent(player.method_5667(), partialTick);
        // Example: halfway through a grow, reveal is 0.5, so the shader layer is chosen; at 1.0
        // the normal type returns.
        if (reveal < 1.0F) {
            // When the capture pass wants these wings, the texture and reveal go to MorphCapture
            // and its marker type is returned instead of a drawable layer.
            if (MorphCapture.shouldCaptureWings(player)) {
                MorphCapture.submitWolf(texture, reveal);
                return MorphCapture.WOLF_MARKER;
            }
            // The reveal is handed to the shader before the wings layer is returned.
            MorphShaders.setWing(reveal);
            return MorphRenderLayers.wings(texture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public long getInstanceId(WingsAnimatable animatable) {
        class_1297 player = WingsAnimatable.current();
        // Keying by the player's UUID gives each player separate animation state; calls with no
        // current player all share id 0.
        return player == null ? 0L : WingsAnimatable.instanceId(player.method_5667());
    }
}
