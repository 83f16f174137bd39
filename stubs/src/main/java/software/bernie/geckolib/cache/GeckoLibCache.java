/*
 * Stand-in for GeckoLib's GeckoLibCache (final class of static caches).
 */
package software.bernie.geckolib.cache;

public final class GeckoLibCache {
}
