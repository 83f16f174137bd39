/*
 * Stand-in for Fabric API's HudRenderCallback (functional interface).
 */
package net.fabricmc.fabric.api.client.rendering.v1;

// functional interface: its single method comes in the member phase
public interface HudRenderCallback {
}
