/*
 * Stand-in for GeckoLib's EntityModelData (record; components left to the member phase).
 */
package software.bernie.geckolib.model.data;

public record EntityModelData() {
}
