/*
 * Stand-in for Fabric Loader's FabricLoader (interface).
 */
package net.fabricmc.loader.api;

public interface FabricLoader {
}
