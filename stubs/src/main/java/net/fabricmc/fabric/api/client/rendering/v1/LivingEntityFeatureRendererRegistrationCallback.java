/*
 * Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback (functional interface, with its RegistrationHelper).
 */
package net.fabricmc.fabric.api.client.rendering.v1;

// functional interface: its single method comes in the member phase
public interface LivingEntityFeatureRendererRegistrationCallback {

    interface RegistrationHelper {
    }
}
