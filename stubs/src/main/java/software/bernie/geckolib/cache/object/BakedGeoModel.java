/*
 * Stand-in for GeckoLib's BakedGeoModel (record; components left to the member phase).
 */
package software.bernie.geckolib.cache.object;

public record BakedGeoModel() {
}
