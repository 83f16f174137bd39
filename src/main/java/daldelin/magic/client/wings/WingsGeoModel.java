/*
 * A GeckoLib model for the wings that returns the same geometry, texture and animation resources
 * for every animatable. hasClip looks up a clip name in GeckoLib's baked animation cache for that
 * animation file. handleAnimations first writes the frame tick and, when there is one, the carrier
 * from WingsAnimatable's static state into the animation state, then hands off to the default
 * processing.
 */
package daldelin.magic.client.wings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.model.GeoModel;

import daldelin.magic.DaldelinMagicSkills;

/** Модель GeckoLib для крыльев: геометрия, текстура и анимации. */
@Environment(EnvType.CLIENT)
public final class WingsGeoModel extends GeoModel<WingsAnimatable> {

    private static final class_2960 GEO = DaldelinMagicSkills.id("geo/wings.geo.json");
    private static final class_2960 TEXTURE = DaldelinMagicSkills.id("textures/entity/wings/wings.png");
    private static final class_2960 ANIMATION = DaldelinMagicSkills.id("animations/wings.animation.json");

    @Override
    public class_2960 getModelResource(WingsAnimatable animatable) {
        return GEO;
    }

    @Override
    public class_2960 getTextureResource(WingsAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(WingsAnimatable animatable) {
        return ANIMATION;
    }

    /**
     * Есть ли клип с таким именем в запечённых анимациях крыльев из кэша GeckoLib.
     */
    public static boolean hasClip(String name) {
        BakedAnimations baked = GeckoLibCache.getBakedAnimations().get(ANIMATION);
        // The cache has no entry until the animation file has been baked, and hasClip returns
        // false then.
        return baked != null && baked.getAnimation(name) != null;
    }

    /**
     * Подставляет тик кадра и, если есть, носителя крыльев как {@code ENTITY}.
     */
    @Override
    public void handleAnimations(WingsAnimatable animatable, long instanceId,
                                 AnimationState<WingsAnimatable> animationState, float partialTick) {
        // Set before super so that GeckoLib's own processing reads WingsAnimatable's tick.
        animationState.setData(DataTickets.TICK, WingsAnimatable.frameTick());
        class_1297 carrier = WingsAnimatable.current();
        // With no carrier, ENTITY keeps whatever value it already had.
        if (carrier != null) {
            animationState.setData(DataTickets.ENTITY, carrier);
        }
        super.handleAnimations(animatable, instanceId, animationState, partialTick);
    }
}
