/*
 * Stand-in for GeckoLib's GeoRenderer (interface): the shared render pipeline. defaultRender calls getRenderType,
 * preRender, actuallyRender (bones recursively: transform, renderCubesOfBone, children) and postRender, in GeckoLib's order;
 * each draw is recorded for the host (GeoDrawn).
 */
package software.bernie.geckolib.renderer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtil;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    /** The animatable being rendered. */
    T getAnimatable();

    default class_2960 getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    /** The layer the model is drawn in; entity cutout without culling by default. */
    default class_1921 getRenderType(T animatable, class_2960 texture, @Nullable class_4597 bufferSource, float partialTick) {
        return class_1921.method_23578(texture);
    }

    /** Key of the animatable's AnimatableManager for this render. */
    default long getInstanceId(T animatable) {
        return animatable.hashCode();
    }

    /** The whole render: layer and buffer, preRender, actuallyRender, postRender, inside one pushed pose. */
    default void defaultRender(class_4587 poseStack, T animatable, class_4597 bufferSource, @Nullable class_1921 renderType,
                               @Nullable class_4588 buffer, float yaw, float partialTick, int packedLight) {
        poseStack.method_22903();
        // Colour and overlay are fixed values here, while GeckoLib takes them from the renderer's
        // getRenderColor and getPackedOverlay.
        int colour = -1;
        int packedOverlay = class_4608.field_21444;
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable));
        if (renderType == null) renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        if (buffer == null && renderType != null && bufferSource != null) buffer = bufferSource.getBuffer(renderType);
        // GeckoLib fires a pre-render event and goes on only when it is not cancelled, then calls
        // renderFinal after postRender; this stub does neither.
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
        postRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
        GeoDrawn.record(this, animatable);
        poseStack.method_22909();
    }

    default void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_4597 bufferSource,
                           @Nullable class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    /** Renders every top-level bone (and so the whole hierarchy). */
    default void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_1921 renderType,
                                @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender, float partialTick,
                                int packedLight, int packedOverlay, int colour) {
        // GeckoLib first advances the animatable's animated-texture frame here; this stub goes
        // straight to the bones.
        if (buffer == null) return;
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }

    default void postRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_4597 bufferSource,
                            @Nullable class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    /** One bone: its transform (RenderUtil.prepMatrixForBone), its cubes, then its children. */
    default void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, @Nullable class_1921 renderType,
                                   @Nullable class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
                                   int packedLight, int packedOverlay, int colour) {
        poseStack.method_22903();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        poseStack.method_22909();
    }

    default void renderChildBones(class_4587 poseStack, T animatable, GeoBone bone, @Nullable class_1921 renderType,
                                  @Nullable class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        if (bone.isHidingChildren()) return;
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }

    /** The bone's cubes, unless the bone is hidden. */
    default void renderCubesOfBone(class_4587 poseStack, GeoBone bone, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
        if (bone.isHidden()) return;
        for (GeoCube cube : bone.getCubes()) {
            poseStack.method_22903();
            renderCube(poseStack, cube, buffer, packedLight, packedOverlay, colour);
            poseStack.method_22909();
        }
    }

    /** Rotates about the cube's pivot and emits its quads. */
    default void renderCube(class_4587 poseStack, GeoCube cube, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
        RenderUtil.rotateMatrixAroundCube(poseStack, cube);
        Matrix3f normalMatrix = poseStack.method_23760().method_23762();
        Matrix4f pose = new Matrix4f(poseStack.method_23760().method_23761());
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            // GeckoLib also corrects this normal for flat cubes (fixInvertedFlatCube) before
            // emitting the vertices; this stub uses the transformed normal as it is.
            Vector3f normal = normalMatrix.transform(new Vector3f(quad.normal()));
            for (GeoVertex vertex : quad.vertices()) {
                Vector3f p = vertex.position();
                Vector4f v = pose.transform(new Vector4f(p.x, p.y, p.z, 1.0f));
                buffer.method_23919(v.x, v.y, v.z, colour, vertex.texU(), vertex.texV(), packedOverlay, packedLight, normal.x, normal.y, normal.z);
            }
        }
    }

    /** Applies the renderer's width/height scale on the main pass. */
    default void scaleModelForRender(float widthScale, float heightScale, class_4587 poseStack, T animatable, BakedGeoModel model,
                                     boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        if (!isReRender && (widthScale != 1 || heightScale != 1)) poseStack.method_22905(widthScale, heightScale, widthScale);
    }
}
