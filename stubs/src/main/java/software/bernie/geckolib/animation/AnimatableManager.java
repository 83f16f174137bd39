/*
 * Stand-in for GeckoLib's AnimatableManager and its ControllerRegistrar (class): the controllers and clock state of one
 * animatable instance.
 */
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;
    private double lastUpdateTime;
    private boolean isFirstTick = true;
    private double firstTickTime = -1;
    /** the entity of the last animation state processed (host side) */
    private class_1297 lastEntity;

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> map = new LinkedHashMap<>();
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers()) {
            map.put(controller.getName(), (AnimationController<T>) controller);
        }
        this.animationControllers = Collections.unmodifiableMap(map);
    }

    /** Controllers by name, in registration order. */
    public Map<String, AnimationController<T>> getAnimationControllers() { return animationControllers; }

    public double getLastUpdateTime() { return lastUpdateTime; }

    public void updatedAt(double updateTime) { this.lastUpdateTime = updateTime; }

    public double getFirstTickTime() { return firstTickTime; }

    public void startedAt(double time) { this.firstTickTime = time; }

    /** True until this instance's animations have been processed once. */
    public boolean isFirstTick() { return isFirstTick; }

    public void finishFirstTick() { this.isFirstTick = false; }

    /** The entity (DataTickets.ENTITY) of the last animation state processed for this instance, or null (host side). */
    public class_1297 lastEntity() { return lastEntity; }

    public void lastEntity(class_1297 entity) { this.lastEntity = entity; }

    /** Real one is a record over the controller list. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.add(controller);
            return this;
        }
    }
}
