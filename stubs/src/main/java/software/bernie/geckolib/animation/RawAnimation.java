/*
 * Stand-in for GeckoLib's RawAnimation (final class).
 */
package software.bernie.geckolib.animation;

public final class RawAnimation {
}
