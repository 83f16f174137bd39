/*
 * Stand-in for GeckoLib's GeoModel (abstract class): resource locations of an animatable's geometry, texture and
 * animations, its baked model, and the per-render animation update.
 */
package software.bernie.geckolib.model;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.loading.object.BakedAnimations;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>(this);
    private BakedGeoModel currentModel = null;
    private long lastRenderedInstance = -1;

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    /** The baked geometry at this location, made the processor's active model when it changes. */
    public BakedGeoModel getBakedModel(class_2960 location) {
        // A location that is not baked gives null in this stub, where GeckoLib throws.
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model != currentModel) {
            processor.setActiveModel(model);
            currentModel = model;
        }
        return currentModel;
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** A bone of the active model. */
    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(processor.getBone(name));
    }

    /** The clip with this name in the animatable's animation file, or null. */
    public Animation getAnimation(T animatable, String name) {
        // A missing animation file gives null in this stub, where GeckoLib throws.
        BakedAnimations animations = GeckoLibCache.getBakedAnimations().get(getAnimationResource(animatable));
        return animations == null ? null : animations.getAnimation(name);
    }

    /**
     * Per-render update of the instance's manager: advances its clock, resets the bones, runs every controller's state
     * handler, then setCustomAnimations. A second render of the same instance in the same frame is skipped.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Double currentTick = animationState.getData(DataTickets.TICK);
        if (currentTick == null) {
            currentTick = animatable instanceof class_1297 entity ? (double) entity.field_6012 : animatable.getTick(animatable);
        }
        if (manager.getFirstTickTime() == -1) manager.startedAt(currentTick + partialTick);
        double currentFrameTime = animatable instanceof class_1297 || animatable instanceof GeoReplacedEntity
                ? currentTick + partialTick : currentTick - manager.getFirstTickTime();
        boolean isReRender = !manager.isFirstTick() && currentFrameTime == manager.getLastUpdateTime();
        if (isReRender && instanceId == lastRenderedInstance) return;
        // Unlike GeckoLib, this stub advances the clock even while the game is paused.
        manager.updatedAt(currentFrameTime);
        manager.lastEntity(animationState.getData(DataTickets.ENTITY));
        animationState.animationTick = currentFrameTime;
        lastRenderedInstance = instanceId;
        processor.tickAnimation(animatable, this, manager, currentFrameTime, animationState);
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Hook for code-driven bone changes after the controllers ran. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
