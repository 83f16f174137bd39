/*
 * Stand-in for GeckoLib's AnimationProcessor (used by fully qualified name) (class): the bones of a model's active baked
 * geometry, and the per-render controller tick.
 */
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class AnimationProcessor<T extends GeoAnimatable> {
    private static final Logger LOGGER = LoggerFactory.getLogger("GeckoLib");

    private final Map<String, GeoBone> bones = new LinkedHashMap<>();
    private final GeoModel<T> model;

    public AnimationProcessor(GeoModel<T> model) {
        this.model = model;
    }

    /** The bone of the active model with this name, or null. */
    public GeoBone getBone(String boneName) {
        return bones.get(boneName);
    }

    public Collection<GeoBone> getRegisteredBones() {
        return bones.values();
    }

    /** Registers every bone of the model (by name) and saves its baked pose as the initial snapshot. */
    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        for (GeoBone bone : model.topLevelBones()) registerBone(bone);
    }

    private void registerBone(GeoBone bone) {
        bone.saveInitialSnapshot();
        bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) registerBone(child);
    }

    /** The clips of the animation's stages from the model's animation file; null (logged) if one is missing. */
    public Queue<QueuedAnimation> buildAnimationQueue(T animatable, RawAnimation rawAnimation) {
        Queue<QueuedAnimation> animations = new LinkedList<>();
        boolean error = false;
        for (RawAnimation.Stage stage : rawAnimation.getAnimationStages()) {
            Animation animation = model.getAnimation(animatable, stage.animationName());
            if (animation == null) {
                LOGGER.warn("Unable to find animation: {} for {}", stage.animationName(), animatable.getClass().getSimpleName());
                error = true;
            } else {
                animations.add(new QueuedAnimation(animation, stage.loopType()));
            }
        }
        return error ? null : animations;
    }

    /** Resets the bones to their initial pose, then processes every controller of the instance in order. */
    public void tickAnimation(T animatable, GeoModel<T> model, AnimatableManager<T> animatableManager, double animTime,
                              AnimationState<T> state) {
        // GeckoLib resets bones differently. Here every bone snaps back to its baked pose before
        // the controllers run. GeckoLib, after the controllers, eases the bones none of them moved
        // back over the animatable's bone reset time.
        for (GeoBone bone : bones.values()) bone.resetToInitialSnapshot();
        for (AnimationController<T> controller : animatableManager.getAnimationControllers().values()) {
            controller.process(model, state, animTime, animatableManager.isFirstTick());
        }
        animatableManager.finishFirstTick();
    }

    /** A clip in a controller's queue with the loop type of its stage. */
    public record QueuedAnimation(Animation animation, Animation.LoopType loopType) {
    }
}
