/*
 * Part of the GeckoLib stand-in, for the host (GeckoLib has no such class): each model a GeoRenderer drew (replaced-entity
 * and object renderers alike), with the entity its animation state named, each controller's current clip and the bones
 * turned away from their baked rotation (by code; keyframes are not sampled). The host prints and clears them every frame.
 */
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.object.GeoBone;

/** clips: controller name to clip name, null when the controller is stopped; bones: name to rotation change in degrees */
public record GeoDrawn(class_2960 model, class_1297 entity, long instanceId, Map<String, String> clips, Map<String, float[]> bones) {
    private static final int MAX_KEPT = 4096;
    private static final List<GeoDrawn> DRAWN = new ArrayList<>();

    /** Records the draw the renderer just made of the animatable. */
    static <T extends GeoAnimatable> void record(GeoRenderer<T> renderer, T animatable) {
        long instanceId = renderer.getInstanceId(animatable);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Map<String, String> clips = new LinkedHashMap<>();
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            boolean playing = controller.getAnimationState() != AnimationController.State.STOPPED && controller.getCurrentAnimation() != null;
            clips.put(controller.getName(), playing ? controller.getCurrentAnimation().animation().name() : null);
        }
        Map<String, float[]> bones = new LinkedHashMap<>();
        for (GeoBone bone : renderer.getGeoModel().getAnimationProcessor().getRegisteredBones()) {
            float[] change = bone.rotationChange();
            if (change != null) bones.put(bone.getName(), change);
        }
        GeoDrawn drawn = new GeoDrawn(renderer.getGeoModel().getModelResource(animatable), manager.lastEntity(), instanceId, clips, bones);
        synchronized (DRAWN) {
            // Past 4096 undrained draws, later ones are dropped rather than queued, until drain
            // empties the list.
            if (DRAWN.size() < MAX_KEPT) DRAWN.add(drawn);
        }
    }

    /** The draws since the last call, oldest first. */
    public static List<GeoDrawn> drain() {
        synchronized (DRAWN) {
            List<GeoDrawn> out = new ArrayList<>(DRAWN);
            DRAWN.clear();
            return out;
        }
    }
}
