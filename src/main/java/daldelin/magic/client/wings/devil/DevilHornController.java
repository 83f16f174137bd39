package daldelin.magic.client.wings.devil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;

/**
 * Horn animation controller with no transition. While an animation is running or paused its
 * tick is the elapsed time armed by the predicate, so the spawn clip can start partway through.
 */
@Environment(EnvType.CLIENT)
public final class DevilHornController<T extends GeoAnimatable>
        extends AnimationController<T> {

    private double elapsed;

    public DevilHornController(T animatable, AnimationStateHandler<T> handler) {
        // Zero transition ticks, so clip changes snap with no blend.
        super(animatable, "base", 0, handler);
    }

    /** Arms the tick the animation samples; negative or non-finite values become 0. */
    public void elapsed(double ticks) {
        // Clamps the value, so for example -3 becomes 0 and NaN becomes 0.
        this.elapsed = Double.isFinite(ticks) ? Math.max(0.0, ticks) : 0.0;
    }

    @Override
    protected double adjustTick(double tick) {
        // Only running or paused animations use the armed elapsed time.
        double adjusted = super.adjustTick(tick);
        State state = getAnimationState();
        // Any other state keeps the tick GeckoLib computed, so transitions are left as they are.
        return state != State.RUNNING && state != State.PAUSED ? adjusted : elapsed;
    }
}
