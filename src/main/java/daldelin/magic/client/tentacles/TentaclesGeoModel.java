/*
 * Tells GeckoLib how to draw the tentacles: each animatable gets the same three fixed resources.
 * Each animation pass first receives the frame tick and current carrier from WingsAnimatable, then
 * runs the normal controllers, then lets TentaclesGrab.apply adjust the resulting pose.
 */
package daldelin.magic.client.tentacles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.wings.WingsAnimatable;

@Environment(EnvType.CLIENT)
public final class TentaclesGeoModel extends GeoModel<TentaclesAnimatable> {

    /**
     * These ids are built once and returned unchanged for every animatable, so all tentacle
     * instances share one model, texture and animation set.
     */
    private static final class_2960 GEO = DaldelinMagicSkills.id("geo/tentacles.geo.json");
    private static final class_2960 TEXTURE = DaldelinMagicSkills.id("textures/entity/wings/tentacles.png");
    private static final class_2960 ANIMATION = DaldelinMagicSkills.id("animations/tentacles.animation.json");

    @Override
    public class_2960 getModelResource(TentaclesAnimatable animatable) {
        return GEO;
    }

    @Override
    public class_2960 getTextureResource(TentaclesAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(TentaclesAnimatable animatable) {
        return ANIMATION;
    }

    /**
     * Feeds the current frame tick and carrier into the animation state, delegates,
     * then applies the grab override on top ({@link TentaclesGrab#apply}).
     */
    @Override
    public void handleAnimations(TentaclesAnimatable animatable, long instanceId,
                                 AnimationState<TentaclesAnimatable> animationState, float partialTick) {
        // The tick comes from WingsAnimatable rather than the animation state's own default.
        animationState.setData(DataTickets.TICK, WingsAnimatable.frameTick());
        class_1297 carrier = WingsAnimatable.current();
        // With no current carrier, the ENTITY data is left as it already was.
        if (carrier != null) {
            animationState.setData(DataTickets.ENTITY, carrier);
        }
        super.handleAnimations(animatable, instanceId, animationState, partialTick);
        // This runs after super, so the grab pose is layered on the finished animation instead of
        // being replaced by it.
        TentaclesGrab.apply(this, animationState, partialTick);
    }
}
