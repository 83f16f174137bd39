/*
 * Stand-in for Fabric API's WorldRenderContext (interface).
 */
package net.fabricmc.fabric.api.client.rendering.v1;

public interface WorldRenderContext {
}
