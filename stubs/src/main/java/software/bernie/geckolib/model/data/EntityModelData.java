/*
 * Stand-in for GeckoLib's EntityModelData (record): the entity's render-time pose data, angles in degrees.
 */
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
