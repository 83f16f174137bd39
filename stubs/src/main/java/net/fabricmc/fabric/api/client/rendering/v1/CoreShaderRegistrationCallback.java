/*
 * Stand-in for Fabric API's CoreShaderRegistrationCallback (functional interface, with its RegistrationContext).
 */
package net.fabricmc.fabric.api.client.rendering.v1;

// functional interface: its single method comes in the member phase
public interface CoreShaderRegistrationCallback {

    // functional interface: its single method comes in the member phase
    interface RegistrationContext {
    }
}
