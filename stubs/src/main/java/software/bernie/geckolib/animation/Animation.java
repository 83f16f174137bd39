/*
 * Stand-in for GeckoLib's Animation and its LoopType (record): a baked clip's name, length in ticks and file loop type
 * (keyframe data is not kept).
 */
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public record Animation(String name, double length, LoopType loopType) {

    /** LoopType: what happens when a clip reaches its end. */
    @FunctionalInterface
    public interface LoopType {
        /** The clip's own loop type from its animation file. */
        LoopType DEFAULT = (animatable, controller, currentAnimation) ->
                currentAnimation.loopType().shouldPlayAgain(animatable, controller, currentAnimation);
        LoopType PLAY_ONCE = (animatable, controller, currentAnimation) -> false;
        LoopType HOLD_ON_LAST_FRAME = (animatable, controller, currentAnimation) -> {
            controller.animationState = AnimationController.State.PAUSED;
            return true;
        };
        LoopType LOOP = (animatable, controller, currentAnimation) -> true;

        boolean shouldPlayAgain(GeoAnimatable animatable, AnimationController<? extends GeoAnimatable> controller, Animation currentAnimation);

        /** The "loop" value of an animation file: true, false or "hold_on_last_frame". */
        static LoopType fromJson(com.google.gson.JsonElement json) {
            if (json == null || !json.isJsonPrimitive()) return PLAY_ONCE;
            com.google.gson.JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean() ? LOOP : PLAY_ONCE;
            if (primitive.isString()) {
                String s = primitive.getAsString();
                if ("hold_on_last_frame".equals(s)) return HOLD_ON_LAST_FRAME;
                if ("true".equals(s) || "loop".equals(s)) return LOOP;
            }
            return PLAY_ONCE;
        }
    }
}
