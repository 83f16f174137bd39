/*
 * Stand-in for GeckoLib's BakedAnimations (record; components left to the member phase).
 */
package software.bernie.geckolib.loading.object;

public record BakedAnimations() {
}
