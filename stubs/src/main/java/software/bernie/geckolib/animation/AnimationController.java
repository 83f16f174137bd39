/*
 * Stand-in for GeckoLib's AnimationController and its AnimationStateHandler (class). Runs its state handler on every
 * processed render and steps through the queued clips of the set RawAnimation (transition, running, looping, holding,
 * stopping) by GeckoLib's rules; bone keyframes are not sampled.
 */
package software.bernie.geckolib.animation;

import java.util.LinkedList;
import java.util.Queue;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected Queue<AnimationProcessor.QueuedAnimation> animationQueue = new LinkedList<>();
    protected AnimationProcessor.QueuedAnimation currentAnimation;
    protected RawAnimation currentRawAnimation;
    protected State animationState = State.STOPPED;
    protected double transitionLength;
    protected double animationSpeed = 1.0;
    protected double tickOffset;
    protected boolean shouldResetTick = false;
    protected boolean justStartedTransition = false;
    protected boolean justStopped = true;
    protected boolean needsAnimationReload = false;
    protected boolean isJustStarting = false;
    protected GeoModel<T> lastModel;
    /** the animation time of the last process; a second process at the same time (another model of the same
     *  instance in one frame, or two frames at one time) changes nothing */
    private double lastSeekTime = Double.NaN;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() { return name; }

    public State getAnimationState() { return animationState; }

    /** The clip being played (or transitioned into), with its stage loop type; null if none. */
    public AnimationProcessor.QueuedAnimation getCurrentAnimation() { return currentAnimation; }

    /** The RawAnimation last set on this controller; null if none. */
    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }

    /** Sets the blend length in ticks used when switching animations. */
    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    /** Multiplier applied to this controller's animation time. */
    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
        return this;
    }

    /** Makes the next setAnimation rebuild and restart the animation even if it is the current one. */
    public void forceAnimationReset() {
        this.needsAnimationReload = true;
    }

    public void stop() {
        this.animationState = State.STOPPED;
    }

    /** Queues the animation's clips and starts transitioning to it, unless it is already the current animation. */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
            if (lastModel != null) {
                Queue<AnimationProcessor.QueuedAnimation> animations =
                        lastModel.getAnimationProcessor().buildAnimationQueue(animatable, rawAnimation);
                if (animations != null) {
                    this.animationQueue = animations;
                    this.currentRawAnimation = rawAnimation;
                    this.shouldResetTick = true;
                    this.animationState = State.TRANSITIONING;
                    this.justStartedTransition = true;
                    this.needsAnimationReload = false;
                    return;
                }
            }
            stop();
        }
    }

    /** Animation time since this controller's current start, scaled by the animation speed; 0 right after a reset. */
    protected double adjustTick(double tick) {
        if (!shouldResetTick) return animationSpeed * Math.max(tick - tickOffset, 0);
        if (animationState != State.STOPPED) this.tickOffset = tick;
        this.shouldResetTick = false;
        return 0;
    }

    /** One render's update: runs the state handler, then advances the queued clips. */
    public void process(GeoModel<T> model, AnimationState<T> state, double seekTime, boolean isFirstTick) {
        if (seekTime == lastSeekTime) return;
        this.lastSeekTime = seekTime;
        this.lastModel = model;
        this.isJustStarting = isFirstTick;
        double adjustedTick = adjustTick(seekTime);
        if (animationState == State.TRANSITIONING && adjustedTick >= transitionLength) {
            this.shouldResetTick = true;
            this.animationState = State.RUNNING;
            adjustedTick = adjustTick(seekTime);
        }
        // Calls the handler directly; GeckoLib first plays any triggered animation here, and this
        // stub has none.
        PlayState playState = stateHandler.handle(state.withController(this));
        if (playState == PlayState.STOP || (currentAnimation == null && animationQueue.isEmpty())) {
            this.animationState = State.STOPPED;
            this.justStopped = true;
            return;
        }
        if (justStartedTransition && (shouldResetTick || justStopped)) {
            this.justStopped = false;
            adjustedTick = adjustTick(seekTime);
            if (currentAnimation == null) this.animationState = State.TRANSITIONING;
        } else if (currentAnimation == null) {
            this.shouldResetTick = true;
            this.animationState = State.TRANSITIONING;
            this.justStartedTransition = true;
            this.needsAnimationReload = false;
            adjustedTick = adjustTick(seekTime);
        } else if (animationState != State.TRANSITIONING) {
            this.animationState = State.RUNNING;
        }
        if (animationState == State.RUNNING) {
            // Only checks for the clip's end; GeckoLib also samples bone keyframes and fires
            // sound, particle and custom keyframe events here.
            processCurrentAnimation(adjustedTick, seekTime);
        } else if (animationState == State.TRANSITIONING && (adjustedTick == 0 || isJustStarting)) {
            this.justStartedTransition = false;
            // GeckoLib also snapshots the bones to blend from at this point; nothing is blended
            // here.
            this.currentAnimation = animationQueue.poll();
        }
    }

    private void processCurrentAnimation(double adjustedTick, double seekTime) {
        if (currentAnimation == null || adjustedTick < currentAnimation.animation().length()) return;
        if (currentAnimation.loopType().shouldPlayAgain(animatable, this, currentAnimation.animation())) {
            if (animationState != State.PAUSED) {
                this.shouldResetTick = true;
                adjustTick(seekTime);
            }
        } else if (animationQueue.peek() == null) {
            this.animationState = State.STOPPED;
        } else {
            this.animationState = State.TRANSITIONING;
            this.shouldResetTick = true;
            this.currentAnimation = animationQueue.peek();
        }
    }

    /** AnimationController.State */
    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    /** Picks the controller's animation each render and says whether it keeps playing. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
