/*
 * Stand-in for GeckoLib's PlayState (enum).
 */
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
