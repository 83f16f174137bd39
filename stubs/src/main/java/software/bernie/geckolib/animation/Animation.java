/*
 * Stand-in for GeckoLib's Animation and its LoopType (record; components left to the member phase).
 */
package software.bernie.geckolib.animation;

public record Animation() {

    /** LoopType: an interface whose constants (PLAY_ONCE, LOOP, ...) are static fields. */
    // functional interface: its single method comes in the member phase
    public interface LoopType {
    }
}
