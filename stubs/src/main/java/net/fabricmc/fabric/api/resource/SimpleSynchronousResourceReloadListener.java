/*
 * Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (interface).
 */
package net.fabricmc.fabric.api.resource;

public interface SimpleSynchronousResourceReloadListener {
}
