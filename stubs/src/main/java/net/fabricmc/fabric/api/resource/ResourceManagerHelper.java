/*
 * Stand-in for Fabric API's ResourceManagerHelper (interface).
 */
package net.fabricmc.fabric.api.resource;

public interface ResourceManagerHelper {
}
