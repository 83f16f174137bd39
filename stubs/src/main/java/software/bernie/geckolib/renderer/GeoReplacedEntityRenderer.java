/*
 * Stand-in for GeckoLib's GeoReplacedEntityRenderer (class; an EntityRenderer and a GeoRenderer): renders an entity with
 * a GeckoLib model whose animatable is a separate (singleton) object; the instance id is the entity id.
 */
package software.bernie.geckolib.renderer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.util.RenderUtil;

public class GeoReplacedEntityRenderer<E extends class_1297, T extends GeoAnimatable> extends class_897<E> implements GeoRenderer<T> {
    /** Average horizontal speed (blocks/tick) above which the entity counts as moving. */
    private static final float MOTION_THRESHOLD = 0.015f;

    protected final GeoModel<T> model;
    protected final T animatable;
    protected E currentEntity;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;
    /** Pose at preRender (the entity's origin); bone local and world matrices are relative to it. */
    protected Matrix4f entityRenderTranslations = new Matrix4f();
    /** Pose right before the bones render; bone model-space matrices are relative to it. */
    protected Matrix4f modelRenderTranslations = new Matrix4f();

    public GeoReplacedEntityRenderer(class_5617.class_5618 renderManager, GeoModel<T> model, T animatable) {
        super(renderManager);
        this.model = model;
        this.animatable = animatable;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    /** Scales the model uniformly. */
    public GeoReplacedEntityRenderer<E, T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoReplacedEntityRenderer<E, T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    /** The rendered entity's id. */
    @Override
    public long getInstanceId(T animatable) {
        return currentEntity.method_5628();
    }

    /** getTexture */
    @Override
    public class_2960 method_3931(E entity) {
        return getTextureLocation(animatable);
    }

    /** render */
    @Override
    public void method_3936(E entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        this.currentEntity = entity;
        defaultRender(poseStack, animatable, bufferSource, null, null, entityYaw, partialTick, packedLight);
    }

    @Override
    public void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_4597 bufferSource,
                          @Nullable class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        this.entityRenderTranslations = new Matrix4f(poseStack.method_23760().method_23761());
        scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    /** Turns the model to the body yaw, runs the animations (main pass), then renders the bones unless invisible. */
    @Override
    public void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, @Nullable class_1921 renderType,
                               @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, int colour) {
        poseStack.method_22903();
        class_1309 living = currentEntity instanceof class_1309 entity ? entity : null;
        boolean shouldSit = currentEntity.method_5765();
        // Unlike GeckoLib, this stub does not clamp body yaw against the vehicle's body while
        // riding and adds no sleeping-pose offset.
        float lerpBodyRot = living == null ? 0 : class_3532.method_17821(partialTick, living.field_6220, living.field_6283);
        float lerpHeadRot = living == null ? 0 : class_3532.method_17821(partialTick, living.field_6259, living.field_6241);
        float netHeadYaw = lerpHeadRot - lerpBodyRot;
        float ageInTicks = currentEntity.field_6012 + partialTick;
        applyRotations(animatable, poseStack, ageInTicks, lerpBodyRot, partialTick);
        if (!isReRender) {
            float headPitch = currentEntity.method_36455();
            double dx = currentEntity.method_23317() - currentEntity.field_6014;
            double dz = currentEntity.method_23321() - currentEntity.field_5969;
            // Limb swing here comes from the position change since the last tick and from the
            // entity's age, while GeckoLib reads the living entity's walk animation.
            float limbSwingAmount = shouldSit || living == null ? 0 : Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0f, 1.0f);
            float limbSwing = ageInTicks * 0.9f;
            boolean isMoving = (float) (Math.abs(dx) + Math.abs(dz)) / 2f >= MOTION_THRESHOLD && limbSwingAmount != 0;
            AnimationState<T> animationState = new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick, isMoving);
            long instanceId = getInstanceId(animatable);
            animationState.setData(DataTickets.TICK, animatable.getTick(currentEntity));
            animationState.setData(DataTickets.ENTITY, currentEntity);
            // The child flag is fixed at false here, while GeckoLib sets it from whether the
            // living entity is a baby.
            animationState.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(shouldSit, false, -netHeadYaw, -headPitch));
            // As in the object renderer, the model gets no addAdditionalStateData call before the
            // animations run.
            this.model.handleAnimations(animatable, instanceId, animationState, partialTick);
        }
        poseStack.method_46416(0, 0.01f, 0);
        this.modelRenderTranslations = new Matrix4f(poseStack.method_23760().method_23761());
        if (!currentEntity.method_5767()) {
            GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
        poseStack.method_22909();
    }

    /** Faces the model along the entity's body yaw. */
    protected void applyRotations(T animatable, class_4587 poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // This applies only the body-yaw turn; GeckoLib's applyRotations also handles shaking,
        // death, sleeping and upside-down poses.
        poseStack.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180f - rotationYaw)));
    }

    /** As GeckoLib's: the bone transform, with the tracked bone's matrices recorded at its pivot (world = local + entity position). */
    @Override
    public void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, @Nullable class_1921 renderType,
                                  @Nullable class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        poseStack.method_22903();
        RenderUtil.translateMatrixToBone(poseStack, bone);
        RenderUtil.translateToPivotPoint(poseStack, bone);
        RenderUtil.rotateMatrixAroundBone(poseStack, bone);
        RenderUtil.scaleMatrixForBone(poseStack, bone);
        if (bone.isTrackingMatrices()) {
            Matrix4f poseState = new Matrix4f(poseStack.method_23760().method_23761());
            Matrix4f localMatrix = RenderUtil.invertAndMultiplyMatrices(poseState, entityRenderTranslations);
            bone.setModelSpaceMatrix(RenderUtil.invertAndMultiplyMatrices(poseState, modelRenderTranslations));
            bone.setLocalSpaceMatrix(localMatrix);
            bone.setWorldSpaceMatrix(new Matrix4f(localMatrix).translateLocal((float) currentEntity.method_23317(),
                    (float) currentEntity.method_23318(), (float) currentEntity.method_23321()));
        }
        RenderUtil.translateAwayFromPivotPoint(poseStack, bone);
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        poseStack.method_22909();
    }
}
