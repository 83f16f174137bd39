package daldelin.magic.client.wings.devil;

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

/**
 * Resolves the devil assets: geometry under {@code geo/}, animations under {@code animations/}
 * and textures under {@code textures/entity/devil/}. The animation clip names are what
 * {@link DevilAnimatable} addresses.
 */
@Environment(EnvType.CLIENT)
public final class DevilGeoModel extends GeoModel<DevilAnimatable> {
    // Body, default horns, and the alternate horn variant.
    private static final class_2960 GEO_BODY = DaldelinMagicSkills.id("geo/devil_body.geo.json");
    /**
     * The files are addressed by the fixed paths below.
     */
    private static final class_2960 GEO_HEAD = DaldelinMagicSkills.id("geo/devil_head.geo.json");
    /** Alternate horn geometry. */
    private static final class_2960 GEO_HEAD_ALT =
            DaldelinMagicSkills.id("geo/devil_head_alt.geo.json");
    private static final class_2960 TEXTURE_ALT =
            DaldelinMagicSkills.id("textures/entity/devil/devil_horns_alt.png");
    private static final class_2960 ANIM_HEAD_ALT =
            DaldelinMagicSkills.id("animations/devil_head_alt.animation.json");
    private static final class_2960 TEXTURE =
            DaldelinMagicSkills.id("textures/entity/devil/devil.png");
    private static final class_2960 ANIM_BODY =
            DaldelinMagicSkills.id("animations/devil_body.animation.json");
    private static final class_2960 ANIM_HEAD =
            DaldelinMagicSkills.id("animations/devil_head.animation.json");

    @Override
    public class_2960 getModelResource(DevilAnimatable animatable) {
        if (!animatable.isHead()) return GEO_BODY;
        return animatable.isAlternate() ? GEO_HEAD_ALT : GEO_HEAD;
    }

    @Override
    public class_2960 getTextureResource(DevilAnimatable animatable) {
        // Not checked against isHead, so the body and the default horns both use devil.png.
        return animatable.isAlternate() ? TEXTURE_ALT : TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(DevilAnimatable animatable) {
        if (!animatable.isHead()) return ANIM_BODY;
        return animatable.isAlternate() ? ANIM_HEAD_ALT : ANIM_HEAD;
    }

    /**
     * Whether {@code animatable}'s animation file defines clip {@code name}, checked against the
     * baked animation data before requesting a clip. False while that file isn't baked.
     */
    public static boolean hasClip(DevilAnimatable animatable, String name) {
        class_2960 file = !animatable.isHead() ? ANIM_BODY
                : animatable.isAlternate() ? ANIM_HEAD_ALT : ANIM_HEAD;
        BakedAnimations data = GeckoLibCache.getBakedAnimations().get(file);
        // Null until the resource reload has baked the file, which makes the answer false early
        // on.
        return data != null && data.getAnimation(name) != null;
    }

    /** Same clip-presence check, addressed by file: body vs the default horn file. */
    public static boolean hasClip(boolean body, String name) {
        // Never reads the alternate horn file; for that, use the instance overload.
        BakedAnimations data = GeckoLibCache.getBakedAnimations().get(body ? ANIM_BODY : ANIM_HEAD);
        return data != null && data.getAnimation(name) != null;
    }

    @Override
    public void handleAnimations(DevilAnimatable animatable, long instanceId,
                                 AnimationState<DevilAnimatable> animationState, float partialTick) {
        // Drive the clock at frame rate and hand the staged entity to the predicates.
        animationState.setData(DataTickets.TICK, DevilAnimatable.frameTick());
        class_1297 current = DevilAnimatable.current();
        // With no staged entity the ENTITY data is left as it was, and with none set the predicate
        // falls back to "static".
        if (current != null) {
            animationState.setData(DataTickets.ENTITY, current);
        }
        super.handleAnimations(animatable, instanceId, animationState, partialTick);
    }
}
