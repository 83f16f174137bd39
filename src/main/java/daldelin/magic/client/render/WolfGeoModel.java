/*
 * Supplies the wolf's geometry, texture and animation resources to GeckoLib. After the base custom
 * animations run, it adds the entity's head look on top of the pose. The look pitch and yaw are
 * clamped, converted to radians and split between the neck and head bones, so the turn bends along
 * the neck instead of pivoting at one joint. It adds no look when the entity is the first-person
 * self or when model data is absent.
 */
package daldelin.magic.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Модель волка GeckoLib: ресурсы и поворот головы по цепи костей
 * neck → h_head.
 */
@Environment(EnvType.CLIENT)
public final class WolfGeoModel extends GeoModel<WolfAnimatable> {

    private static final class_2960 GEO = DaldelinMagicSkills.id("geo/wolf.geo.json");
    private static final class_2960 TEXTURE = DaldelinMagicSkills.id("textures/entity/wolf/wolf.png");
    private static final class_2960 ANIMATION = DaldelinMagicSkills.id("animations/wolf.animation.json");

    /** Цепь костей, между которыми делится поворот головы, и доли каждой кости. */
    private static final String[] NECK_CHAIN = {"neck", "h_head"};
    /**
     * Each share array lines up with NECK_CHAIN by index and sums to 1, so the two bones together
     * turn by the full clamped angle. For example, a 40° pitch gives 18° to the neck and 22° to
     * the head.
     */
    private static final float[] PITCH_SHARE = {0.45f, 0.55f};
    private static final float[] YAW_SHARE = {0.5f, 0.5f};
    /** Предел наклона и поворота головы, градусы. */
    private static final float CLAMP_DEG = 55f;
    /**
     * Pi over 180, used to turn degrees into the radians that bone rotations take.
     */
    private static final float DEG2RAD = 0.017453292f;

    @Override
    public class_2960 getModelResource(WolfAnimatable animatable) {
        return GEO;
    }

    @Override
    public class_2960 getTextureResource(WolfAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(WolfAnimatable animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(WolfAnimatable animatable, long instanceId,
                                    AnimationState<WolfAnimatable> state) {
        super.setCustomAnimations(animatable, instanceId, state);
        if (state == null) return;
        class_1297 entity = state.getData(DataTickets.ENTITY);
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (data == null) return;
        // The look is skipped when WolfRenderer.isFirstPersonSelf holds; a null entity still gets
        // it.
        if (entity != null && WolfRenderer.isFirstPersonSelf(entity)) return;

        float pitch = data.headPitch();
        // Yaw is wrapped into -180..180 first, so the clamp works on the shortest turn; for
        // example, 300 becomes -60 and is then clamped to -55.
        float yaw = class_3532.method_15393(data.netHeadYaw());
        pitch = class_3532.method_15363(pitch, -CLAMP_DEG, CLAMP_DEG);
        yaw = class_3532.method_15363(yaw, -CLAMP_DEG, CLAMP_DEG);
        // If both angles are zero after clamping, the bones are left untouched.
        if (pitch == 0 && yaw == 0) return;

        // Наклон и поворот головы делятся между костями цепи по долям.
        for (int i = 0; i < NECK_CHAIN.length; i++) {
            float p = pitch * PITCH_SHARE[i] * DEG2RAD;
            float y = yaw * YAW_SHARE[i] * DEG2RAD;
            // A bone missing from the geometry is skipped.
            getBone(NECK_CHAIN[i]).ifPresent(bone -> {
                // Adds to the rotation the controllers already set instead of replacing it, so
                // idle, gait and action clips keep playing under the look.
                bone.setRotX(bone.getRotX() + p);
                bone.setRotY(bone.getRotY() + y);
            });
        }
    }
}
