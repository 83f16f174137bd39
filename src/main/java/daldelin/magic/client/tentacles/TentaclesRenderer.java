/*
 * Renders the tentacle GeckoLib model with two changes to the base renderer. preRender keeps the
 * caller's pose unchanged except for model scale, and cubes of bones that firefly() accepts are
 * lit at full brightness. The animation instance id comes from whichever entity WingsAnimatable
 * currently holds.
 */
package daldelin.magic.client.tentacles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

import daldelin.magic.client.wings.WingsAnimatable;

/**
 * GeckoLib renderer for the tentacle rig; firefly bones render at full light.
 */
@Environment(EnvType.CLIENT)
public final class TentaclesRenderer extends GeoObjectRenderer<TentaclesAnimatable> {
    /**
     * Packed light 0xF000F0, with block and sky light both at 15.
     */
    private static final int FULL_LIGHT = 15728880;

    public TentaclesRenderer() {
        super(new TentaclesGeoModel());
    }

    /** Keeps the incoming pose as is and only applies the model scale. */
    @Override
    public void preRender(class_4587 poseStack, TentaclesAnimatable animatable,
                          BakedGeoModel model, @Nullable class_4597 bufferSource,
                          @Nullable class_4588 buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        // Copies the incoming pose matrix as the object's render transform; no other translation
        // is added here.
        objectRenderTranslations = new Matrix4f(poseStack.method_23760().method_23761());
        scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    /** Firefly bones: names starting with "svet", or made of one or two digits. */
    static boolean firefly(String bone) {
        if (bone.startsWith("svet")) return true;
        // Names of one or two characters that are all digits count: "7" and "12" pass, "1a" fails
        // inside the loop, and "123" and the empty name fall through to false.
        if (!bone.isEmpty() && bone.length() <= 2) {
            for (int i = 0; i < bone.length(); i++) if (!Character.isDigit(bone.charAt(i))) return false;
            return true;
        }
        return false;
    }

    @Override
    public void renderCubesOfBone(class_4587 poseStack, GeoBone bone,
                                  class_4588 buffer, int packedLight, int packedOverlay, int colour) {
        // Only the light argument changes; all other cube drawing stays with the base renderer.
        super.renderCubesOfBone(poseStack, bone, buffer,
                firefly(bone.getName()) ? FULL_LIGHT : packedLight,
                packedOverlay, colour);
    }

    /** Animation instance of the player being rendered, 0 when none. */
    @Override
    public long getInstanceId(TentaclesAnimatable animatable) {
        class_1297 e = WingsAnimatable.current();
        // Gives 0 when WingsAnimatable holds no entity; otherwise the id is looked up by that
        // entity's UUID.
        return e == null ? 0L : WingsAnimatable.instanceId(e.method_5667());
    }
}
