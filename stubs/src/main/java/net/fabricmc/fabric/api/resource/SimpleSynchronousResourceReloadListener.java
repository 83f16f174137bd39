/*
 * Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (interface): an identified listener
 * whose reload runs synchronously with the resource manager.
 */
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
