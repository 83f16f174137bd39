/*
 * Stand-in for GeckoLib's GeoBone (class).
 */
package software.bernie.geckolib.cache.object;

public class GeoBone {
}
